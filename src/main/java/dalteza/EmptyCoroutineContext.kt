/*
 * Holds no elements. get returns null, fold returns initial untouched, plus returns the other
 * context unchanged and minusKey returns this object. The fixed hash code of 0 keeps it stable.
 */
package dalteza

import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext
import java.io.Serializable

public object EmptyCoroutineContext : CoroutineContext, Serializable {
    public override fun <E : Element> get(key: Key<E>): E? = null
    public override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial
    public override fun plus(context: CoroutineContext): CoroutineContext = context
    public override fun minusKey(key: Key<*>): CoroutineContext = this
    public override fun hashCode(): Int = 0
    public override fun toString(): String = "EmptyCoroutineContext"
}
