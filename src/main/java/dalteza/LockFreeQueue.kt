/*
 * Lock-free queue facade over a chain of LockFreeQueueCore segments, starting with a core of
 * capacity 8. The current core lives in a volatile field that is swapped by CAS through curUpdater
 * whenever an operation finds the core frozen, moving to cur.next() and retrying.
 * removeFirstOrNull decodes the core's packed long state: head in bits 0–29, tail in bits 30–59,
 * and a frozen flag tested by the constant mask.
 */
package dalteza

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

@Suppress("UNCHECKED_CAST")
open class LockFreeQueue<E : Any>(singleConsumer: Boolean) {
    @JvmField
    @Volatile
    var `_cur$internal`: Any = LockFreeQueueCore<E>(8, singleConsumer)

    fun close() {
        while (true) {
            val cur = `_cur$internal` as LockFreeQueueCore<E>
            if (cur.close()) return
            // A failed CAS means another thread already advanced the core, so the loop simply
            // rereads and retries.
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    val size: Int
        get() = (`_cur$internal` as LockFreeQueueCore<E>).size

    fun removeFirstOrNull(): E? {
        while (true) {
            val cur = `_cur$internal` as LockFreeQueueCore<E>
            var result: Any?
            while (true) {
                val state = cur.`_state$internal`
                result = null
                // frozen core: caller has to move on to the next core
                if ((state and 0x1000000000000000L) != 0L) {
                    result = LockFreeQueueCore.REMOVE_FROZEN
                    break
                }
                val head = ((state and 0x3fffffffL) shr 0).toInt()
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                // Equal masked indices mean the core is empty, and null is returned. For example,
                // with mask 7, head 9 and tail 9 both map to slot 1.
                if ((cur.mask and tail) == (cur.mask and head)) {
                    break
                }
                val element = cur.array.get(cur.mask and head)
                // A null slot is reserved but not yet written. Multiple consumers spin on it,
                // while a single consumer returns null, as it does for a Placeholder.
                if (element == null) {
                    if (!cur.singleConsumer) {
                        continue
                    }
                } else if (element !is LockFreeQueueCore.Placeholder) {
                    // The head wraps within its 30-bit field.
                    val newHead = (head + 1) and 0x3fffffff
                    if (!LockFreeQueueCore.stateUpdater.compareAndSet(cur, state, LockFreeQueueCore.updateHead(state, newHead))) {
                        if (!cur.singleConsumer) {
                            continue
                        }
                        // A single consumer whose CAS lost to a state change walks removeSlowPath
                        // across successive cores until it returns null.
                        var slowCore: LockFreeQueueCore<E>? = cur
                        while (slowCore != null) {
                            slowCore = slowCore.removeSlowPath(head, newHead)
                        }
                    } else {
                        // Clears the slot after a successful head move, so the queue no longer
                        // references the removed element.
                        cur.array.set(cur.mask and head, null)
                    }
                    result = element
                }
                break
            }
            if (result !== LockFreeQueueCore.REMOVE_FROZEN) {
                return result as E?
            }
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    fun addLast(element: E): Boolean {
        while (true) {
            val cur = `_cur$internal` as LockFreeQueueCore<E>
            // Result codes: 0 means added, 1 means move to the next core and retry, and 2 means
            // the queue refuses and returns false.
            when (cur.addLast(element)) {
                0 -> return true
                1 -> curUpdater.compareAndSet(this, cur, cur.next())
                2 -> return false
            }
        }
    }

    companion object {
        @JvmField
        val curUpdater: AtomicReferenceFieldUpdater<LockFreeQueue<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue::class.java, Any::class.java, "_cur\$internal")
    }
}
