/*
 * A single shared function from String to Unit that ignores its argument.
 */
package dalteza

object NoOpStringConsumer2 : Function1<String, Unit> {
    override fun invoke(it: String) { }
}
