package dalteza

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter of groups and their items (GroupTableSyncAdapter: sync groups and their
 * tables). A tap on a group's row expands or collapses it.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseGroupAdapter<G : GroupViewHolderBase?, T : TableViewHolderBase?>(groups: List<ChildItem<*>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), GroupExpansionListener {

    val expandableList = ExpandableAdapter(groups)
    private val tracker = GroupExpansionTracker(expandableList, this)

    abstract fun onCreateGroupViewHolder(parent: ViewGroup?, groupType: Int): G

    abstract fun onCreateTableViewHolder(parent: ViewGroup?, childType: Int): T

    abstract fun bindGroupView(holder: G, groupPosition: Int, group: ChildItem<*>?)

    abstract fun bindTableView(holder: T, groupPosition: Int, group: ChildItem<*>?, childPosition: Int)

    override fun getItemCount(): Int = expandableList.size

    override fun getItemViewType(position: Int): Int =
        if (expandableList.getItem(position).childIndex < 0) GROUP_TYPE else TABLE_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TABLE_TYPE) return onCreateTableViewHolder(parent, viewType)!!
        val holder = onCreateGroupViewHolder(parent, viewType)!!
        holder.itemView.setOnClickListener { tracker.toggleGroup(holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = expandableList.getItem(position)
        val group = expandableList.groups[item.index]
        if (item.childIndex < 0) {
            bindGroupView(holder as G, item.index, group)
        } else {
            bindTableView(holder as T, item.index, group, item.childIndex)
        }
    }

    override fun onGroupExpanded(position: Int, count: Int) {
        if (count > 0) notifyItemRangeInserted(position, count)
    }

    override fun onGroupCollapsed(position: Int, count: Int) {
        if (count > 0) notifyItemRangeRemoved(position, count)
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    companion object {
        const val GROUP_TYPE = 1
        const val TABLE_TYPE = 2
    }
}

open class GroupViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView)

open class TableViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView)
