package dalteza

/** The open root that BaseRuleResolver extends; it has no members of its own. */
open class BaseResolver
