/*
 * Shared marker constants, plus helpers that wrap any Resultable in a ControlStateHolder and
 * unwrap it again.
 */
package dalteza

internal object SealedValues {
    val SEALED = Symbol("SEALED")
    val SEALED_FALSE = EmptyState(false)
    val SEALED_TRUE = EmptyState(true)

    fun getSealed() = SEALED

    fun getSealedFalse() = SEALED_FALSE

    fun getSealedTrue() = SEALED_TRUE

    fun wrapIfNeeded(value: Any?): Any? = if (value is Resultable) ControlStateHolder(value) else value

    fun unwrap(value: Any?): Any? {
        // A value that is not a holder is returned as is; a holder whose state is null returns the
        // holder itself because of ?:.
        return (value as? ControlStateHolder)?.state ?: value
    }

    fun wrapChecked(value: Any?): Any? {
        return wrapIfNeeded(value)
    }
}
