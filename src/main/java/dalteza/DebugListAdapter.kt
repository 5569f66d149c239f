/*
 * Feeds an expandable list where each group is a form id and its children are the debug strings
 * stored under that id. Groups are read from formIds by position, and children come from the
 * debugData entry for that group's id. Each row is inflated once and then reused through a holder
 * kept in the view's tag.
 */
package dalteza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R

class DebugListAdapter(
    private val context: Context,
    private val formIds: ArrayList<String>,
    private val debugData: HashMap<String, ArrayList<String>>
) :
    BaseExpandableListAdapter() {
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private class GroupViewHolder {
        internal var groupName: TextView? = null
        internal var expandIcon: ImageView? = null
    }

    private class ChildViewHolder {
        internal var childName: TextView? = null
    }

    /**
     * Returns null when the group's id has no entry in debugData; an out-of-range position throws
     * from the list instead.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): String? {
        return debugData[formIds[groupPosition]]?.get(childPosition)
    }

    /**
     * Child ids are unique only within one group, so two groups both use ids 0, 1, 2 and so on.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertedView = convertView
        val holder: ChildViewHolder
        // A fresh row is inflated and its text view looked up once, then cached in the tag so
        // recycled rows skip findViewById.
        if (convertedView == null) {
            convertedView = inflater.inflate(R.layout.child_item_layout, null)
            holder = ChildViewHolder()
            holder.childName = convertedView!!.findViewById<View>(IdResources.txt_childName) as TextView?
            convertedView.setTag(holder)
        } else {
            // Recycled rows must have come from this method, since the tag is cast straight to a
            // child holder.
            holder = convertedView.getTag() as ChildViewHolder
        }
        if (holder.childName != null) {
            holder.childName!!.setText(getChild(groupPosition, childPosition))
        }
        return convertedView
    }

    /**
     * Unlike getChild, this needs every form id to have an entry in debugData; a missing entry
     * throws a NullPointerException.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return debugData[formIds[groupPosition]]!!.size
    }

    override fun getGroupCount(): Int {
        return formIds.size
    }

    override fun getGroup(groupPosition: Int): String {
        return formIds[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var view = convertView
        val holder: GroupViewHolder
        if (view == null) {
            view = inflater!!.inflate(R.layout.group_item_layout, null)
            holder = GroupViewHolder()
            holder.groupName = view!!.findViewById<View>(IdResources.txt_groupName) as TextView?
            holder.expandIcon = view.findViewById<View>(IdResources.iv_expand) as ImageView?
            view.setTag(holder)
        } else {
            holder = view.getTag() as GroupViewHolder
        }

        // The icon is set on every call because a recycled group view may still show the drawable
        // for the other state.
        if (isExpanded) {
            if (holder.expandIcon != null) {
                holder.expandIcon!!.setBackgroundResource(R.drawable.ic_expand_less)
            }
        } else {
            if (holder.expandIcon != null) {
                holder.expandIcon!!.setBackgroundResource(R.drawable.ic_expand_more)
            }
        }

        if (holder.groupName != null) {
            holder.groupName!!.setText(getGroup(groupPosition))
        }
        return view
    }

    /**
     * Ids are plain positions, so they do not follow an item when the lists change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
