/*
 * Declares an abstract callback over nullable Throwables, so subclasses must implement both invoke
 * and handleError.
 */
package dalteza

abstract class ErrorHandler : (Throwable?) -> Unit {

    abstract fun handleError(error: Throwable?)
}
