/*
 * Links a coroutine body to its Job. The exposed context is the parent context plus this object.
 * startCoroutine attaches to the parent job and then runs the block through the chosen start
 * strategy. Results and exceptions passed to submit and resumeWithException go on to the job's
 * two-argument submit with resumeMode. When the job completes, onCompletionInternal passes the
 * final state to onSuccess or onCompletionFailure, which subclasses override.
 */
package dalteza

public abstract class AbstractCoroutine<in T>(
    public val parentContext: CoroutineContext,
    active: Boolean
) : Job(active), CoroutineJob, Dispatcher<T>, CoroutineScope {

    /**
     * Adding this to the parent context puts the coroutine itself into the context that
     * coroutineContext returns.
     */
    final override val context: CoroutineContext = parentContext + this

    override val coroutineContext: CoroutineContext get() = context

    override val isActive: Boolean get() = super.isActive

    // A failed completion carries its cause, any other state is the result value
    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(state: Any?) {
        if (state is ExceptionalCompletion) {
            onCompletionFailure(state.cause, state.handled)
        } else {
            onSuccess(state as T)
        }
    }

    override fun nameString(): String =
        coroutineName(context)?.let { "\"$it\":${super.nameString()}" } ?: super.nameString()

    final override fun onStartRequested() {
        onStart()
    }

    open fun onStart() {}

    fun attachParentJob() {
        attachToParent(parentContext[CoroutineJob] as CoroutineJob?)
    }

    fun <R> startCoroutine(start: CoroutineStart, receiver: R, block: (R, Dispatcher<T>) -> Any?) {
        // The parent job is looked up and attached before the block runs, so the link exists from
        // the block's first step.
        attachParentJob()
        start(block, receiver, this)
    }

    open val resumeMode: Int get() = 0

    open fun onSuccess(value: T) {}

    open fun onCompletionFailure(exception: Throwable, handled: Boolean) {}

    final override fun submit(value: Any) {
        submit(value.unwrapResult(), resumeMode)
    }

    /**
     * The exception completes this coroutine exceptionally, submitted with resumeMode.
     */
    final override fun resumeWithException(exception: Throwable) {
        submit(ExceptionalCompletion(exception), resumeMode)
    }
}
