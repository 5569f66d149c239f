package dalteza

import java.lang.reflect.Method

/**
 * Platform helpers: adds suppressed exceptions via reflection and supplies a default random source.
 */
open class ThrowableSuppressor{
    open fun suppress(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): RandomSource = PlatformRandom()

    /**
     * Looked up once. The value is null when the runtime's Throwable has no addSuppressed, and
     * then suppress does nothing.
     */
    object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method? = java.lang.Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.single() == java.lang.Throwable::class.java
        }
    }
}
