/*
 * Marker interface with no members, covariant in its result type R.
 */
package dalteza

interface Function<out R>
