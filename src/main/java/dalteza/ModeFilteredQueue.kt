package dalteza

open class ModeFilteredQueue : LockFreeQueue<DispatchedTask2>(false) {
    /**
     * Removes and returns the first task whose mode matches, or null when none does.
     */
    fun removeFirstWithMode(mode: BlockingMode): DispatchedTask2? {
        while (true) { // lock-free loop on cur
            val cur = this.`_cur$internal` as LockFreeQueueCore<DispatchedTask2>
            val result = cur.removeFirstOrNullIf { it.getEventLoop() == mode }
            // Any other result, including null, is final.
            if (result !== LockFreeQueueCore.REMOVE_FROZEN) return result as DispatchedTask2?
            // the core is frozen: move on to its successor and retry
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }
}
