/*
 * Callback that accepts a nullable string and ignores it.
 */
package dalteza

object NoOpNullableStringCallback : (String?) -> Unit {
    override fun invoke(value: String?) = Unit
}
