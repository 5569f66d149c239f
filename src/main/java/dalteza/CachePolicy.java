/*
 * Three cache-lookup modes as plain enum constants with no behaviour of their own.
 */
package dalteza;

public enum CachePolicy {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}
