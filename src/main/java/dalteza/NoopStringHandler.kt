/*
 * Nullable-string callback that ignores its argument; used as a no-op handler slot.
 */
package dalteza

object NoopStringHandler : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // do nothing
    }
}
