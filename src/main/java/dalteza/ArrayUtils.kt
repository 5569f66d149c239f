/*
 * Wraps System.arraycopy so Kotlin callers can copy a range of one typed array into another.
 */
package dalteza

object ArrayUtils {

    @JvmStatic
    fun <E> copyArray(
        source: Array<E>,
        sourcePos: Int,
        destination: Array<E>,
        destPos: Int,
        length: Int
    ) {
        System.arraycopy(source, sourcePos, destination, destPos, length)
    }
}
