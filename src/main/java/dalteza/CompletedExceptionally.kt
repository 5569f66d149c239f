package dalteza

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Holds the [cause] of a failure together with a flag telling whether it has been handled.
 */
open class CompletedExceptionally(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    /**
     * Int rather than Boolean because AtomicIntegerFieldUpdater only updates volatile int fields.
     */
    @Volatile
    private var _handled = if (handled) 1 else 0 // 0 -- unhandled, 1 -- handled

    fun a(): Boolean = _handled != 0

    /**
     * Marks this instance as handled; returns `true` only for the call that changed the flag.
     */
    fun b(): Boolean =
        b.compareAndSet(this, 0, 1)

    override fun toString(): String = "${ClassNames.classSimpleName(this)}[$cause]"

    /**
     * Renaming _handled breaks this updater at runtime, since it finds the field by name.
     */
    private companion object {
        val b =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled")
    }
}
