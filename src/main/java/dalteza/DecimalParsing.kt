package dalteza

import java.math.BigDecimal

/**
 * Parses this string as a [BigDecimal] if it has a valid number format; otherwise returns null.
 */
fun String.parseBigDecimalOrNull(): BigDecimal? {
    var decimalValue: BigDecimal? = null
    try {
        if (NumericChecker.pattern.matches(this)) {
            decimalValue = BigDecimal(this)
        }
    } catch (e: NumberFormatException) {
        // Not a valid number; null is returned.
    }
    return decimalValue
}
