package dalteza

import kotlin.coroutines.CoroutineContext

/**
 * A fixed-size array with a single cursor that push, pop and reset share.
 */
class ValueStack(
    val context: CoroutineContext,
    max: Int) {

    var values : Array<Any?> = arrayOfNulls(max)
    var index: Int = 0

    /**
     * Reads the slot at index and then moves forward, in the same direction as push; passing max
     * throws ArrayIndexOutOfBoundsException.
     */
    fun pop(): Any? {
        return values[index++]
    }

    fun push(value: Any?){
        values[index++] = value
    }

    fun reset(){
        index = 0
    }
}
