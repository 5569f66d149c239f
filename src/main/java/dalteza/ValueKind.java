package dalteza;

/**
 * The Java kind of a field's value.
 */
public enum ValueKind {
    STRING,
    BYTE_STRING,
    MESSAGE
}
