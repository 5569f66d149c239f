package dalteza;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's runtime checks as the copied code names them, handed on to kotlin.jvm.internal.Intrinsics.
 */
public final class RuntimeChecks {

    private RuntimeChecks() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        Intrinsics.checkParameterIsNotNull(value, name);
    }

    public static String concat(String text, Object other) {
        return Intrinsics.stringPlus(text, other);
    }

    public static void throwNpe() {
        Intrinsics.throwNpe();
    }
}
