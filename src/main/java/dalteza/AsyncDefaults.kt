package dalteza

object AsyncDefaults {
    @JvmStatic
    val dispatcher: Executor2 = DefaultExecutors.create()

    init {
        // load the other shared executors together with this object
        InlineExecutor
        WorkerScheduler.shared.ioExecutor()
    }

    /**
     * Not stored: each access reads MainExecutorLoader.executor afresh.
     */
    @JvmStatic
    val mainExecutor: MainExecutor
        get() = MainExecutorLoader.executor
}
