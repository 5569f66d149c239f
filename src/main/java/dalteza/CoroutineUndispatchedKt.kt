/*
 * Runs a suspending block directly on the caller's thread instead of dispatching it. The block's
 * outcome becomes either a direct return value or a completion of the given continuation. A thrown
 * exception is treated as a failed result rather than escaping to the caller.
 */
package dalteza

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

fun <T, R> startUndispatchedOrReturn(receiver: AbstractCoroutine<T>, value: R, block: Function2<R, Continuation<T>, Any?>): Any? {
    receiver.attachParentJob()
    val res = try {
        block(value, receiver)
    } catch (e: Throwable) {
        // Wrapping the exception lets a failure pass through tryResume the same way as a normal
        // value.
        CompletedExceptionally(e)
    }
    // If the block suspended, its result arrives later, so the caller only gets the suspension
    // marker.
    return if (res === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
    else if (receiver.tryResume(res, 4)) {
        val state = receiver.state
        // When tryResume returns true, the final state is read back: a failure is rethrown through
        // recoverStackTrace, and any other state is unwrapped and returned.
        if (state is CompletedExceptionally) throw recoverStackTrace(receiver, state.cause) else state.unwrap()
    } else
        COROUTINE_SUSPENDED
}

@Suppress("UNCHECKED_CAST")
fun <R, T> startCoroutineUndispatched(
    block: Function2<R, Continuation<T>, Any?>,
    value: R,
    completion: Continuation<T>
) {
    probeCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = ThreadContextUtil.updateThreadContext(context, null)
        try {
            block(value, completion)
        } finally {
            // The restore sits in finally so the thread context is reset even when the block
            // throws.
            ThreadContextUtil.restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        completion.resumeWith(kotlin.Result.failure(e))
        return
    }
    // A suspended block resumes completion itself later, so only an immediate value is delivered
    // here.
    if (result !== COROUTINE_SUSPENDED) completion.resumeWith(kotlin.Result.success(result as T))
}
