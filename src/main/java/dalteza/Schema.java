package dalteza;

/**
 * The schema of a message type T built through B.
 */
public interface Schema<T, B> {
}
