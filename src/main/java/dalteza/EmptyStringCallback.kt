/*
 * A string callback that ignores its argument, null included.
 */
package dalteza

object EmptyStringCallback : Function1<String?, Unit> {
    override fun invoke(p0: String?) { }
}
