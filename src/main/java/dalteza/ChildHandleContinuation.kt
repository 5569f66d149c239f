/*
 * Ties a cancellable continuation to a parent job, cancelling it with the job-derived cause when
 * the parent cancels.
 */
package dalteza

class ChildHandleContinuation(
    parent: CoroutineJob,
    @JvmField val child: CancellableContinuationImpl<*>
) : JobBoundAdapter<CoroutineJob>(parent) {
    override fun onCancellation(cause: Throwable?) {
        child.parentCancelled(child.getContinuationCancellationCause(job))
    }
    override fun toString(): String = "ChildContinuation[$child]"
}
