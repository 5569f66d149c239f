/*
 * An EventLoop that parks and unparks threads directly through LockSupport and reads time from
 * System.nanoTime. Every other hook is a no-op or returns its Runnable unchanged, and it never
 * holds any scheduled events.
 */
package dalteza

object DefaultParker : EventLoop {
    override fun parkNanos(blocker: Any, nanos: Long) {
        // LockSupport.parkNanos may return early, for example on a spurious wakeup, so callers
        // must recheck their condition.
        java.util.concurrent.locks.LockSupport.parkNanos(blocker, nanos)
    }

    override fun unpark(thread: Thread) {
        java.util.concurrent.locks.LockSupport.unpark(thread)
    }

    /**
     * nanoTime is meaningful only as a difference between two readings, not as wall-clock time.
     */
    override fun currentTime(): Long = System.nanoTime()
    override fun wrap(block: Runnable): Runnable = block
    override fun shutdown() {}
    override fun onTaskStart() {}
    override fun onTaskEnd() {}
    override fun onIdle() {}
    // It holds no events of its own: nothing to reset, flush, process or schedule.
    override fun reset() {}
    override fun flush() {}
    override fun wrapTask(block: Runnable): Runnable = block
    override fun nextEventTime(): Long = Long.MAX_VALUE
    override fun processEvents() {}
    /**
     * The task is discarded, so nothing passed here ever runs.
     */
    override fun scheduleTask(task: Any, delay: Long) {}
}
