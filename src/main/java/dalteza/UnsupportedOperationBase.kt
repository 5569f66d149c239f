/*
 * A lock-free list node whose remove always throws UnsupportedOperationException and cannot be
 * overridden.
 */
package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as ElementRef

public open class UnsupportedOperationBase: ElementRef() {
    final override fun remove(): Boolean = throw UnsupportedOperationException()
}
