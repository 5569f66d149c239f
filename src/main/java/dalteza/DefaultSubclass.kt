/*
 * Declares an open subclass of DefaultBase that adds no members.
 */
package dalteza

open class DefaultSubclass : DefaultBase() {
}
