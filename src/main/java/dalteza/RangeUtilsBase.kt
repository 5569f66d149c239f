package dalteza

/** The open root that RangeUtils extends; it has no members of its own. */
open class RangeUtilsBase
