/*
 * Defers a coroutine body until start: the deferred is created inactive, and onStart runs block
 * once, clearing it so a second start throws.
 */
package dalteza

// -------------------- lazy --------------------

class LazyCoroutine<T>(
        parentContext: CoroutineContext,
        @JvmField var block: (suspend CoroutineScope.() -> T)?
) : AwaitableDeferred<T>(parentContext, active = false) {
    override fun onStart() {
        val block = block ?: throw IllegalStateException("Already started")
        this.block = null
        block.startCoroutineCancellable(receiver = this, completion = this)
    }
}
