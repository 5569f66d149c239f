/*
 * Acts as a list head that always reports itself ready and returns itself as its result; its text
 * form names the state "Active" and lists the job nodes linked after it.
 */
package dalteza

import kotlinx.coroutines.internal.LockFreeLinkedListNode as LinkedNode

class ActiveListNode()  : UnsupportedOperationBase(), Resultable{

    override fun toString(): String {
        return describeState("Active")
    }


    override val isReady: Boolean get() {
        return true
    }

    override val result: ActiveListNode get() {
        return this
    }

    // Walks the circular list back to this head, listing the job nodes found on the way.
    fun describeState(state: String): String {
        val nodeBuffer = StringBuilder()
        nodeBuffer.append("List{")
        nodeBuffer.append(state)
        nodeBuffer.append("}[")
        // Starts one past the head and stops on coming back to it, so the head is never printed
        // and non-job nodes are stepped over; with job nodes A and B after the head the text is
        // List{Active}[A, B].
        var currentCursor = next as LinkedNode
        var firstEntry = true
        while (currentCursor != this) {
            if (currentCursor is JobNode<*>) {
                if (!firstEntry) {
                    nodeBuffer.append(", ")
                } else {
                    firstEntry = false
                }
                nodeBuffer.append(currentCursor)
            }
            currentCursor = currentCursor.nextNode
        }
        nodeBuffer.append("]")
        return nodeBuffer.toString()
    }

}
