/*
 * Lets for-loops iterate over the items of T through the operator iterator.
 */
package dalteza

interface ItemSequence<out T> {
    operator fun iterator(): Iterator<T>
}
