/*
 * Declares an open subclass of BaseRuleResolver with no members, for extension.
 */
package dalteza

open class PwcRequestExtension : BaseRuleResolver() {
}
