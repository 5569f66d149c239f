/*
 * An abstract linked-list node that also serves as a throwable callback.
 */
package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as NullParseElement

abstract class ThrowableCallback : NullParseElement(), Function1<Throwable?, Unit> {
     abstract fun onError(t: Throwable?)
}
