/*
 * A second callback that takes a nullable string and ignores it.
 */
package dalteza

object IgnoreStringCallbackAlt : Function1<String?, Unit> {
    override fun invoke(p0: String?) {
    }
}
