/*
 * Keeps comparable nodes in an array-backed binary min-heap. Every node records its owning heap in
 * item and its slot in position, so a node can be removed from the middle in logarithmic time.
 * Each swap rewrites both nodes' positions, which keeps that index valid during sifting. Only
 * peekSafe, poll and remove are synchronized; add, peek and the sift helpers take no lock.
 */
package dalteza

/** Binary min-heap whose nodes keep track of their owning heap and their index in it. */
internal class NodeHeap<T> where T : ListCallback, T : Comparable<T> {

    @JvmField
    @PublishedApi
    internal var nodes: Array<T?>? = null

    @JvmField
    @PublishedApi
    @Volatile
    internal var size = 0

    fun peek(): T? {
        val nodes = this.nodes
        return nodes?.get(0)
    }

    fun isEmpty(): Boolean = size == 0

    @Synchronized
    fun peekSafe(): T? = peek()

    /**
     * Allocates four slots on first use and doubles the array when it is full: a heap of 4 grows
     * to 8 and keeps the existing nodes.
     */
    fun ensureCapacity(): Array<T?> {
        val nodes = this.nodes ?: (arrayOfNulls<ListCallback>(INITIAL_CAPACITY) as Array<T?>).also {
            this.nodes = it
        }

        if (size >= nodes.size) {
            @Suppress("UNCHECKED_CAST")
            return nodes.copyOf(size * 2)
                .also { this.nodes = it }
        }
        return nodes
    }

    @Synchronized
    fun poll(): T? {
        if (size <= 0) return null
        return removeAt(0)
    }

    fun removeAt(i: Int): T {
        check(size > 0)
        val nodes = nodes!!
        size--
        if (i < size) {
            // move the last node into the freed slot
            swap(i, size)
            // The last node moved into the freed slot may be smaller than its new parent, in which
            // case it moves up, otherwise down. Removing slot 1 of five nodes: size becomes 4,
            // slots 1 and 4 swap, and the node now at slot 1 is compared with slot 0.
            val parentIndex = (i - 1) / 2
            if (i > 0 && nodes[i]!! < nodes[parentIndex]!!) {
                swap(i, parentIndex)
                siftUp(parentIndex)
            } else {
                siftDown(i)
            }
        }
        // After the swap, the removed node sits in the old last slot; clearing item and position
        // lets it be added again.
        val npe = nodes[size]!!
        check(npe.item === this)
        npe.item = null
        npe.position = -1
        nodes[size] = null
        return npe
    }

    @Synchronized
    fun remove(node: T): Boolean {
        val heap = node.item
        if (heap == null) {
            return false
        } else {
            val i = node.position
            check(i >= 0)
            removeAt(i)
        }
        return true
    }

    fun siftUp(index: Int) {
        var childIndex = index
        val node = nodes!!
        while (childIndex > 0) {
            val parent = (childIndex - 1) / 2
            if (node[parent]!! > node[childIndex]!!) {
                swap(childIndex, parent)
                childIndex = parent
            } else {
                return
            }
        }
    }

    fun siftDown(index: Int) {
        val node = nodes!!
        var i = index
        var sonIndex = i * 2 + 1
        while (sonIndex < size) {
            if (sonIndex + 1 < size && node[sonIndex + 1]!! < node[sonIndex]!!) sonIndex++
            if (node[i]!! > node[sonIndex]!!) {
                swap(i, sonIndex)
                i = sonIndex
            } else {
                return
            }
            sonIndex = i * 2 + 1
        }
    }

    fun add(node: T) {
        // A node can belong to only one heap at a time.
        check(node.item == null)
        node.item = this
        val nodes = ensureCapacity()
        val pos = size++
        nodes[pos] = node
        node.position = pos
        siftUp(pos)
    }

    @PublishedApi
    internal fun swap(i: Int, j: Int) {
        val nodes = nodes!!
        val tmp = nodes[j]!!
        val iNode = nodes[i]!!
        nodes[i] = tmp
        nodes[j] = iNode
        tmp.position = i
        iNode.position = j
    }

    companion object {
        const val INITIAL_CAPACITY = 4
    }
}
