/*
 * Bit flags for cache control, each check testing one bit: flags 2 allows caching but not storing,
 * and flags 3 allows neither.
 */
package dalteza;

public enum CacheDirective {
    NO_CACHE(1),
    NO_STORE(2);

    public final int value;

    CacheDirective(int value) {
        this.value = value;
    }

    public static boolean allowsCaching(int flags) {
        return (flags & NO_CACHE.value) == 0;
    }

    public static boolean allowsStoring(int flags) {
        return (flags & NO_STORE.value) == 0;
    }
}
