/*
 * Holds one mutable result value, and shows it in its toString text.
 */
package dalteza

class CompletedIdempotentResult {
    @JvmField
    var value: Any? = null

    override fun toString(): String = "CompletedIdempotentResult[$value]"
}
