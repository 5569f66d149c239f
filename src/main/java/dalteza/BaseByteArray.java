package dalteza;

import java.util.Arrays;

/**
 * Holder of a byte array that subclasses hand out through getBytes.
 */
public abstract class BaseByteArray {
    public final int hash;

    public BaseByteArray(byte[] bytes) {
        hash = Arrays.hashCode(bytes);
    }

    public abstract byte[] getBytes();
}
