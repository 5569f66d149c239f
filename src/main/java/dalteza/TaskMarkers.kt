package dalteza

/**
 * Marker symbols used by the task queues.
 */
internal object TaskMarkers {
    @JvmField val removedTask = Symbol("REMOVED_TASK")
    @JvmField val closedEmpty = Symbol("CLOSED_EMPTY")
}

/**
 * The queue is bound to the thread that calls this.
 */
internal fun createEventLoop(): RefCountedTaskQueue = ThreadTaskQueue(Thread.currentThread())
