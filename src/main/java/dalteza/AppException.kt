/*
 * Declares an open class with no members of its own, for subclasses to extend.
 */
package dalteza

open class AppException : EmptyBase()
