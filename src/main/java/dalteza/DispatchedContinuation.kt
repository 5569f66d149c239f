/*
 * Resumes a wrapped continuation either through a dispatcher or inline on the current thread's
 * event loop. When dispatch is needed or the loop is saturated, submit stores the result in state
 * and hands this object off as a task; takeState later reads that result and resets it. Otherwise
 * the continuation resumes at once and queued tasks are drained before returning.
 */
package dalteza

/**
 * Resumes the wrapped [continuation] through the given [ContinuationDispatcher],
 * or directly on the current event loop when no dispatch is needed.
 */
@PublishedApi
internal class DispatchedContinuation<in T>(
        @JvmField val dispatcher: ContinuationDispatcher,
        @JvmField val continuation: Dispatcher<T>
) : DispatchedTask<T>(MODE_ATOMIC_DEFAULT), StackFrame, Dispatcher<T> by continuation {
    /**
     * Holds the pending result between a deferred submit and takeState; Undefined means nothing is
     * pending.
     */
    @JvmField
    var state: Any? = Undefined

    public override val callerFrame: StackFrame? = continuation as? StackFrame

    @JvmField
    val countOrNull = ThreadContextUtil.countElements(continuation.getJob())

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun takeState(): Any? {
        val state = this.state
        // Fails when no result is pending, e.g. on a second takeState after one submit.
        check(state !== Undefined)

        this.state = Undefined
        return state
    }

    public override fun submit(result: SuccessOrFailure<T>) {
        val cont = continuation
        val context = cont.getJob()
        val state = result.toState()
        if (dispatcher.isDispatchNeeded(context)) {
            this.state = state
            resumeMode = MODE_ATOMIC_DEFAULT
            dispatcher.dispatch(context, this)
        } else {
            val eventLoop = EventLoopHolder.getEventLoop()
            // A saturated loop gets this queued as a task rather than resumed inline here.
            if (eventLoop.isCountSaturated()) {
                this.state = state
                resumeMode = MODE_ATOMIC_DEFAULT
                eventLoop.addTask(this)
            } else {
                // The use count is raised for the inline resume and lowered in finally, even when
                // resuming throws.
                eventLoop.incrementUseCount(true)
                try {
                    withCoroutineContext(this.getJob(), countOrNull) {
                        continuation.submit(result)
                    }
                    // drain the tasks queued while resuming
                    do {} while (eventLoop.runNextTask())
                } catch (e: Throwable) {
                    handleFatalException(e, null)
                } finally {
                    eventLoop.decrementUseCount(true)
                }
            }
        }
    }

    override fun toString(): String =
            "DispatchedContinuation[$dispatcher, ${continuation.nameOf()}]"

    override fun getJob(): CoroutineContext =
            continuation.getJob()

    override fun intercepted(): Dispatcher<T> = this

}
