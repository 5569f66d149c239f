package dalteza

/**
 * Returns the library's iterator over the array.
 */
public fun <T> iteratorOf2(array: Array<T>): Iterator<T> {
    return kotlin.jvm.internal.iterator(array)
}
