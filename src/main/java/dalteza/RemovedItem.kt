package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as ElementRef

// ================================================================
//  RemovedItem  —  wraps the reference of a removed element
// ================================================================
class RemovedItem(@JvmField val ref : ElementRef) {
    override fun toString(): String {
        return "Removed[" + ref + "]"
    }
}
