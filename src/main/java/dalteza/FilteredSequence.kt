/*
 * Lazily filters another ItemSequence, keeping only the items whose predicate result equals the
 * invert flag. Each iterator pulls from the source only when asked and holds at most one
 * look-ahead item, so hasNext and next can be called in any order without skipping or repeating
 * items.
 */
package dalteza

internal class FilteredSequence<T>(private val sequence: ItemSequence<T>, private val invert: Boolean, private val predicate: Transformer<T, Boolean>) : ItemSequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                // An item is kept when the predicate result matches invert, so with invert false
                // the items the predicate rejects are the ones yielded.
                if (predicate.transform(item) == invert) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                calcNext()
            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            // Going back to the unknown state makes the next hasNext or next call fetch a fresh
            // item instead of returning this one again.
            nextState = -1
            // The cast is needed because nextItem is declared nullable, and T may itself be a
            // nullable type.
            return result as T
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
