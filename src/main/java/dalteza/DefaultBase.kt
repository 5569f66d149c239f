package dalteza

/** The open root that DefaultSubclass extends; it has no members of its own. */
open class DefaultBase
