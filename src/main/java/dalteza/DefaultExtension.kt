package dalteza

/** The open root that ContextBase extends; it has no members of its own. */
open class DefaultExtension
