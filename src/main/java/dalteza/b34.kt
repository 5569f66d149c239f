/*
 * Declares b34 as an open, bodyless subclass of a34, open for extension.
 */
package dalteza

open class b34: a34()
