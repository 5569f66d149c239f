/*
 * An abstract coroutine interceptor registered under the interceptor key. It wraps every
 * intercepted continuation in a DispatchedContinuation tied to itself. Subclasses must supply
 * dispatch, which runs a Runnable for a given context.
 */
package dalteza

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor as Interceptor

abstract class ContinuationDispatcher : ContextElement(Interceptor.Key), Interceptor {

    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        super.releaseInterceptedContinuation(continuation)
    }

    /**
     * Final, so every subclass yields this same wrapper.
     */
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> {
        return DispatchedContinuation<T>(this, continuation)
    }

    open fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return true
    }

    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    override fun toString(): String {
        return ClassNames.classSimpleName(this) + "@" + ClassNames.hexAddress(this)
    }

}
