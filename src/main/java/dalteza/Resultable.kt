/*
 * Exposes whether a result is ready, and the result itself, which may be null.
 */
package dalteza

interface Resultable {
    val isReady: Boolean
    val result: ActiveListNode?
}
