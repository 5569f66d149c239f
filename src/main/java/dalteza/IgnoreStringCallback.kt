/*
 * A callback that takes a nullable string and ignores it.
 */
package dalteza

object IgnoreStringCallback : Function1<String?, Unit> {
    override fun invoke(p0: String?) {
    }
}
