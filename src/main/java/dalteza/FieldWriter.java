package dalteza;

/**
 * Writes the fields of a protocol message.
 */
public interface FieldWriter {
}
