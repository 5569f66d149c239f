/*
 * Abstract base type that adds no members to ContinuationDispatcher.
 */
package dalteza

abstract class AbstractBaseView : ContinuationDispatcher() {
}
