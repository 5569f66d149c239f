/*
 * Function object that takes a String, ignores it and returns Unit.
 */
package dalteza

object IgnoreStringLambda : Function1<String, Unit> {
    override fun invoke(it: String) { }
}
