/*
 * Singleton DispatchHost that always reports non-blocking mode; release does nothing.
 */
package dalteza

object NonBlockingDispatcher : DispatchHost {
    override val host get() = BlockingMode.NON_BLOCKING

    override fun release() {}

    @JvmField
    val executionMode = BlockingMode.NON_BLOCKING
}
