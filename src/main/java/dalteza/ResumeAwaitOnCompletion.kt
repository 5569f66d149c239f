/*
 * Completion handler that resumes an awaiting continuation with a job's final state. It reads the
 * state from the job rather than from its argument, and requires that state to be complete, else
 * check throws IllegalStateException. Exceptional completion resumes with the cause in mode 0;
 * otherwise the unboxed state is cast to T.
 */
package dalteza

import kotlin.coroutines.resume

class ResumeAwaitOnCompletion<T>(
    job: JobSupport,
    @JvmField val continuation: CancellableContinuationImpl<T>
) : JobNode<JobSupport>(job)  {

    override fun invoke(e: Throwable?) {
        val state = job.state
        check(state !is Incomplete)
        if (state is CompletedExceptionally) {
            continuation.resumeWithExceptionMode(state.cause, 0)
        } else {
            @Suppress("UNCHECKED_CAST")
            continuation.resume(
                 state.unboxState() as T
            )
        }
    }

    override fun toString(): String = "ResumeAwaitOnCompletion[$continuation]"
}
