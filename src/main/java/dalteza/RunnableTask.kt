/*
 * Wraps a Runnable as a dispatched task carrying its submission time and context. run executes the
 * block and releases the context even when the block throws.
 */
package dalteza

internal class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: DispatchHost
) : DispatchedTask2(submissionTime, taskContext) {

    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.release()
        }
    }

    override fun toString(): String =
        "Task[" + ClassNames.classSimpleName(block) + '@' + ClassNames.hexAddress(block) + ", " + submissionTime + ", " + taskContext + ']'
}
