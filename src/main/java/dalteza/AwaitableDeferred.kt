/*
 * A coroutine that exposes its completion result through provideValue, which suspends on the
 * internal await.
 */
package dalteza

open class AwaitableDeferred(
    parentContext: CoroutineContext,
    active: Boolean
) : AbstractCoroutine<Any?>(parentContext, active), AsyncValueProvider<Any?> {
    override suspend fun provideValue(): Any? = awaitInternal()
}
