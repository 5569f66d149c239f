package dalteza

/**
 * Implementers expose a mutable position and a nullable NodeHeap item.
 */
interface ListCallback {
    var position: Int
    var item: NodeHeap<*>?
}
