/*
 * An open subclass of RequestExtension that adds no members.
 */
package dalteza

open class RangeHelperBase : RequestExtension() {
}
