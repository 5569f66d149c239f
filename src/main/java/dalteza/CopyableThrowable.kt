package dalteza

/**
 * A throwable that can create a copy of itself.
 */
interface CopyableThrowable<T> where T : Throwable, T : CopyableThrowable<T> {
    /**
     * Returns a copy of this throwable, or `null`.
     */
    fun createCopy(): T?
}
