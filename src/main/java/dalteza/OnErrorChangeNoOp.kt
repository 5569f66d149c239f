/*
 * Shared callback for error-text changes that ignores every value it receives.
 */
package dalteza

object OnErrorChangeNoOp : (String?) -> Unit {
    override fun invoke(v: String?) {
        onValue(v)
    }

    private fun onValue(v: String?) {}
}
