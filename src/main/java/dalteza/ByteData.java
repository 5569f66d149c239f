package dalteza;

/**
 * An immutable run of bytes.
 */
public interface ByteData {
}
