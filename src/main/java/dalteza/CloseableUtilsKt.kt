/*
 * Closes a nullable resource; if a throwable is already pending, any failure from close is added
 * to it as suppressed instead of being thrown.
 */
package dalteza

import java.io.Closeable

fun Closeable?.closeWithSuppression(e: Throwable?) {
    // A null receiver is a no-op, so callers can pass resources that were never opened.
    if (this == null) return;

    // With nothing pending, an exception from close propagates to the caller.
    if (e == null) {
        close()
        return
    }

    try {
        close()
    } catch (ck: Throwable) {
        e.addSuppressed(ck)
    }
}
