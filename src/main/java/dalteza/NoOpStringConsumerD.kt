/*
 * String callback that ignores its argument; used as the URL field's successCallback.
 */
package dalteza

object NoOpStringConsumerD : (String?) -> Unit {
    override fun invoke(value: String?) {
        /* No-Op */
    }
}
