/*
 * Shows sync groups as RecyclerView rows, each with the group name and the last attempt time, and
 * lets the user sync one group by tapping its refresh icon. onCreateViewHolder inflates the row
 * layout, the holder caches its three views, and onBindViewHolder fills them and attaches the tap
 * handler. A tap increments the host activity's sync counter, disables the icon and starts a sync
 * of that one group. Both success and error re-enable the icon, show a snackbar and decrement the
 * counter, and success also asks the fragment to reload. The context must be a SyncActicity,
 * because every tap casts it to that type.
 */
package dalteza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.sync.syncUI.SyncActicity
import java.text.SimpleDateFormat

class InboundAdapter(val context: Context, var groups: ArrayList<SyncGroupBO>, val fragment: SyncHomeFragment,
                     val nameColor:Int,
                     val timeColor:Int
                     ) : RecyclerView.Adapter<InboundAdapter.GroupViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Timestamps must be day-month-year followed by 24-hour time. A string in any other shape
     * throws inside onBindViewHolder, and the row then shows an empty time.
     */
    val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
    inner class GroupViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val rootView = item
        val groupNameView = item.findViewById<TextView>(R.Id.txtgroupName)
        val lastSyncView = rootView.findViewById<TextView>(R.Id.valLastdataSyncTime)
        val refreshImage = rootView.findViewById<ImageView>(R.Id.imgRefresh)
    }

    override fun getItemCount(): Int {
       return  groups.size
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups.get(position)
        holder.groupNameView.text = group.groupDisplayName
        holder.groupNameView.setTextColor(nameColor);
        try {
            // A null timestamp leaves the label empty, and an empty string gives an empty label
            // without being parsed.
            var attempLabel: String? = ""
            if (group.lastAttempTimestamp != null) {
                attempLabel = if(group.lastAttempTimestamp!!.length > 0) {
                    val date = simpleDateFormat.parse(group.lastAttempTimestamp)
                    StringUtil.formatTimestamp(date.getTime())
                } else {
                    ""
                }
                // The label is typed String?, so a null result from formatTimestamp is turned into
                // an empty string before it is shown.
                if (attempLabel == null) {
                    attempLabel = ""
                }
            }
            holder.lastSyncView.text = attempLabel

        } catch (e: Exception) {
            holder.lastSyncView.text = ""
            e.printStackTrace()
        }
          // The colour is set outside the try, so it is applied even when parsing failed.
          holder.lastSyncView.setTextColor(timeColor);

        holder.refreshImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val  acticity: SyncActicity= context as SyncActicity
                // The counter goes up before the sync starts and comes down in both onSuccess and
                // onError, so it counts syncs still running.
                acticity.setSyncCounter(acticity.getSyncCounter2() + 1)
                // The icon stays disabled until a callback arrives, so the same group cannot be
                // started twice from this row.
                v.isEnabled = false

                // The groupId!! throws if the group has no id, before any sync starts. By then the
                // counter has already been incremented.
                SyncRunner(this@InboundAdapter.context).syncGroups(arrayListOf(group.groupId!!), true, object : SyncCallback{
                    override fun onSuccess() {
                        try {
                            v.isEnabled = true

                                (context as SyncActicity).showSnackbar(
                                    "Synced completed")
                            val  acticity: SyncActicity= context as SyncActicity
                            acticity.setSyncCounter(acticity.getSyncCounter2() -1)
                            // Only a successful sync reloads the screen. On error the list keeps
                            // its old values.
                            fragment.loadScreenInfo()
                        } catch (e: Exception) {
                            Logger2.log("SyncHomeAdapter",  e.message)
                        }
                    }

                    override fun onProgress(message: String?) {
                    }

                    override fun onError(error: String) {
                        try {
                            v.isEnabled = true
                            (context as SyncActicity).showSnackbar(error)
                            val  acticity: SyncActicity= context as SyncActicity
                            acticity.setSyncCounter(acticity.getSyncCounter2() -1)
                        } catch (e: Exception) {
                            Logger2.log("SyncHomeAdapter",e.message)

                        }
                    }
                })
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val rootView = inflater.inflate(R.Layout2.item_rcl_inbound_sync, parent, false)
        return GroupViewHolder(rootView)
    }

}
