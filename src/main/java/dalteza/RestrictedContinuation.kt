package dalteza

/**
 * Base continuation for coroutines with restricted suspension.
 */
abstract class RestrictedContinuation(
    completion: Dispatcher<Any?>?
) : BaseContinuation(completion) {

    /**
     * A null completion is allowed; otherwise its context must be the very EmptyCoroutineContext
     * instance.
     */
    init {
        require(completion == null || completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    /**
     * Restricted suspensions must have an empty context.
     */
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
