/*
 * Wraps a cancellation handler for a job so that repeated or concurrent invoke calls run it once,
 * using a shared static updater that atomically moves each instance's _invoked flag from 0 to 1.
 */
package dalteza

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class InvokeOnCancelling(
    job: CoroutineJob,
    @JvmField val handler: (Throwable?) -> Unit
) : JobBoundAdapter<CoroutineJob>(job) {
    @Volatile
    @JvmField
    var _invoked = 0

    // The handler runs at most once
    override fun invoke(exception: Throwable?) {
        if (j.compareAndSet(this, 0, 1)) {
            handler(exception)
        }
    }

    override fun toString(): String {
        return "InvokeOnCancelling[" + ClassNames.classSimpleName(this) + "@" + ClassNames.hexAddress(this) + "]"
    }

    companion object {
        /**
         * newUpdater looks the field up by the name "_invoked" and needs it to be a volatile Int,
         * so renaming or retyping it fails at runtime.
         */
        @JvmField
        val j: AtomicIntegerFieldUpdater<InvokeOnCancelling> =
            AtomicIntegerFieldUpdater.newUpdater(InvokeOnCancelling::class.java, "_invoked")
    }
}
