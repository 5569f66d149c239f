package dalteza

/**
 * The rows of an expandable list: each group, followed by its items while it is expanded.
 * GroupExpansionTracker flips expandedStates; BaseGroupAdapter maps rows through getItem.
 */
class ExpandableAdapter(@JvmField val groups: List<ChildItem<*>>) {
    @JvmField
    val expandedStates = BooleanArray(groups.size)

    private fun rowCount(index: Int) = if (expandedStates[index]) groups[index].getItemCount() + 1 else 1

    val size: Int get() = groups.indices.sumOf { rowCount(it) }

    /** The group (childIndex -1) or the group's item shown at a row. */
    fun getItem(position: Int): GroupItem {
        var rest = position
        for (index in groups.indices) {
            val count = rowCount(index)
            if (rest < count) return GroupItem(index, rest - 1)
            rest -= count
        }
        throw IndexOutOfBoundsException("No row $position")
    }

    /** The row of the item's group. */
    fun getGroupPosition(item: GroupItem): Int = (0 until item.index).sumOf { rowCount(it) }
}

/** A row of an ExpandableAdapter: the group's index, and the item's index in it (-1: the group). */
class GroupItem(@JvmField val index: Int, @JvmField val childIndex: Int)

/** Told the first row and the number of rows that a group's expansion shows or hides. */
interface GroupExpansionListener {
    fun onGroupExpanded(position: Int, count: Int)

    fun onGroupCollapsed(position: Int, count: Int)
}
