/*
 * Cancellation exception tied to a CoroutineJob whose equality and hash cover message, job and
 * cause, and which captures a stack trace or produces a copy only when ClassNames.DEBUG is true.
 */
package dalteza

import java.util.concurrent.CancellationException

class JobCancellationException(
    message: String,
    cause: Throwable?,
    @JvmField val job: CoroutineJob
) : CancellationException(message), CopyableThrowable<JobCancellationException> {

    init {
        // CancellationException only takes a message, so a non-null cause is attached here through
        // initCause.
        if (cause != null) initCause(cause)
    }

    // stack traces are only captured in debug mode
    override fun fillInStackTrace(): Throwable {
        if (ClassNames.DEBUG) return super.fillInStackTrace()
        return this
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException && other.message == message && other.job == job && other.cause == cause

    override fun hashCode(): Int =
        (message!!.hashCode() * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0)

    override fun toString(): String =
        "${super.toString()}; job=$job"

    override fun createCopy(): JobCancellationException? =
        if (ClassNames.DEBUG) JobCancellationException(message!!, this, job) else null

}
