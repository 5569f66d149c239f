/*
 * Declares an open subclass of CompatBase that adds no members of its own.
 */
package dalteza

public open class ViewBase : CompatBase()
