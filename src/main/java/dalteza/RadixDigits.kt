package dalteza

// The library's checkRadix and digitOf are internal to it: the same checks for the copies here.
internal fun checkRadix(radix: Int): Int {
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
    return radix
}

internal fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)
