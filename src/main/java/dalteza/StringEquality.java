package dalteza;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.equals(other, ignoreCase) as the copied code names it.
 */
public final class StringEquality {

    private StringEquality() {
    }

    public static boolean equalsText(String text, String other, boolean ignoreCase) {
        return StringsKt.equals(text, other, ignoreCase);
    }

    public static boolean equalsTextWithDefaults(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return equalsText(text, other, (mask & 2) == 0 && ignoreCase);
    }
}
