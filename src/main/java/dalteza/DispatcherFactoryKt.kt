/*
 * Builds the main coroutine dispatcher from the given factories; if creation throws anything, it
 * returns a MissingMainCoroutineDispatcher holding the cause and this factory's error hint
 * instead.
 */
package dalteza

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory

@InternalCoroutinesApi
fun MainDispatcherFactory.tryCreateDispatcher(factories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
    try {
        createDispatcher(factories)
    } catch (cause: Throwable) {
        MissingMainCoroutineDispatcher(cause, hintOnError())
    }
