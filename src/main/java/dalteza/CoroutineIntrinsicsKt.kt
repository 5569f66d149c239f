/*
 * Inline accessor for the CoroutineState.COROUTINE_SUSPENDED marker value.
 */
package dalteza

@Suppress("NOTHING_TO_INLINE")
inline fun getCoroutineSuspended(): Any =
    CoroutineState.COROUTINE_SUSPENDED
