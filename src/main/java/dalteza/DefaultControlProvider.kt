package dalteza

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

// Scope with an empty context: no job or dispatcher of its own.
object DefaultControlProvider : CoroutineScope {

    /**
     * Coroutines launched here run on Dispatchers.Default and have no parent job that could cancel
     * them.
     */
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
