/*
 * Exposes BaseCollectionExtensions through an open subclass that adds no members.
 */
package dalteza

open class CollectionExtensions : BaseCollectionExtensions() {
}
