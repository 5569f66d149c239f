/*
 * Holds a string whose toString returns that value unchanged.
 */
package dalteza

public class Symbol(symbol: String) {

    @JvmField
    val value = symbol

    override fun toString(): String {
        return value
    }
}
