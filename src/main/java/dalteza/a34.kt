package dalteza

/** The open root that b34 extends; it has no members of its own. */
open class a34
