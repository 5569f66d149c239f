/*
 * Base for runnable tasks that carry a submission time and a dispatch host. getEventLoop returns
 * that host's loop, with NonBlockingDispatcher as the default host.
 */
package dalteza

public abstract class DispatchedTask2() : Runnable {
    constructor(submissionTime: Long, taskContext: DispatchHost) : this() {
        this.submissionTime = submissionTime
        this.taskContext = taskContext
    }

    @JvmField
    public var submissionTime: Long = 0

    @JvmField
    public var taskContext: DispatchHost = NonBlockingDispatcher

    fun getEventLoop(): BlockingMode = taskContext.host
}
