/*
 * Copies a map's first iterated entry into an immutable singleton map; empty maps throw
 * NoSuchElementException.
 */
package dalteza

import java.util.Collections

fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> {
    val entry = this.entries.iterator().next()
    return Collections.singletonMap(entry.key, entry.value)
}
