/*
 * Gives each thread its own RefCountedTaskQueue, created lazily through EventLoopFactory on the
 * first getEventLoop call.
 */
package dalteza

object EventLoopHolder {
    private val eventLoopLocal: ThreadLocal<RefCountedTaskQueue?> = ThreadLocal()

    fun getEventLoop(): RefCountedTaskQueue {
        var eventLoop = eventLoopLocal.get()
        if (eventLoop == null) {
            eventLoop = EventLoopFactory.createEventLoop()
            eventLoopLocal.set(eventLoop)
        }
        return eventLoop
    }

    fun clearEventLoop() {
        // After clearing, the next getEventLoop on this thread creates a fresh queue.
        eventLoopLocal.set(null)
    }

    fun setEventLoop(eventLoop: RefCountedTaskQueue) {
        eventLoopLocal.set(eventLoop)
    }
}
