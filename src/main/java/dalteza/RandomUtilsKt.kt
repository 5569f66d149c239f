package dalteza

// Returns floor(log2(x))
internal fun floorLog2(x: Int) = 31 - x.countLeadingZeroBits()

internal fun checkNonEmptyRange(from: Int, until: Int) {
    // until is exclusive, so from == until throws IllegalArgumentException.
    require(until > from) { emptyRangeMessage(from, until) }
}

internal fun emptyRangeMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

// Keeps the highest [bits] bits of [probes]; yields 0 when bits is 0
internal fun unsignedMask(probes: Int, bits: Int): Int {
    // With bits=0, ushr 32 acts as ushr 0, and the mask (-0 shr 31 = 0) forces 0. With bits=8, the
    // mask is -1, keeping the top eight bits.
    return probes ushr (32 - bits) and (-bits shr 31)
}
