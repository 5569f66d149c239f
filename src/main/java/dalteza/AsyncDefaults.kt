package dalteza

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object AsyncDefaults {
    @JvmStatic
    val dispatcher: CoroutineDispatcher = Dispatchers.Default

    init {
        // load the other shared executors together with this object
        Dispatchers.Unconfined
        Dispatchers.IO
    }

    /**
     * Not stored: each access reads Dispatchers.Main afresh.
     */
    @JvmStatic
    val mainExecutor: MainCoroutineDispatcher
        get() = Dispatchers.Main
}
