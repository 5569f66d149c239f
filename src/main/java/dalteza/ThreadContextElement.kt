/*
 * Declares a coroutine context element whose update returns a state value that is later passed
 * back to restore.
 */
package dalteza

import kotlin.coroutines.CoroutineContext

public interface ThreadContextElement<S> : CoroutineContext.Element {
    public fun updateThreadContext(context: CoroutineContext): S

    public fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
