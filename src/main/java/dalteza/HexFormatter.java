package dalteza;

/**
 * Formats bytes as upper-case hex pairs separated by spaces, for the printer's debug log.
 */
public final class HexFormatter {
    public static String toHexString(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            if (buf.length() > 0) buf.append(' ');
            buf.append(String.format("%02X", b & 0xFF));
        }
        return buf.toString();
    }
}
