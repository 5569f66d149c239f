/*
 * Passes an exception to recoverWithContinuation when this coroutine is a ResumeContinuation with
 * a continuation; otherwise returns it unchanged.
 */
package dalteza

internal fun AbstractCoroutine<*>.tryRecover(exception: Throwable): Throwable {
    if (this !is ResumeContinuation) return exception

    val actualContinuation = continuation ?: return exception
    return recoverWithContinuation(exception, actualContinuation)
}
