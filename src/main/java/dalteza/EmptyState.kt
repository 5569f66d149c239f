/*
 * Resultable with no result whose readiness is just the flag given at construction.
 */
package dalteza

class EmptyState(@JvmField val isActive: Boolean): Resultable{
    override val isReady: Boolean
        get() = isActive
    override val result: ActiveListNode?
        get() = null

    override fun toString(): String = "Empty{${if (isReady) "Active" else "New"}}"
}
