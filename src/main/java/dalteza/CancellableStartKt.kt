package dalteza

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Implementation of [startCoroutine][Function1.startCoroutine] that is
 * cancellable before the execution is dispatched.
 */
fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellable(Unit)
    } catch (e: Throwable) {
        // Failures while creating or starting the coroutine reach completion instead of being
        // thrown to the caller.
        completion.resumeWith(Result.failure(e))
    }
}
