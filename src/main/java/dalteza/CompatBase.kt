/*
 * Declares an open class that adds no members to DefaultSubclass.
 */
package dalteza

open class CompatBase : DefaultSubclass()
