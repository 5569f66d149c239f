package dalteza

/**
 * Starts coroutine with receiver type [R] and result type [T].
 */
fun <R, T> startCoroutine(
    receiver: Function2<R, Dispatcher<T>, Any?>,
    value: R,
    completion : Dispatcher<T>
) {
    // Intercepted before the first submit, so even the first step goes through the interceptor.
    CoroutineBuilder.intercepted(CoroutineBuilder.createUnintercepted(receiver, value, completion)).submit(
        UnitObject)
}
