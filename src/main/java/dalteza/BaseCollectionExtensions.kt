package dalteza

/** The open root that CollectionExtensions extends; it has no members of its own. */
open class BaseCollectionExtensions
