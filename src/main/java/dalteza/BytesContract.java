package dalteza;

/**
 * A source of bytes.
 */
public interface BytesContract {
}
