/*
 * Wraps Collections.singleton so Java callers get an immutable one-element set through a static
 * method.
 */
package dalteza

object SetUtils {

    @JvmStatic
    fun <T> singleton(element: T): Set<T> = java.util.Collections.singleton(element)
}
