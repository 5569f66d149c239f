/*
 * Callback that discards whatever value it is given, including null.
 */
package dalteza

object NoOpStringCallback : (String?) -> Unit {
    override fun invoke(value: String?) = Unit
}
