package dalteza;

import java.io.IOException;

/**
 * Thrown when protocol message bytes can't be parsed.
 */
public class InvalidUtf8Exception extends IOException {

    public InvalidUtf8Exception(String message) {
        super(message);
    }

    public static InvalidUtf8Exception invalidUtf8() {
        return new InvalidUtf8Exception("Protocol message had invalid UTF-8.");
    }

    public static InvalidUtf8Exception invalidEndTag() {
        return new InvalidUtf8Exception("Protocol message end-group tag did not match expected tag.");
    }

    public static InvalidUtf8Exception invalidWireType() {
        return new InvalidUtf8Exception("Protocol message tag had invalid wire type.");
    }

    public static InvalidUtf8Exception negativeSize() {
        return new InvalidUtf8Exception("Protocol message contained a negative size.");
    }

    public static InvalidUtf8Exception truncatedMessage() {
        return new InvalidUtf8Exception("The input ended in the middle of a field, or a length was out of bounds.");
    }
}
