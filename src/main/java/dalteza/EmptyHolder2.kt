/*
 * An empty open class with no members, available for subclassing.
 */
package dalteza

open class EmptyHolder2
