/*
 * Tracks which groups of an ExpandableAdapter are open by writing the adapter's expandedStates
 * array, indexed by a group item's index. Expanding or collapsing sets the flag first. Then, if a
 * listener is set, it reports the adapter's group position plus one and the group's item count, so
 * the listener already sees the changed state.
 */
package dalteza;

public class GroupExpansionTracker {

    public ExpandableAdapter adapter;
    public GroupExpansionListener listener;

    public GroupExpansionTracker(ExpandableAdapter adapter, GroupExpansionListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * @param item the item of the group to collapse
     */
    public final void collapseGroup(GroupItem item) {
        adapter.expandedStates[item.index] = false;
        if (listener != null) {
            listener.onGroupCollapsed(
                adapter.getGroupPosition(item) + 1,
                adapter.groups.get(item.index).getItemCount());
        }
    }

    /**
     * Returns the state before the toggle: true means the group was open and is now collapsed.
     */
    public boolean toggleGroup(int index) {
        GroupItem groupItem = adapter.getItem(index);
        boolean expanded = adapter.expandedStates[groupItem.index];

        if (expanded) {
            collapseGroup(groupItem);
        } else {
            expandGroup(groupItem);
        }

        return expanded;
    }

    public boolean isExpanded(ChildItem item) {
        int groupIndex = adapter.groups.indexOf(item);
        return adapter.expandedStates[groupIndex];
    }

    /**
     * @param item the item of the group to expand
     */
    public final void expandGroup(GroupItem item) {
        adapter.expandedStates[item.index] = true;
        if (listener != null) {
            listener.onGroupExpanded(
                adapter.getGroupPosition(item) + 1,
                adapter.groups.get(item.index).getItemCount());
        }
    }
}
