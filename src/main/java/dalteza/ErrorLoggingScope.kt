/*
 * Coroutine that reports uncaught exceptions through handleCoroutineException and returns true, so
 * each one counts as handled.
 */
package dalteza

public open class ErrorLoggingScope(parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<Unit>(parentContext, active) {

    override fun handleException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}
