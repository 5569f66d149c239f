package dalteza

import kotlinx.coroutines.CancellableContinuation

/**
 * Disposes a specified [handle] when this continuation is cancelled.
 */
internal fun CancellableContinuation<*>.disposeOnCancellation(handle: Refreshable) =
    invokeOnCancellation(handler = DisposeOnCancel(handle))
