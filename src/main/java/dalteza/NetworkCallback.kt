package dalteza

/**
 * Receives a transport's outcome: a response with its request tag, or an error text.
 */
interface NetworkCallback<in R, in T, in E> {
    fun onCompleted(netResponse: R, tag: T)
    fun onIOExceptionOccured(error: E)
}
