/*
 * Links a child handler to its parent job: invoking it calls handleControl with the inherited job,
 * and matches defers to childCancelled.
 */
package dalteza

class ChildHandleNode(
    parent: JobParent,
    @JvmField val childJob: ControlEventHandler
) : JobBoundAdapter<JobParent>(parent), ExceptionMatcher {

    override fun matches(exception: Throwable): Boolean = job.childCancelled(exception)

    fun onError(e: Throwable?) {
        childJob.handleControl(job)
    }

    override fun invoke(cause: Throwable?) {
        onError(cause)
    }

    override fun toString(): String = "ChildHandle[$childJob]"
}
