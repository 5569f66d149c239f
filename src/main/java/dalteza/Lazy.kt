/*
 * Declares a covariant contract that yields a non-null T on request.
 */
package dalteza

interface Lazy<out T : Any> {
    fun getValue() : T
}
