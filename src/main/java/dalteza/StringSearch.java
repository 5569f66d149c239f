package dalteza;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Text search helpers as the copied code names them, handed on to kotlin.text.StringsKt.
 * The (mask, marker) forms are Kotlin's default-argument calls.
 */
public class StringSearch {

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(text, other, (mask & 2) == 0 && ignoreCase);
    }

    public static boolean containsWithDefaults(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return contains(text, other, ignoreCase, mask, marker);
    }

    public static List<String> split$default(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }

    public static List<String> splitWithDefaults(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return split$default(text, delimiters, ignoreCase, limit, mask, marker);
    }
}
