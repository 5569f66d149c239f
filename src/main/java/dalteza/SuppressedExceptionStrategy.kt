package dalteza

/**
 * Implementation of the ThrowableSuppressor strategy that suppresses exceptions by adding
 * them as suppressed exceptions using the addSuppressed method.
 */
open class SuppressedExceptionStrategy : ThrowableSuppressor() {
    /**
     * cause stays the primary throwable. addSuppressed throws IllegalArgumentException when both
     * arguments are the same instance.
     */
    override fun suppress(cause: Throwable, exception: Throwable) = cause.addSuppressed(exception)
}
