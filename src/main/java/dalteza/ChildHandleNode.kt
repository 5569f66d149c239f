package dalteza

class ChildHandleNode(
    parent: JobParent,
    @JvmField val childJob: ControlEventHandler
) : JobBoundAdapter<JobParent>(parent), ExceptionMatcher {

    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)

    override fun onError(e: Throwable?) {
        childJob.handleControl(job)
    }

    /**
     * Completion goes to onError, which ignores the cause and passes the parent job on.
     */
    override fun invoke(cause: Throwable?) {
        onError(cause)
    }

    override fun toString(): String = "ChildHandle[$childJob]"
}
