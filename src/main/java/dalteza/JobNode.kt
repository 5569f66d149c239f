package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as LinkedNode

abstract class JobNode<out J: Job>(
    @JvmField
    val job: J
): LinkedNode(), ChildHandle, Resultable {
    /**
     * Detaches this node from its job. The cast throws unless the job is a CoroutineJob.
     */
    override fun refresh() {
        (job as CoroutineJob).removeNode(this)
    }
    /**
     * Always ready and never has a result.
     */
    override fun isReady(): Boolean {
        return true
    }

    override fun getResult(): ActiveListNode? {
        return null
    }
}
