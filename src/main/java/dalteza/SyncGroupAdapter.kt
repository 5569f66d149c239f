package dalteza

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.pwc.model.SyncGroupBO

/**
 * The sync groups on the sync screen's home: each row shows the group's name and its last
 * attempt, in the screen's colours.
 */
class SyncGroupAdapter(
    private val context: Context?,
    private var groups: ArrayList<SyncGroupBO>,
    private val fragment: SyncHomeFragment,
    private val textColor: Int,
    private val accentColor: Int
) : RecyclerView.Adapter<SyncGroupAdapter.GroupHolder>() {

    class GroupHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setGroups(groups: ArrayList<SyncGroupBO>) {
        this.groups = groups
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val text = TextView(parent.context)
        text.setPadding(24, 16, 24, 16)
        return GroupHolder(text)
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups[position]
        holder.text.text = "${group.groupDisplayName ?: group.groupId}\n${group.lastAttempTimestamp ?: ""}"
        holder.text.setTextColor(if (group.lastAttempStatus.equals("F", true)) accentColor else textColor)
    }

    override fun getItemCount(): Int = groups.size
}
