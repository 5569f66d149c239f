/*
 * Defines an unchecked Error subclass that carries a message together with its underlying cause.
 */
package dalteza

class ControlRenderError(message: String, cause: Throwable) : java.lang.Error(message, cause)
