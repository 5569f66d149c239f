/*
 * Contract for an event loop: scheduling and wrapping tasks, parking and unparking threads,
 * reading time, processing events, task lifecycle hooks and shutdown.
 */
package dalteza

interface EventLoop {
    fun    unpark(thread: Thread)
    fun    reset()
    fun    flush()
    fun    wrapTask(block: Runnable): Runnable
    fun    nextEventTime(): Long
    fun    shutdown()
    fun    processEvents()
    fun    scheduleTask(task: Any, delay: Long)
    fun    parkNanos(blocker: Any, nanos: Long)
    fun    currentTime(): Long
    fun    wrap(block: Runnable): Runnable
    fun    onTaskStart()
    fun    onTaskEnd()
    fun    onIdle()
}
