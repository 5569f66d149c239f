/*
 * Declares a coroutine Job that can also suspend and return a value.
 */
package dalteza

import kotlinx.coroutines.Job

internal interface AsyncValueProvider<out T> : Job {
    suspend fun provideValue(): T
}
