/*
 * A shared singleton dispatcher whose parallelism comes from a system property, defaulting to the
 * larger of 64 and the processor count; closing it always throws.
 */
package dalteza

public object DefaultDispatcher : SchedulerDispatcher() {
    public val dispatcher: Dispatcher =
        limitedParallelism(
            systemProp("kotlinx.coroutines.io.parallelism", 64.coerceAtLeast(availableProcessors())))
    override fun close(): Unit =
        throw UnsupportedOperationException("DefaultDispatcher cannot be closed")
    override fun toString() = "DefaultDispatcher"
}
