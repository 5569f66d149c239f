package dalteza

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * One ring of a LockFreeQueue: a power-of-two array, with head (bits 0-29), tail (bits 30-59) and
 * the frozen and closed flags packed in one state word. A full ring is frozen and copied into a
 * ring twice its size (next); addLast answers 0 added, 1 frozen (go on to next), 2 closed.
 */
class LockFreeQueueCore<E : Any>(private val capacity: Int, @JvmField val singleConsumer: Boolean) {
    @JvmField
    val mask = capacity - 1

    @JvmField
    @Volatile
    var `_next$internal`: LockFreeQueueCore<E>? = null

    @JvmField
    @Volatile
    var `_state$internal`: Long = 0L

    @JvmField
    val array = AtomicReferenceArray<Any?>(capacity)

    val size: Int
        get() {
            val state = `_state$internal`
            return (tailOf(state) - headOf(state)) and MAX_CAPACITY_MASK
        }

    fun close(): Boolean {
        while (true) {
            val state = `_state$internal`
            if (state and CLOSED_MASK != 0L) return true
            if (state and FROZEN_MASK != 0L) return false
            if (stateUpdater.compareAndSet(this, state, state or CLOSED_MASK)) return true
        }
    }

    fun addLast(element: E): Int {
        while (true) {
            val state = `_state$internal`
            if (state and (FROZEN_MASK or CLOSED_MASK) != 0L) return if (state and CLOSED_MASK != 0L) 2 else 1
            val head = headOf(state)
            val tail = tailOf(state)
            // full: freeze and go on to a bigger copy
            if (((tail + 2) and mask) == (head and mask)) return 1
            if (!singleConsumer && array.get(tail and mask) != null) {
                // a consumer has not cleared this slot yet
                if (capacity < 1024 || (tail - head) and MAX_CAPACITY_MASK > capacity shr 1) return 1
                continue
            }
            val newTail = (tail + 1) and MAX_CAPACITY_MASK
            if (stateUpdater.compareAndSet(this, state, (state and TAIL_MASK.inv()) or (newTail.toLong() shl 30))) {
                array.set(tail and mask, element)
                // a copy made meanwhile holds a placeholder for this slot: fill it in
                var cur = this
                while (cur.`_state$internal` and FROZEN_MASK != 0L) {
                    cur = cur.next().fillPlaceholder(tail, element) ?: break
                }
                return 0
            }
        }
    }

    /**
     * Removes the head element when predicate accepts it; null when empty or refused,
     * REMOVE_FROZEN when this ring is frozen.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeFirstOrNullIf(predicate: (E) -> Boolean): Any? {
        while (true) {
            val state = `_state$internal`
            if (state and FROZEN_MASK != 0L) return REMOVE_FROZEN
            val head = headOf(state)
            if ((tailOf(state) and mask) == (head and mask)) return null
            val element = array.get(head and mask)
            if (element == null) {
                if (singleConsumer) return null
                continue
            }
            if (element is Placeholder || !predicate(element as E)) return null
            val newHead = (head + 1) and MAX_CAPACITY_MASK
            if (stateUpdater.compareAndSet(this, state, updateHead(state, newHead))) {
                array.set(head and mask, null)
                return element
            }
            if (!singleConsumer) continue
            var cur: LockFreeQueueCore<E>? = this
            while (cur != null) cur = cur.removeSlowPath(head, newHead)
            return element
        }
    }

    private fun fillPlaceholder(index: Int, element: E): LockFreeQueueCore<E>? {
        val old = array.get(index and mask)
        if (old is Placeholder && old.index == index) {
            array.set(index and mask, element)
            return this
        }
        return null
    }

    /**
     * Moves the head after a removal whose state update failed; returns the copy that must
     * take the removal too when this ring was frozen meanwhile, else null.
     */
    fun removeSlowPath(oldHead: Int, newHead: Int): LockFreeQueueCore<E>? {
        while (true) {
            val state = `_state$internal`
            check(headOf(state) == oldHead)
            if (state and FROZEN_MASK != 0L) return next()
            if (stateUpdater.compareAndSet(this, state, updateHead(state, newHead))) {
                array.set(oldHead and mask, null)
                return null
            }
        }
    }

    /** Freezes this ring and returns its copy, making it on first call. */
    fun next(): LockFreeQueueCore<E> {
        var state: Long
        while (true) {
            state = `_state$internal`
            if (state and FROZEN_MASK != 0L || stateUpdater.compareAndSet(this, state, state or FROZEN_MASK)) break
        }
        state = state or FROZEN_MASK
        while (true) {
            `_next$internal`?.let { return it }
            nextUpdater.compareAndSet(this, null, copy(state))
        }
    }

    private fun copy(state: Long): LockFreeQueueCore<E> {
        val next = LockFreeQueueCore<E>(capacity * 2, singleConsumer)
        val tail = tailOf(state)
        var index = headOf(state)
        while (index and mask != tail and mask) {
            next.array.set(index and next.mask, array.get(index and mask) ?: Placeholder(index))
            index++
        }
        next.`_state$internal` = state and FROZEN_MASK.inv()
        return next
    }

    /** Stands in a copied ring for a slot whose element was not written yet. */
    class Placeholder(@JvmField val index: Int)

    companion object {
        private const val HEAD_MASK = 0x3fffffffL
        private const val TAIL_MASK = 0xfffffffc0000000L
        private const val FROZEN_MASK = 0x1000000000000000L
        private const val CLOSED_MASK = 0x2000000000000000L
        private const val MAX_CAPACITY_MASK = 0x3fffffff

        @JvmField
        val REMOVE_FROZEN = Symbol("REMOVE_FROZEN")

        @JvmField
        val stateUpdater: AtomicLongFieldUpdater<LockFreeQueueCore<*>> =
            AtomicLongFieldUpdater.newUpdater(LockFreeQueueCore::class.java, "_state\$internal")

        private val nextUpdater: AtomicReferenceFieldUpdater<LockFreeQueueCore<*>, LockFreeQueueCore<*>?> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueueCore::class.java, LockFreeQueueCore::class.java, "_next\$internal")

        private fun headOf(state: Long): Int = (state and HEAD_MASK).toInt()

        private fun tailOf(state: Long): Int = ((state and TAIL_MASK) shr 30).toInt()

        fun updateHead(state: Long, newHead: Int): Long = (state and HEAD_MASK.inv()) or newHead.toLong()
    }
}
