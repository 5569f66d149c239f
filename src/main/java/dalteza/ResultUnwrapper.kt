/*
 * Converts a Result to its success value, or wraps the failure in CompletedExceptionally.
 */
package dalteza

object ResultUnwrapper {
    @JvmStatic
    operator fun <T> invoke(value: kotlin.Result<T>): Any? {
        if (value.isSuccess) return value.getOrThrow()
        val exception: Throwable? = value.exceptionOrNull()
        return CompletedExceptionally(exception!!)
    }
}
