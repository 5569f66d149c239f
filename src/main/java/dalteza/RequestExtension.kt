package dalteza

/** The open root that RangeHelperBase extends; it has no members of its own. */
open class RequestExtension
