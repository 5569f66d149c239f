package dalteza

/**
 * Disposes a specified [handle] when this continuation is cancelled.
 */
internal fun CancellableContinuation<*>.disposeOnCancellation(handle: DisposableHandle) =
    invokeOnCancellation(handler = DisposeOnCancel(handle).asHandler)
