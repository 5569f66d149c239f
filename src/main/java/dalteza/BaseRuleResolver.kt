/*
 * Open subclass of BaseResolver that adds no members of its own.
 */
package dalteza

open class BaseRuleResolver : BaseResolver()
