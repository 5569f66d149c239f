/*
 * Declares an open class with no members, which other classes may extend.
 */
package dalteza

open class EmptyMarker2
