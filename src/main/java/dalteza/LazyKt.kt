/*
 * Returns a SynchronizedLazy over the initializer; a call to lazy inside package dalteza resolves
 * here instead of kotlin.lazy.
 */
package dalteza

public fun <T> lazy(initializer: () -> T): kotlin.Lazy<T> = SynchronizedLazy(initializer)
