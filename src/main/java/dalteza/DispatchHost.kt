/*
 * Contract for an object that exposes a BlockingMode host and can be released.
 */
package dalteza

interface DispatchHost {

    val host : BlockingMode

    fun release()
}
