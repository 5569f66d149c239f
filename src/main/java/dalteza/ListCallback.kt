/*
 * Pairs a position with a NodeHeap item of any type argument.
 */
package dalteza

internal interface ListCallback {
    var position: Int
    var item: NodeHeap<*>?
}
