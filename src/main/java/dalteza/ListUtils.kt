/*
 * List helpers that wrap or shadow kotlin.collections calls, plus a shared overflow error.
 */
package dalteza

public fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

public fun <T> arrayListOf(vararg elements: T): ArrayList<T> =
    if (elements.size == 0) ArrayList() else ArrayList(elements.asList())

/**
 * Gives -1 for an empty list.
 */
public val <T> List<T>.lastIndex: Int
    get() = size - 1

// ------------------------ util ------------------------

@Suppress("NOTHING_TO_INLINE")
public inline fun throwIndexOverflow(): Nothing {
    throw ArithmeticException("Index overflow has happened.")
}

/**
 * Returns a fresh one-element list for size 1; larger lists are returned as the same instance.
 */
public fun <T> List<T>.optimizeReadOnlyList() = when (size) {
    0 -> emptyList()
    1 -> listOf(this[0])
    else -> this
}
