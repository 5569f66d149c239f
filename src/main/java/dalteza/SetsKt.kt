package dalteza

fun <T> emptySet(): Set<T> = kotlin.collections.emptySet()

// Replaces empty and single-element sets with shared compact instances
fun <T> Set<T>.optimizeReadOnlySet(): Set<T> = when (size) {
    0 -> emptySet()
    // A one-element set is rebuilt around its only element; larger sets pass through.
    1 -> setOf(iterator().next())
    else -> this
}
