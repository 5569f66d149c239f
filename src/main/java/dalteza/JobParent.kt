package dalteza

/**
 * A job that its children report to: a child's cancellation reaches it through childCancelled,
 * which tells whether the parent took the cause.
 */
interface JobParent : CoroutineJob {
    fun childCancelled(cause: Throwable): Boolean
}
