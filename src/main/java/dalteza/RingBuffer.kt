/*
 * A first-in, first-out queue stored in a circular array whose size is always a power of two, so
 * indices wrap with a bitmask. add writes at tail, poll reads at head, and the array doubles as
 * soon as it fills.
 */
package dalteza

open class RingBuffer<T : Any> {
    var elements = arrayOfNulls<Any>(16)
    var head = 0
    var tail = 0

    fun add(value : T){
        elements[tail] = value
        // Infix and binds looser than minus, so this is (tail + 1) and (size - 1); with size 16,
        // tail 15 becomes 16 and 15 = 0.
        tail = (tail + 1) and elements.size - 1
        // An add that makes tail meet head means the array is full; growing at once keeps head ==
        // tail meaning empty.
        if(tail == head){
            grow()
        }
    }

    fun isEmpty(): Boolean {
        return head == tail
    }

    /**
     * Returns null when empty; the cast to T is unchecked.
     */
    fun poll(): T? {
        if(head == tail){
            return null
        }else{
            val value = elements[head]
            // Clearing the slot drops the queue's reference to the polled value.
            elements[head] = null
            head = (head + 1) and elements.size - 1
            return value as T
        }
    }

    /**
     * Unrolls the ring into a doubled array: with size 16 and head 5, slots 5..15 go to 0..10 and
     * slots 0..4 go to 11..15, then head becomes 0 and tail becomes 16.
     */
    fun grow() {
        val elements = elements
        val pivot = elements.size
        val newElements = arrayOfNulls<Any>(pivot shl 1)
        val size: Int = elements.size - head
        ArrayUtils.copyArray(elements, head, newElements, 0, size)
        // this.elements still points to the old array here, the same one as the local elements.
        ArrayUtils.copyArray(this.elements, 0, newElements, size, head)
        this.elements = newElements
        head = 0
        tail = pivot
    }
}
