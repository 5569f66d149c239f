/*
 * Gets and sets a T value on a receiver R, keyed by a SuspendResult property.
 */
package dalteza

internal interface Accessor<R, T> {
    fun get(receiver: R, property: SuspendResult<*>): T

    fun set(receiver: R, property: SuspendResult<*>, value: T)
}
