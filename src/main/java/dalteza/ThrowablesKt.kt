package dalteza

import kotlin.addSuppressed as addSuppressedKt

/**
 * Passes the receiver and the given exception to the library's addSuppressed.
 */
fun Throwable.addSuppressed(exception: Throwable): Unit = this.addSuppressedKt(exception)
