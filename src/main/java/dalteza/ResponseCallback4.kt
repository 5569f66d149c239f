package dalteza

/**
 * Receives the outcome of a presenter's data load (loadWithCallback, fetchWithCallback): the
 * event and, on success, the records as a JSON array string. Implementations override what they
 * need.
 */
interface ResponseCallback4<T> {
    fun onStart(t: T) {}
    fun onEnd(t: T) {}
    fun onResult(t: T, result: String) {}
}
