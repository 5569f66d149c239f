/*
 * Open class that adds nothing to DefaultThrowable, for subclasses to extend.
 */
package dalteza

open class ResponseBase : DefaultThrowable()
