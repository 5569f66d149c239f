/*
 * Computes a value once, on first access, and shares it across threads using double-checked
 * locking on a caller-supplied lock or on itself.
 */
package dalteza

import dalteza.InstanceHolder as UninitializedMarker
import java.io.Serializable

internal class SynchronizedLazy<out T>(initializer: () -> T, lock: Any? = null) : kotlin.Lazy<T>,
    Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile
    private var _value: Any? = UninitializedMarker
    private val lock = lock ?: this

    override val value: T
        get() {

            // Fast path: the volatile read returns a stored value without taking the lock.
            val _v1 = _value
            if (_v1 !== UninitializedMarker) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Checked again under the lock, because another thread may have stored the value
                // after the first read.
                val _v2 = _value
                if (_v2 !== UninitializedMarker) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer releases what it captured; it is never called
                    // again.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedMarker

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
