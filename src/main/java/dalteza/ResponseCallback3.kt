package dalteza

/**
 * Receives the outcome of PWCClient.execute: the responses, or a message.
 */
interface ResponseCallback3<in T> {
    fun onResponse(t: T)
    fun onFailure(ex: String)
}
