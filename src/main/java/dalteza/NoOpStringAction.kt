/*
 * A further callback that takes a nullable string and ignores it.
 */
package dalteza

object NoOpStringAction : Function1<String?, Unit> {

    override fun invoke(fieldVal: String?) {
    }
}
