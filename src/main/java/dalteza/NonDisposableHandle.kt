/*
 * A stateless singleton whose refresh does nothing and which matches no exception.
 */
package dalteza

public object NonDisposableHandle : Refreshable, ExceptionMatcher {
    override fun refresh() {}

    override fun matches(exception: Throwable): Boolean = false

    override fun toString(): String = "NonDisposableHandle"
}
