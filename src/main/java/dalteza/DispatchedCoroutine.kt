/*
 * Wraps a continuation in the given context, inheriting ResumeContinuation's behaviour but
 * reporting resume mode 3.
 */
package dalteza

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class DispatchedCoroutine<T>(
        context: CoroutineContext,
        uCont: Continuation<T>
) : ResumeContinuation<T>(context, uCont) {
    override val resumeMode: Int get() = 3
}
