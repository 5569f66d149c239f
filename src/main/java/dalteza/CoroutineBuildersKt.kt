/*
 * Defines async, launch and withContext as extensions for starting coroutines. async and launch
 * merge the scope's context with the extra context through ScopeFactory. Each picks a lazy or an
 * eager coroutine object from start.isLazy, starts it with the block and returns it as the handle.
 * withContext adds the new context to the caller's and picks one of three ways to run the block,
 * depending on whether the whole context or only its interceptor is unchanged.
 */
package dalteza

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public fun <T> CoroutineScope.async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): AsyncValueProvider<T> {
    val newContext: CoroutineContext = ScopeFactory.newCoroutineContext(this, context)
    // On a lazy start the LazyCoroutine is also handed the block; an eager coroutine gets only the
    // merged context.
    val coroutine: AwaitableDeferred<T> = if (start.isLazy) LazyCoroutine(newContext, block) else
        AwaitableDeferred(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}

public fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): CoroutineJob {
    val newContext: CoroutineContext = ScopeFactory.newCoroutineContext(this, context)
    val coroutine: AbstractCoroutine<Unit> =
        if (start.isLazy) BlockCoroutine(newContext, block) else
            ErrorLoggingScope(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}

public suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.context
        // Elements of context replace the caller's elements with the same key, and adding
        // EmptyCoroutineContext yields the caller's context itself, which makes the identity check
        // below true.
        val newContext = oldContext + context // compose parents
        newContext.checkCompletion()
        if (newContext === oldContext) {
            // Same context: run the block right here
            val coroutine = SameContextCoroutine(newContext, uCont)
            coroutine.startUndispatchedOrReturn(coroutine, block)
        } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            // Same dispatcher: run undispatched with the new thread context applied
            val coroutine = UndispatchedScopeCoroutine(newContext, uCont)
            // The finally block puts back the state returned here even when the block throws, or
            // suspends and returns early.
            val oldState = applyThreadState(newContext, null)
            try {
                coroutine.startUndispatchedOrReturn(coroutine, block)
            } finally {
                restoreThreadState(newContext, oldState)
            }
        } else {
            // Different dispatcher: dispatch the block and wait for its result
            val coroutine = DispatchingCoroutine(newContext, uCont)
            coroutine.attachToParent()
            block.startCancellable(coroutine, coroutine)
            // Whatever a branch yields becomes the lambda's result: COROUTINE_SUSPENDED suspends
            // the caller, and any other value is returned at once from withContext.
            coroutine.resultOrSuspend()
        }
    }
