/*
 * Saves and restores the thread-local values of every ThreadContextElement in a coroutine context.
 * updateThreadContext picks a state shape from countElements and returns it, and
 * restoreThreadContext expects that same value on the same context to choose how to undo the
 * change.
 */
package dalteza

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

// ───────────────────────────────────────────────────────────────────────────────
// CoroutineContext 維持
// ───────────────────────────────────────────────────────────────────────────────

internal fun CoroutineContext.updateThreadContext(oldState: Any?): Any? {
    // A non-null oldState is reused as is, so the context is only folded to count elements when
    // none is passed in.
    val state = oldState ?: countElements()
    if (state == 0) return ZERO

    return when (state) {
        is Int -> {
            // With two or more elements, each old value is pushed into a ValueStack in fold order
            // so restore can hand them back.
            val initial = ValueStack(this, state)
            fold(initial, UPDATE_STATE)
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            (state as ThreadContextElement<Any?>).updateThreadContext(this)
        }
    }
}

internal fun CoroutineContext.restoreThreadContext(oldState: Any?) {
    when {
        oldState === ZERO -> Unit
        oldState is ValueStack -> {
            oldState.reset()
            fold(oldState, RESTORE_STATE)
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val element = fold(null as ThreadContextElement<*>?, FIND_ELEMENT) as ThreadContextElement<Any?>
            element.restoreThreadContext(this, oldState)
        }
    }
}

// ───────────────────────────────────────────────────────────────────────────────
// CoroutineContext の要素を一時保存するための設計
// ───────────────────────────────────────────────────────────────────────────────

private val ZERO = Symbol("ZERO")

private val UPDATE_STATE = { state: ValueStack, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        state.push(element.updateThreadContext(state.context))
    }
    state
}

private val RESTORE_STATE = { state: ValueStack, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        @Suppress("UNCHECKED_CAST")
        (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.pop())
    }
    state
}

private val FIND_ELEMENT = { found: ThreadContextElement<*>?, element: CoroutineContext.Element ->
    found ?: element as? ThreadContextElement<*>
}

private val COUNT_FOLD = { count: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        // Worked count: no elements give 0, one gives the element itself, a second turns it into 2
        // because inCount falls back to 1, a third gives 3.
        val inCount = count as? Int ?: 1
        if (inCount == 0) element else inCount + 1
    } else {
        count
    }
}

internal fun CoroutineContext.countElements(): Any {
    return fold(0, COUNT_FOLD)!!
}
