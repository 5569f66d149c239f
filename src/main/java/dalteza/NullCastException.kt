/*
 * Unchecked runtime exception carrying only an optional message.
 */
package dalteza

class NullCastException:RuntimeException{
    constructor():super()
    constructor(message: String?) : super(message)

}
