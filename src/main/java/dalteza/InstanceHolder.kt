/*
 * Declares an empty singleton object with no members or state.
 */
package dalteza

object InstanceHolder
