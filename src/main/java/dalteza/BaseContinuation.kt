package dalteza

import java.io.Serializable

internal abstract class BaseContinuation(
    public val completion: Dispatcher<Any?>?
) : Dispatcher<Any?>, StackFrame, Serializable {
    public open fun create2(value: Any?, completion: Dispatcher<*>): Dispatcher<UnitObject> {
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")
    }

    public override val callerFrame: StackFrame?
        get() = completion as? StackFrame

    public override val stackTraceElement: StackTraceElement?
        get() = stackTraceElementOf(this)

    /**
     * Runs the next step of this continuation with the given [result] and returns its outcome,
     * or the suspended marker when the step suspended again.
     */
    internal abstract fun invokeSuspend(result: Any?): Any?

    /**
     * Called once this continuation has finished its step. Does nothing by default.
     */
    internal open fun releaseIntercepted() {
    }

    public override fun submit(result: Any?) {
        // Walks up the completion chain in a loop instead of recursing into completion.submit(param)

        var current = this
        var param = result
        while (true) {
            // Debug probe for every resumed continuation
            probeResumed(current)
            with(current) {
                val completion = completion!! // fail fast when trying to resume continuation without completion
                val outcome: Any? =
                    try {
                        val outcome = invokeSuspend(param)
                        if (outcome === getCoroutineSuspended()) return
                        outcome
                    } catch (exception: Throwable) {
                        createFailure(exception)
                    }
                releaseIntercepted() // this state machine instance is terminating
                if (completion !is BaseContinuation) {
                     completion.submit(outcome)
                    return
                }
                current = completion
                param = outcome
            }
        }
    }

    public override fun toString(): String =
        "Continuation at ${stackTraceElement ?: this::class.java.name}"
}
