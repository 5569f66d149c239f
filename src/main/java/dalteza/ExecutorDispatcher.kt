package dalteza

import java.io.Closeable
import java.util.concurrent.Executor

/**
 * Callers close it through Closeable once no more work is dispatched.
 */
abstract class ExecutorDispatcher : ContinuationDispatcher(), Closeable {
    /**
     * The [Executor] that backs this dispatcher.
     */
    abstract val executor: Executor
}
