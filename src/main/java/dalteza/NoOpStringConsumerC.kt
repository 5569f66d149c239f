/*
 * String callback that accepts any string or null and does nothing with it.
 */
package dalteza

object NoOpStringConsumerC : (String?) -> Unit {
    override fun invoke(value: String?) {
        /* No-Op */
    }
}
