/*
 * Extension helpers that add elements to a mutable collection from an iterable, iterator or array,
 * each returning true when at least one add changed the collection.
 */
package dalteza

fun <T> kotlin.collections.MutableCollection<in T>.addAllIterable(elements: Iterable<T>): Boolean =
    if (elements is kotlin.collections.Collection<*>) this.addAll(elements as kotlin.collections.Collection<T>)
    else this.addAllIterator(elements.iterator())

private fun <T> kotlin.collections.MutableCollection<in T>.addAllIterator(iterator: Iterator<T>): Boolean {
    var result = false
    for (item in iterator) if (this.add(item)) result = true
    return result
}

fun <T> kotlin.collections.MutableCollection<in T>.addAllArray(elements: Array<out T>): Boolean =
    this.addAll(kotlin.collections.listOf(*elements))
