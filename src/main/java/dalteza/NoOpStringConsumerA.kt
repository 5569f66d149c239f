/*
 * String callback that ignores its argument; the date field passes it to ControlEventDispatcher.
 */
package dalteza

object NoOpStringConsumerA : (String?) -> Unit {
    override fun invoke(value: String?) {
        /* No-Op */
    }
}
