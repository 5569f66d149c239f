package dalteza

import java.io.Serializable

/**
 * A success stores the value itself, while a failure stores a Failure wrapper; isSuccess and
 * isFailure only test for that wrapper.
 */
@SinceKotlin("1.3")
@JvmInline
value class Result<out T>
/**
 * Published so the public inline factories can call this internal constructor.
 */
@PublishedApi
internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {
    // discovery

    /**
     * Returns `true` if this instance represents a successful outcome.
     * In this case [isFailure] returns `false`.
     */
    val isSuccess: Boolean get() = value !is Failure

    /**
     * Returns `true` if this instance represents a failed outcome.
     * In this case [isSuccess] returns `false`.
     */
    val isFailure: Boolean get() = value is Failure

    // value & exception retrieval

    /**
     * Returns the encapsulated exception if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    fun exceptionOrNull(): Throwable? = when (value) {
        is Failure -> value.exception
        else -> null
    }



    /**
     * Equality and hash follow the wrapped exception, so two failures holding equal exceptions
     * compare equal.
     */
    internal class Failure(
        @Suppress("MemberVisibilityCanBePrivate")
        @JvmField
        val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }


    companion object {
        // Construction

        /**
         * Creates an instance that encapsulates the given [value] as successful value.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("success")
        inline fun <T> success(value: T): Result<T> =
            Result(value)

        /**
         * Creates an instance that encapsulates the given [exception] as failure.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("failure")
        inline fun <T> failure(exception: Throwable): Result<T> =
            Result(createFailure(exception))


        /**
         * Creates an instance of internal marker [Result.Failure] class.
         */
        @PublishedApi
        @SinceKotlin("1.3")
        @JvmName("createFailure")
        internal fun createFailure(exception: Throwable): Any =
            Result.Failure(exception)
    }
}
