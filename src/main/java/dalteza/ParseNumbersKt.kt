/*
 * Parses signed whole numbers in a given radix and returns null, without throwing, for empty
 * input, a lone sign, a bad digit or overflow. Both versions build the value as a negative number
 * and negate it at the end unless a '-' was seen. Working in the negative range lets Int.MIN_VALUE
 * and Long.MIN_VALUE parse, because those values have no positive counterpart. The base-10 helpers
 * at the bottom delegate to the radix versions.
 */
package dalteza

fun String.toIntOrNull2(radix: Int): Int? {
    checkRadix(radix)

    val length = length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Int

    val firstChar = this[0]
    // Both '+' and '-' sort below '0'. Any other character below '0' is rejected.
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        start = 1
        when (firstChar) {
            '-' -> {
                isNegative = true
                limit = Int.MIN_VALUE
            }

            '+' -> {
                isNegative = false
                limit = -Int.MAX_VALUE
            }

            else -> return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Int.MAX_VALUE
    }

    // While result stays at or above this constant, the loop skips the exact limit check. The
    // first time result drops below it, limitBeforeMul is replaced by limit / radix for the real
    // radix and the test is repeated. After that, dropping below means overflow.
    val limitForMaxRadix = -59652323

    var limitBeforeMul = limitForMaxRadix
    var result = 0

    for (i in start..<length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null
        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix

                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        result *= radix

        // This checks whether subtracting digit would pass limit. For example, in base 10
        // "2147483648" reaches result -2147483640 while limit + 8 is -2147483639, so the result is
        // null. For "-2147483648" limit + 8 is -2147483640, so parsing succeeds.
        if (result < limit + digit) {
            return null
        }

        result -= digit
    }

    // For a positive number, limit was -MAX_VALUE, so negating the result cannot overflow.
    return if (isNegative) result
    else -result
}

fun String.toLongOrNull2(radix: Int): Long? {
    checkRadix(radix)

    val length = length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Long

    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        start = 1
        when (firstChar) {
            '-' -> {
                isNegative = true
                limit = Long.MIN_VALUE
            }

            '+' -> {
                isNegative = false
                limit = -Long.MAX_VALUE
            }

            else -> return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Long.MAX_VALUE
    }

    // The Long version uses the same lazy threshold scheme as the Int version above.
    val limitForMaxRadix: Long = -256204778801521550
    var limitBeforeMul: Long = limitForMaxRadix

    var result: Long = 0

    for (i in start..<length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null
        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix

                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        result *= radix.toLong()

        if (result < limit + digit) {
            return null
        }

        result -= digit.toLong()
    }

    return if (isNegative) result
    else -result
}

inline fun String.toIntOrNull(): Int? {
    return toIntOrNull2(10)
}

inline fun String.toLongOrNull(): Long? {
    return toLongOrNull2(10)
}
