package dalteza

import java.util.NoSuchElementException

/**
 * Returns the value for [key], using the map's own default when it provides one,
 * and throws when the key is absent otherwise.
 */
@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, out V>.getOrImplicitDefault(key: K): V {
    // A DefaultValueMap supplies its own fallback, so no missing-key check applies.
    if (this is DefaultValueMap<*, *>) {
        return (this as DefaultValueMap<K, V>).getOrDefaultValue(key)
    }
    val value = get(key)
    // A null stored under a present key is returned as null; only an absent key throws.
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    return value as V
}
