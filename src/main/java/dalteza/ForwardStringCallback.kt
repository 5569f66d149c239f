/*
 * Function object that passes each value to an optional callback and does nothing when it is null.
 */
package dalteza

class ForwardStringCallback(private val callback: ((String?) -> Unit)?) : (String?) -> Unit {
    override fun invoke(value: String?) {
        callback?.invoke(value)
    }
}
