package dalteza

/**
 * This is a utility class that provides null-safe ordering comparison.
 * It ensures that null values are considered less than non-null values and non-null values are compared using
 * their natural ordering.
 */
object NullSafeComparator {
    @JvmStatic
    fun<T:Comparable<*>> compareNullsFirst(t1: T?, t2: T?): Int {
        // Identity covers both-null and same-instance cases without calling compareTo.
        if (t1 === t2) {
            return 0
        }
        if (t1 == null) {
            return -1
        }
        if (t2 == null) {
            return 1
        }
        // The cast is unchecked. A T not comparable to itself throws ClassCastException here. For
        // example, (null, 3) gives -1 and (3, null) gives 1.
        return (t1 as Comparable<T>).compareTo(t2)
    }

}
