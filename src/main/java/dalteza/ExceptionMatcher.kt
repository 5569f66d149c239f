/*
 * Declares a Throwable match test, in addition to Refreshable's members.
 */
package dalteza

interface ExceptionMatcher : Refreshable {
    fun matches(exception: Throwable): Boolean
}
