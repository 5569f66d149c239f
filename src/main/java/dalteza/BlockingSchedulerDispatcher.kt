/*
 * Runs tasks on a TaskScheduler built from the pool sizes, idle keep-alive and name passed in, and
 * sends any task the scheduler rejects to FallbackExecutor so the rejection never reaches the
 * caller. The scheduler is created during initialisation and is also what the executor property
 * returns. limitedParallelism wraps this dispatcher in a BoundedDispatcher marked
 * PROBABLY_BLOCKING.
 */
package dalteza

import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

open class BlockingSchedulerDispatcher(
        private val corePoolSize: Int,
        private val maxPoolSize: Int,
        private val idleWorkerKeepAliveNs: Long,
        private val schedulerName: String
) : ExecutorDispatcher() {

    private var scheduler = createScheduler()

    override val executor: Executor
        get() = scheduler

    fun createScheduler() = TaskScheduler(
            corePoolSize, maxPoolSize,
            idleWorkerKeepAliveNs, schedulerName
    )

    /**
     * Any omitted argument is taken from SchedulerDefaults, and the idle keep-alive always uses
     * the default.
     */
    constructor(
            corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
            maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
            schedulerName: String = "DefaultDispatcher"
    ) : this(corePoolSize, maxPoolSize, SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS, schedulerName)

    override fun dispatch(context: a44, block: Runnable) {
        try {
            scheduler.dispatch(block)
        } catch (e: RejectedExecutionException) {
            FallbackExecutor.instance.dispatch(context, block)
        }
    }

    fun limitedParallelism(parallelism: Int): ContinuationDispatcher {
        // Zero or negative values throw IllegalArgumentException before a wrapper is built.
        require(parallelism > 0) { "Expected positive parallelism level, but have $parallelism" }
        return BoundedDispatcher(this, parallelism, BlockingMode.PROBABLY_BLOCKING)
    }

    fun dispatchTask(block: Runnable, context: DispatchHost, flag: Boolean) {
        try {
            scheduler.dispatch(block, context, flag)
        } catch (e: RejectedExecutionException) {
            // On rejection the block is wrapped with createTask together with its context, so the
            // fallback queue receives a task rather than the bare runnable.
            FallbackExecutor.instance.enqueue(scheduler.createTask(block, context))
        }
    }

}
