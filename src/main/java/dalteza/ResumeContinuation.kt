/*
 * Coroutine that, on completion, resumes the wrapped uCont with its final state: failures with the
 * exception, other states with the value, in the given mode.
 */
package dalteza

open class ResumeContinuation<in T : Any?>(
    context: CoroutineContext,
    private val uCont: Dispatcher<T>
) : AbstractCoroutine<T>(context, true), StackFrame {
    override fun afterCompletion(state: Any?, mode: Int) {
        if (state is CompletedExceptionally) {
            // Mode 4 passes the cause unchanged; every other mode first runs stack-trace recovery
            // against uCont.
            val exception = if (mode == 4) state.cause else StackTraceRecovery.recoverStackTrace(state.cause, uCont)
            DispatchedTask.resumeWithException(uCont, exception, mode)
        } else {
            DispatchedTask.resume(uCont, state, mode)
        }
    }

    final override val callerFrame: StackFrame?
        get() = uCont as StackFrame?

    final override fun getStackTraceElement(): StackTraceElement? = null

    override val isScopedCoroutine: Boolean
        get() = false

    override val resumeMode: Int get() = 2
}
