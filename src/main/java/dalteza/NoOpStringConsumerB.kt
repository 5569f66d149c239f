/*
 * String callback that ignores its argument; the date field passes it to ControlEventDispatcher.
 */
package dalteza

object NoOpStringConsumerB : (String?) -> Unit {
    override fun invoke(value: String?) {
        /* No-Op */
    }
}
