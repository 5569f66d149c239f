/*
 * Sends coroutine blocks to the inherited executor. When the executor rejects a task, the block
 * goes to DefaultExecutor instead. Equality and hashing use the executor's identity, so two
 * instances sharing one executor compare equal. close shuts the executor down only when it is an
 * ExecutorService.
 */
package dalteza

import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

abstract class ExecutorDispatcher2 : ExecutorDispatcher(){

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            executor.execute(wrapper.wrap(block))
        } catch (e: RejectedExecutionException) {
            // the executor refused the task, so run it on the default executor instead
            wrapper.trackRejection()
            // The fallback enqueues the original block, not the wrapped one passed to the
            // executor.
            DefaultExecutor.enqueue(block)
        }
    }

    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }

    override fun equals(other: Any?): Boolean = other is ExecutorDispatcher2 && other.executor === executor

    override fun hashCode(): Int = System.identityHashCode(executor)

    fun cleanUpExecutor() {
        ExecutorCompat.trySetRemoveOnCancelPolicy(executor)
    }

    override fun toString(): String {
        return executor.toString()
    }

}
