/*
 * A base node for a job's lock-free list. refresh removes the node from its job, and every node
 * reports ready with no result node.
 */
package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as LinkedNode

abstract class JobNode<out J: CoroutineJob>(
    @JvmField
    val job: J
): LinkedNode(), Refreshable, Resultable, (Throwable?) -> Unit {
    override fun refresh() {
        (job as CoroutineJob).removeNode(this)
    }
    override val isReady: Boolean get() {
        return true
    }

    override val result: ActiveListNode? get() {
        return null
    }
}
