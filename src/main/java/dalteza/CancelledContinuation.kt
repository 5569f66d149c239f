/*
 * Marks a Dispatcher continuation as completed by cancellation, substituting a default
 * CancellationException when no cause is given, and adds a resumed flag that can be claimed only
 * once.
 */
package dalteza

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class CancelledContinuation(
    continuation: Dispatcher<*>,
    cause: Throwable?,
    handled: Boolean
) : CompletedExceptionally(
    cause ?: CancellationException("Continuation $continuation was cancelled normally"),
    handled
) {
    @Volatile
    private var _resumed = 0

    /**
     * The compare-and-set from 0 to 1 succeeds once, so only the first caller gets true and every
     * later call gets false.
     */
    fun markResumed(): Boolean {
        return resumedUpdater.compareAndSet(this, 0, 1)
    }

    companion object {
        private val resumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation::class.java, "_resumed")
    }
}
