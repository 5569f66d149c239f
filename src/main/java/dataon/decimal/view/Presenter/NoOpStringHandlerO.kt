/*
 * A string callback that accepts any message, including null, and does nothing.
 */
package dataon.decimal.view.Presenter

object NoOpStringHandlerO : (String?) -> Unit {
    override fun invoke(p1: String?) = handle(p1)

    fun handle(msg: String?) {
        // Intentionally does nothing
    }
}
