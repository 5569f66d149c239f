/*
 * Calls refresh on the wrapped handle whenever invoked with an error, and ignores the error
 * itself.
 */
package dalteza

class DisposeOnCancel(@JvmField val handle: Refreshable) :
    BaseDataView() {
    override fun invoke(error: Throwable?) = handleError(error)

    override fun handleError(t: Throwable?) {
        handle.refresh()
    }

    override fun toString(): String = "DisposeOnCancel[$handle]"
}
