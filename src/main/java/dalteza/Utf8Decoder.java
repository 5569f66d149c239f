/*
 * Decodes single UTF-8 sequences into UTF-16 chars written at index c of an output array, checking
 * continuation bytes and throwing InvalidUtf8Exception on bad input. Lead-byte tests compare
 * signed byte values and their ranges nest, so callers must test one-, two- and three-byte forms
 * in that order; the wrapper methods only forward.
 */
package dalteza;

public final class Utf8Decoder {

    public static void putAscii(byte b, char[] a, int part) {
        a[part] = (char) b;
    }

    public static void putAsciiWrapper(byte b, char[] a, int c) {
        putAscii(b, a, c);
    }

    public static boolean isAsciiByte(byte b) {
        return isOneByte(b);
    }

    public static boolean isTwoByteStart(byte b) {
        return isTwoBytes(b);
    }

    public static boolean isThreeByteStart(byte b) {
        return isThreeBytes(b);
    }

    public static void decodeTwoBytesWrapper(byte b1, byte b2, char[] a, int c) throws InvalidUtf8Exception {
        decodeTwoBytes(b1, b2, a, c);
    }

    public static void decodeThreeBytesWrapper(byte b1, byte b2, byte b3, char[] a, int c) throws
            InvalidUtf8Exception {
        decodeThreeBytes(b1, b2, b3, a, c);
    }

    public static void decodeFourBytesWrapper(byte b1,
                                              byte b2,
                                              byte b3,
                                              byte b4,
                                              char[] a,
                                              int c) throws InvalidUtf8Exception {
        decodeFourBytes(b1, b2, b3, b4, a, c);
    }

    public static void decodeTwoBytes(byte b1, byte b2, char[] a,
                                      int c) throws InvalidUtf8Exception {
        // Leads -64 and -63 (0xC0, 0xC1) only give overlong forms, so the lead must be at least
        // -62 (0xC2).
        if (b1 < -62 || isNotTrailingByte(b2)) {
            throw InvalidUtf8Exception.invalidUtf8();
        }
        // Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        a[c] = (char) ((b1 & 0x1F) << 6 | (b2 & 0x3F));
    }

    public static void decodeThreeBytes(byte b1, byte b2, byte b3, char[] a,
                                        int c) throws InvalidUtf8Exception {
        // After 0xE0 the second byte must be at least 0xA0 to avoid overlong forms, and after 0xED
        // it must be below 0xA0 so no surrogate U+D800 to U+DFFF is produced.
        if (isNotTrailingByte(b2) ||
                (b1 == (byte) 0xE0 && b2 < (byte) 0xA0) ||
                (b1 == (byte) 0xED && b2 >= (byte) 0xA0) ||
                isNotTrailingByte(b3)) {
            throw InvalidUtf8Exception.invalidUtf8();
        }
        a[c] = (char) ((b1 & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F));
    }

    public static void decodeFourBytes(byte b1, byte b2, byte b3, byte b4,
                                       char[] a, int c) throws InvalidUtf8Exception {
        // the shift check rejects overlong encodings and code points above U+10FFFF
        if (isNotTrailingByte(b2) ||
                (b1 << 28) + (b2 + 112) >> 30 != 0 ||
                isNotTrailingByte(b3) ||
                isNotTrailingByte(b4)) {
            throw InvalidUtf8Exception.invalidUtf8();
        }
        int codepoint = (b1 & 0x07) << 18 | (b2 & 0x3F) << 12 | (b3 & 0x3F) << 6 | (b4 & 0x3F);
        // Writes a surrogate pair, so a needs room at c + 1; U+1F600 gives 0x7D + 0xD7C0 = 0xD83D
        // and 0x200 + 0xDC00 = 0xDE00.
        a[c] = (char) ((codepoint >>> 10) + 55232);
        a[c + 1] = (char) ((codepoint & 0x3FF) + 56320);
    }

    public static boolean isOneByte(byte b) {
        return b >= 0;
    }

    public static boolean isTwoBytes(byte b) {
        return b < -32;
    }

    public static boolean isThreeBytes(byte b) {
        return b < -16;
    }

    public static boolean isNotTrailingByte(byte b) {
        // Continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes.
        return b > -65;
    }
}
