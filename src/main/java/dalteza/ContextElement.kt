/*
 * Base for coroutine context elements that take their key as a constructor argument.
 */
package dalteza

import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.CoroutineContext.Element as CoroutineElement

abstract class ContextElement(override val key: Key<*>) : CoroutineElement
