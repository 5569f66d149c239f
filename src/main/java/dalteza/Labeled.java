package dalteza;

/**
 * Something with a title and a subtitle.
 */
public interface Labeled {
    /**
     * Implementations supply the title and the subtitle through separate getters.
     */
    String getTitle();
    String getSubtitle();
}
