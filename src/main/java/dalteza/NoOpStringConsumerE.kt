/*
 * String callback that ignores its argument; used as the URL field's failureCallback.
 */
package dalteza

object NoOpStringConsumerE : (String?) -> Unit {
    override fun invoke(value: String?) {
        /* No-Op */
    }
}
