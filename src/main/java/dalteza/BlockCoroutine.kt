package dalteza

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine created inactive; the block is run once, when the coroutine is started.
 */
class BlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
) :
    ErrorLoggingScope(parentContext, false) {

    private var block: (suspend CoroutineScope.() -> Unit)? = block

    override fun onStart() {
        val block = block ?: error("Already started")
        // Clearing the block releases it, and a second onStart then fails above with "Already
        // started".
        this.block = null
        block.startCoroutineCancellable(this, this)
    }
}
