package dalteza

/**
 * The key is fixed at construction and cannot change afterwards.
 */
abstract class ContextElement(override val key: Key<*>) : CoroutineElement
