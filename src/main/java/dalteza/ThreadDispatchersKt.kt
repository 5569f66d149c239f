package dalteza

/** Creates a single-threaded [ExecutorDispatcher] with a given [name]. */
fun newSingleThreadDispatcher(name: String): ExecutorDispatcher = newThreadDispatcher(1, name)

/** Creates an executor-backed [ExecutorDispatcher] with a given thread pool size and [name]. */
fun newThreadDispatcher(nThreads: Int, name: String): ExecutorDispatcher {
    // A pool needs at least one thread; zero or negative sizes throw IllegalArgumentException.
    require(nThreads >= 1) { "Expected at least one thread, but $nThreads specified" }
    return ThreadDispatcher(nThreads, name)
}
