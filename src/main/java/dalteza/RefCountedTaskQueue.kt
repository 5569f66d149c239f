/*
 * Counts the users of a dispatcher and keeps a queue of dispatched tasks in a ring buffer created
 * on the first add. Callers increment the count before use and decrement it after. When the count
 * drops back to zero and an uncounted increment has happened, shutdown runs. Tasks are added one
 * at a time and taken out one per runNextTask call, and getNextDelay tells a caller whether work
 * is waiting.
 */
package dalteza

abstract class RefCountedTaskQueue : ContinuationDispatcher() {
    @JvmField
    var useCount: Long = 0
    @JvmField
    var stopRequested = false
    @JvmField
    var taskQueue: RingBuffer<DispatchedTask<*>>? = null

    fun addTask(task: DispatchedTask<*>) {
        if (taskQueue == null) {
            taskQueue = RingBuffer()
        }
        taskQueue!!.add(task)
    }

    fun incrementUseCount(counted: Boolean = false) {
        useCount += getUseCountWeight(counted)
        if (!counted) {
            // Only uncounted increments arm the shutdown that decrementUseCount triggers at zero.
            stopRequested = true
        }
    }

    // Counted uses occupy the upper 32 bits of useCount, the others the lower bits.
    fun getUseCountWeight(counted: Boolean): Long {
        return if (counted) 0x100000000L else 1
    }

    open fun getNextDelay(): Long {
        // A delay of zero means a task is queued; Long.MAX_VALUE means there is nothing to run.
        return if (taskQueue != null && !taskQueue!!.isEmpty) 0 else Long.Companion.MAX_VALUE
    }

    fun isCountSaturated(): Boolean {
        return useCount >= getUseCountWeight(true)
    }

    fun isTaskQueueEmpty(): Boolean {
        return if (taskQueue == null) {
            true
        } else taskQueue!!.isEmpty
    }

    fun runNextTask(): Boolean {
        if (taskQueue != null) {
            val task = taskQueue!!.remove()
            if (task != null) {
                task.run()
                return true
            }
        }
        return false
    }

    /**
     * Example: increments with true and then false give 0x100000001 with stopRequested set.
     * Decrementing false leaves 0x100000000 and returns. Decrementing true reaches zero and calls
     * shutdown. Going below zero throws.
     */
    fun decrementUseCount(isCounted: Boolean) {
        useCount -= getUseCountWeight(isCounted)
        if (useCount > 0) {
            return
        } else if (useCount != 0L) {
            throw IllegalStateException("Extra decrementUseCount")
        }
        if (stopRequested) {
            shutdown()
        }
    }

    open fun shutdown() {}
}
