package dalteza

/**
 * A map that answers a missing key with a value of its own (getOrImplicitDefault in MapsBase).
 */
interface DefaultValueMap<K, out V> : Map<K, V> {
    fun getOrDefaultValue(key: K): V
}
