package dalteza;

/**
 * How a field holds its values.
 */
public enum CollectionKind {
    SCALAR,
    VECTOR,
    MAP
}
