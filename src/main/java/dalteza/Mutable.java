package dalteza;

/**
 * Marks a list that can be frozen in place.
 */
public interface Mutable {
}
