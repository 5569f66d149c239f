/*
 * Shared callback for hint-text changes that ignores every value it receives.
 */
package dalteza

object OnHintChangeNoOp : (String?) -> Unit {
    override fun invoke(v: String?) {
        onValue(v)
    }

    private fun onValue(v: String?) {}
}
