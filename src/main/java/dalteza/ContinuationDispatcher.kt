package dalteza

abstract class ContinuationDispatcher : ContextElement(Interceptor.Key), Interceptor {

    override fun releaseContinuation(continuation: Continuation<*>) {
        super.releaseContinuation(continuation)
    }

    /**
     * Final so that every continuation is wrapped in a DispatchedContinuation bound to this
     * dispatcher, and no subclass can bypass that wrapping.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> {
        return DispatchedContinuation<T>(this, continuation)
    }

    /**
     * Defaults to true, so every resume goes through dispatch unless a subclass overrides this.
     */
    open fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return true
    }

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    override fun toString(): String {
        return DebugStrings.classSimpleName(this) + "@" + DebugStrings.hexAddress(this)
    }

}
