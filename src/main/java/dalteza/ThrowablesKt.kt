package dalteza

/**
 * Passes the receiver and the given exception to r44.a.a.
 */
fun Throwable.addSuppressed(exception: Throwable): Unit = r44.a.a(this, exception)
