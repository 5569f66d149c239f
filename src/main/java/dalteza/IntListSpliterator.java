package dalteza;

/**
 * Marks a list that holds primitive ints.
 */
public interface IntListSpliterator {
}
