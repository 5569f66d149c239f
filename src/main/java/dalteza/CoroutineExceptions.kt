/*
 * Sends a coroutine exception to the context's CoroutineExceptionHandler when one is present, and
 * otherwise to handleUncaughtCoroutineException. If the handler itself throws, both exceptions are
 * merged and sent down the uncaught path.
 */
package dalteza

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

object CoroutineExceptions {

    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        try {
            context[CoroutineExceptionHandler.Key]?.let {
                it.handleException(context, exception)
                return
            }
        } catch (t: Throwable) {
            handleUncaughtCoroutineException(context, combineExceptions(exception, t))
            return
        }
        handleUncaughtCoroutineException(context, exception)
    }

    /**
     * If the handler rethrew the same instance, it passes on unchanged. Otherwise the handler's
     * failure becomes the cause of a new RuntimeException, with the original attached as
     * suppressed.
     */
    @JvmStatic
    fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable =
        if (originalException === thrownException) originalException
        else RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
            addSuppressed(originalException)
        }

}
