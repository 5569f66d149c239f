package dalteza

/**
 * Returns whatever iterator f54 builds over the array.
 */
public fun <T> iteratorOf2(array: Array<T>): Iterator<T> {
    return f54(array)
}
