/*
 * A continuation base that keeps a CoroutineContext and wraps itself through that context's
 * ContinuationInterceptor. The wrapper is created lazily and cached until released. The
 * one-argument constructor takes its context from the completion's getJob, or null when there is
 * no completion.
 */
package dalteza

internal abstract class ContinuationImpl : BaseContinuation {
    constructor(completion: Dispatcher<Any?>?) : this(completion, completion?.getJob())

    constructor(completion: Dispatcher<Any?>?, context: CoroutineContext?) : super(completion) {
        this.context = context
    }

    /**
     * getJob dereferences this with !!, so it throws when the context was null.
     */
    private val context: CoroutineContext?

    override fun getJob(): CoroutineContext {
        return context!!
    }

    @Transient
    private var cachedContinuation: Dispatcher<Any?>? = null

    // Asks the context's interceptor once and caches the result; falls back to this continuation.
    fun intercepted(): Dispatcher<Any?> {
        var continuation = cachedContinuation
        if (continuation == null) {
            val job = getJob()
            val interceptor = job.get(ContinuationInterceptor)
            continuation = interceptor?.interceptContinuation(this) ?: this
            cachedContinuation = continuation
        }
        return continuation
    }

    /**
     * Hands the cached wrapper back to the interceptor only if it differs from this continuation.
     * Afterwards it stores ReleasedContinuation, which later intercepted calls then return.
     */
    override fun releaseIntercepted() {
        val continuation = cachedContinuation
        if (continuation != null && continuation !== this) {
            getJob().get(ContinuationInterceptor)!!.releaseInterceptedContinuation(continuation)
        }
        cachedContinuation = ReleasedContinuation
    }
}
