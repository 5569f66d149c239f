package dalteza

/**
 * A source of random bits used to, e.g., generate random numbers.
 */
abstract class RandomSource {

    /**
     * Returns an [Int] number between [from] (inclusive) and [until] (exclusive).
     */
    open fun nextInt(from: Int, until: Int): Int {
        // Throws before anything is drawn when the range is empty.
        checkNonEmptyRange(from, until)
        // Wraps when the range is wider than Int.MAX_VALUE, e.g. from = -2_000_000_000 and until =
        // 2_000_000_000 give a negative difference.
        val difference = until - from
        if (difference <= 0 && difference != Int.MIN_VALUE) {
            // The range is wider than a positive Int, so draw until a value falls inside it.
            while (true) {
                val candidate = nextInt()
                if (from <= candidate && until > candidate) {
                    return candidate
                }
            }
        } else {
            var candidate2: Int
            // True only when difference has a single bit set, e.g. 8, where floorLog2(difference)
            // random bits cover 0..7 evenly.
            if (-difference and difference == difference) {
                val bits = floorLog2(difference)
                candidate2 = nextBits(bits)
            } else {
                var rawBits: Int
                // Rejects draws from the last, partial block of difference values so every
                // remainder is equally likely. For difference = 3, rawBits 2147483646 and
                // 2147483647 push the sum past Int.MAX_VALUE and are drawn again.
                do {
                    rawBits = nextInt().ushr(1)
                    candidate2 = rawBits % difference
                } while (rawBits - candidate2 + (difference - 1) < 0)
            }
            return from + candidate2
        }
    }

    /**
     * Returns an [Int] number between zero (inclusive) and the specified [until] value
     * (exclusive).
     */
    open fun nextInt(until: Int): Int = nextInt(0, until)

    /**
     * Returns an [Int] made of 32 random bits.
     */
    open fun nextInt(): Int = nextBits(32)

    /**
     * Must accept 32, because nextInt() asks for a full word.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Forwards to the shared [GlobalRandom] instance.
     */
    object DefaultRandom : RandomSource() {
        /**
         * Only nextBits is overridden, so the range methods here run the base logic on
         * GlobalRandom's bits.
         */
        override fun nextBits(bitCount: Int) = GlobalRandom.nextBits(bitCount)
    }

    /**
     * Shared instance that forwards every call to the platform's default generator.
     */
    companion object GlobalRandom : RandomSource() {
        /**
         * Every override below delegates to this instance, so GlobalRandom never runs the
         * base-class range logic.
         */
        private val defaultRandom: RandomSource = PlatformRandom()

        // Initializes DefaultRandom together with this class.
        private val delegatingInstance: RandomSource = DefaultRandom

        override fun nextBits(bitCount: Int) = defaultRandom.nextBits(bitCount)
        override fun nextInt(until: Int) = defaultRandom.nextInt(until)
        override fun nextInt() = defaultRandom.nextInt()
        override fun nextInt(from: Int, until: Int) = defaultRandom.nextInt(from, until)
    }

}
