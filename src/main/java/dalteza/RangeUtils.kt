/*
 * Companion extension functions that clamp Int and Long values and build descending or half-open
 * Int ranges, and are exposed to Java as static methods.
 */
package dalteza

open class RangeUtils : RangeUtilsBase() {
    companion object {
        @JvmStatic
        public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
            // An empty range is rejected first; for the range 1 to 10, 5 stays 5, 12 becomes 10
            // and 0 becomes 1.
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (this < minimumValue) return minimumValue
            if (this > maximumValue) return maximumValue
            return this
        }

        @JvmStatic
        infix fun Int.downTo(to: Int): IntProgression {
            // A step of -1 counts down and includes both ends, so 5 downTo 2 yields 5, 4, 3, 2.
            return IntProgression(this, to, -1)
        }

        @JvmStatic
        public infix fun Int.until(to: Int): IntRange {
            // At Int.MIN_VALUE, to - 1 would overflow, so that bound gives the empty range; 0
            // until 3 is 0..2.
            if (to <= Int.MIN_VALUE) return IntRange.empty
            return IntRange(this, to - 1)
        }

        @JvmStatic
        public fun Int.coerceAtLeast(minimumValue: Int): Int {
            // Raises only values below the bound, so 3.coerceAtLeast(5) is 5.
            return if (this < minimumValue) minimumValue else this
        }
        @JvmStatic
        public fun Long.coerceAtLeast(minimumValue: Long): Long {
            return if (this < minimumValue) minimumValue else this
        }

        @JvmStatic
        public fun Int.coerceAtMost(maximumValue: Int): Int {
            return if (this > maximumValue) maximumValue else this
        }
        @JvmStatic
        public fun Long.coerceAtMost(maximumValue: Long): Long {
            return if (this > maximumValue) maximumValue else this
        }
    }

}
