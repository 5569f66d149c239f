package dalteza

/** The screen that parseBigDecimalOrNull applies before BigDecimal: sign, digits, fraction, exponent. */
object NumericChecker {
    val pattern = Regex("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")
}
