/*
 * Declares an open subclass of DefaultExtension that adds no members of its own.
 */
package dalteza

public open class ContextBase : DefaultExtension()
