package dalteza

internal val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)


/**
 * Returns an array of type `Array<Any?>` containing all elements of the [collection].
 */
internal fun toArray(collection: Collection<*>): Array<Any?> {
    val thisSize = collection.size

    if (thisSize == 0)
        return EMPTY_ARRAY

    val iterator = collection.iterator()

    // The reported size can disagree with what the iterator yields, so an iterator that yields
    // nothing still gives the empty array.
    if (!iterator.hasNext())
        return EMPTY_ARRAY

    var result = arrayOfNulls<Any>(thisSize)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (!(index < result.size)) {
            if (iterator.hasNext()) {
                // Grows by about 1.5x, e.g. index 10 gives (31 ushr 1) = 15. The unsigned shift
                // keeps the value non-negative if index * 3 overflows.
                var newSize = (index * 3 + 1).ushr(1)
                // If growth overflowed or did not enlarge the array, cap it at Int.MAX_VALUE - 2.
                // If the array is already that large, there is no room left.
                if (newSize <= index) {
                    if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else {
                return result
            }
        } else if (!iterator.hasNext()) {
            // Trims the array when the iterator ends before the reported size is reached.
            return result.copyOf(index)
        }
    }
}

/**
 * Returns an array containing all elements of the [collection] using the provided [array] as a buffer.
 * A new array is only allocated if the buffer's size is smaller than required.
 * @throws ArrayStoreException if the runtime type of [array] is not a supertype of all the elements of the collection.
 */
internal fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()

    val thisSize = collection.size

    if (thisSize == 0) {
        // A null right after the last element marks where the contents end in the caller's array.
        if (array.size > 0) array[0] = null
        return array
    }

    val iterator = collection.iterator()

    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }

    var result: Array<Any?> = array

    if (thisSize > array.size) {
        // The new array keeps the component type of [array], so incompatible elements still throw
        // ArrayStoreException.
        @Suppress("UNCHECKED_CAST")
        result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, thisSize) as Array<Any?>
    }

    var index = 0

    while (true) {
        result[index++] = iterator.next()
        if (!(index < result.size)) {
            if (iterator.hasNext()) {
                var newSize = (index * 3 + 1).ushr(1)
                if (newSize <= index) {
                    if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else {
                return result
            }
        } else if (!iterator.hasNext()) {
            break
        }
    }

    return if (result !== array) {
        result.copyOf(index)
    } else {
        // Only reached when the elements fit with room to spare, so index is always a valid slot
        // for the terminator.
        result[index] = null // terminating null
        result
    }
}
