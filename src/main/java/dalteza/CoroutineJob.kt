package dalteza

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * This is a context element whose key is the companion Key, so context[CoroutineJob] finds it.
 */
interface CoroutineJob : CoroutineContext.Element {
    /**
     * Key for [CoroutineJob] instances in the coroutine context.
     */
    public companion object Key : CoroutineContext.Key<CoroutineJob> {
        init {
            // Touching the handler's key initializes it together with this key
            CoroutineExceptionHandler
        }
    }

    /**
     * Returns `true` while this job is active.
     */
    public val isActive: Boolean

    /**
     * Starts this job; returns whether the call actually started it.
     */
    public fun start(): Boolean

    /**
     * Returns the exception describing why this job was cancelled.
     */
    public fun getCancellationException(): CancellationException

    /**
     * Attaches a child to this job and returns a handle to it.
     */
    public fun attachChild(child: ControlEventHandler): ExceptionMatcher

    /**
     * Registers a handler that is invoked on completion of this job.
     *
     * @param onCancelling defaults to `false`
     * @param invokeImmediately defaults to `true`
     * @return handle to unregister this handler
     */
    public fun invokeOnCompletion(
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (Throwable?) -> Unit
    ): Refreshable

    /**
     * Removes a completion node that this job holds.
     */
    public fun removeNode(node: JobNode<*>)
}
