package dalteza

/**
 * Inside this package, calls to lazy resolve here rather than to the standard one.
 */
public fun <T> lazy(initializer: () -> T): f24<T> = l24(initializer)
