/*
 * Declares a singleton object with no members or state.
 */
package dalteza

object SharedMarker
