package dalteza

/**
 * The first link of CallServerImpl's chain of request checks: a batch must hold requests. Each
 * link checks one thing, reports a failure to the callback and stops, or hands on to the next.
 */
open class RootValidator {
    private var next: RootValidator? = null

    fun setNext(validator: RootValidator) {
        next = validator
    }

    /** The failure message for these requests, or null when they pass this check. */
    protected open fun check(requests: ArrayList<RequestItem>, isCharging: Boolean): String? =
        if (requests.isEmpty()) "Please pass request objects" else null

    fun validateAll(requests: ArrayList<RequestItem>, callback: ResponseCallback3<ArrayList<Response2>>, isCharging: Boolean): Boolean {
        val failure = check(requests, isCharging)
        if (failure != null) {
            callback.onFailure(failure)
            return false
        }
        return next?.validateAll(requests, callback, isCharging) ?: true
    }
}
