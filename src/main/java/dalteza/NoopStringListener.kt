/*
 * Nullable-string callback that ignores its argument; used as a no-op listener slot.
 */
package dalteza

object NoopStringListener : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // do nothing
    }
}
