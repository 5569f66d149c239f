/*
 * Holds a result value and a cancellation handler that must be assigned before use.
 */
package dalteza

class CancellableResult {
    @JvmField
    var value: Any? = null

    lateinit var onCancellation: (Throwable) -> Unit

    override fun toString(): String {
        return "CompletedWithCancellation[" + value + ']'
    }
}
