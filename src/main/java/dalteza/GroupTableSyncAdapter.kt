/*
 * Shows sync groups and their tables as a two-level list with unsynced and error counts, and
 * starts syncs from each row's refresh button. Group rows bind a SyncGroupBO, and table rows bind
 * the SyncTableBO at the child position in that group's tables. A refresh click raises the host
 * activity's syncCounter and runs SyncRunner; the sync callback lowers the counter on success or
 * error. A refresh callback recounts the group in the background through updateGroupData, then
 * redraws the list on the main thread. Every click path needs the context to be a SyncActicity.
 */
package dalteza

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO
import com.dalnelix.pwc.sync.syncUI.SyncActicity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import dalteza.SyncDatabase as DataBaseManager

/**
 * textColor is applied to the name text and backgroundColor to both count badges of every bound
 * row; callback receives table-row clicks and may be null, in which case those clicks do nothing.
 */
class GroupTableSyncAdapter(
    val mContext: Context,
    mGroups: MutableList<SyncGroupBO>,
    private val callback: SyncListener?,
    private val textColor: Int,
    private val backgroundColor: Int
) :
    BaseGroupAdapter<GroupTableSyncAdapter.GroupHolder?, GroupTableSyncAdapter.TableHolder?>(mGroups) {

     /**
      * Created once from mContext and reused for every row inflated by the two onCreate methods.
      */
     val inflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Recounts every table in the group off the main thread, stores the per-table counts on each
     * SyncTableBO and the sums on the group, then redraws the list. The caller returns at once,
     * and the new counts appear only after the posted notifyDataChanged runs.
     */
    fun updateGroupData(group: SyncGroupBO) {
        try {
            GlobalScope.launch {
                var unSyncedReocrd = 0
                var errorRecord = 0
                // Without a database, every count stays 0 through the elvis defaults.
                var db: DataBaseManager? = AppContainer.getInstance(mContext).getDatabase()
                val processList = ArrayList<SyncTableBO>()
                var processNameList: ArrayList<String>? = null
                val tables: ArrayList<SyncTableBO>? = group.getTables()
                if (tables != null) {
                    for (table in tables) {
                        // For each table, the number that deleteWhere returns for this clause is
                        // taken as its unsynced count: status N, W, empty or null.
                        val whereClause = "REC_SYNC_STATUS in ('N','W','') or REC_SYNC_STATUS is null"
                        val unsyncedNo = db?.deleteWhere(table.getTablename(), whereClause) ?: 0
                        // Status E is counted separately as errors, so a row falls into at most
                        // one of the two sums.
                        val whereClauseError = "REC_SYNC_STATUS = 'E'"
                        val errorNo = db?.deleteWhere(table.getTablename(), whereClauseError) ?: 0
                        unSyncedReocrd += unsyncedNo
                        table.setUnSyncedRecordCount(unsyncedNo)
                        errorRecord += errorNo
                        table.setErrorRecordCount(errorNo)
                        // Only tables with a process name are collected, and only their names fill
                        // processNameList.
                        val count = unsyncedNo + errorNo
                        if (count >= 0) {
                            if (table.getProcessName() != null) {
                                processList.add(table)
                            }
                        }
                    }
                    processNameList = ArrayList(processList.size)
                    for (p in processList) {
                        processNameList.add(p.getProcessName()!!)
                    }
                }
                // The group's totals are replaced only when at least one table has a process name;
                // otherwise the group keeps its earlier totals even though its tables were updated
                // above. Example: tables with 2/1 and 3/0 unsynced/error counts give group totals
                // of 5 and 1.
                if (processNameList != null && processNameList.isNotEmpty()) {
                    group.setUnSyncedRecordCount(unSyncedReocrd)
                    group.setErrorRecordCount(errorRecord)
                }

                // Refresh the list on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    notifyDataChanged()
                }
            }
        } catch (e: Exception) {
            Logger2.e("grouplistAdapter", e.message, e)
        }
    }

    /**
     * Fills a group row; an item that is not a SyncGroupBO leaves the holder untouched, so the row
     * keeps whatever it showed before.
     */
    override fun bindGroupView(
        holder: GroupHolder?,
        groupPosition: Int,
        group: ChildItem<*>?
    ) {
        if (group is SyncGroupBO) {
            val item: SyncGroupBO = group
            holder?.groupName?.text = item.getGroupDisplayName()
            holder?.unsyncedCount?.text = item.getUnSyncedRecordCount().toString()
            holder?.errorCount?.text = item.getErrorRecordCount().toString()
            // Both count views must have a GradientDrawable background, or the casts below throw.
            holder?.groupName?.setTextColor(textColor)
            (holder?.errorCount?.background as GradientDrawable).setColor(backgroundColor)
            (holder?.unsyncedCount?.background as GradientDrawable).setColor(backgroundColor)
            // A new listener is bound on each bind, so the button always syncs the group that this
            // recycled row now shows.
            holder?.refreshButton?.setOnClickListener(GroupClickListener(this, group))
        }
    }

    /**
     * Fills a table row from the group's tables at childPosition, which must lie inside that list;
     * a null tables list makes item null, and the counts then read as the text null.
     */
    override fun bindTableView(
        holder: TableHolder?,
        groupPosition: Int,
        group: ChildItem<*>?,
        childPosition: Int
    ) {
        if (group is SyncGroupBO) {
            val item = group.getTables()?.get(childPosition)
            holder?.tableName?.text = item?.getTablename()?.toUpperCase()
            holder?.unsyncedCount?.text = item?.getUnSyncedRecordCount().toString() + ""
            holder?.errorCount?.text = item?.getErrorRecordCount().toString() + ""
            // The error count gets a listener that does nothing, which consumes its taps instead
            // of passing them on to the row's own listener.
            holder?.errorCount?.setOnClickListener(NoOpClickListener)
            holder?.tableName?.setTextColor(textColor)
            (holder?.errorCount?.background as GradientDrawable).setColor(backgroundColor)
            (holder?.unsyncedCount?.background as GradientDrawable).setColor(backgroundColor)
            // The listener keeps the group, so a refresh after a table sync recounts the whole
            // group.
            holder?.refreshButton?.setOnClickListener(TableClickListener(this, item, group))
            // a table's row opens its errors (SyncErrorFragment) through the host
            if (item != null) holder?.itemView?.setOnClickListener { callback?.onCountClicked(1, item, textColor, backgroundColor) }
        }
    }

    override fun onCreateTableViewHolder(parent: ViewGroup?, childType: Int): TableHolder {
        val tableView = inflater.inflate(R.Layout2.item_table_unsync_error, parent, false)
        return TableHolder(tableView)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, groupType: Int): GroupHolder {
        val groupView = inflater.inflate(R.Layout2.item_group_error_unsyced_records, parent, false)
        return GroupHolder(groupView)
    }

    /**
     * Looks up the four views once per inflated row, so binding needs no further findViewById
     * calls.
     */
    inner class GroupHolder(item: View) : GroupViewHolderBase(item) {
        val groupName: TextView
        val unsyncedCount: TextView
        val errorCount: TextView
        val refreshButton: ImageView

        init {
            groupName = item.findViewById(R.Id.txtgroupName)
            unsyncedCount = item.findViewById(R.Id.txtUnsynceRecordCount)
            errorCount = item.findViewById(R.Id.txtErrorCount)
            refreshButton = item.findViewById(R.Id.imgRefresh)
        }
    }

    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Do nothing
        }
    }

    /**
     * Syncs a whole group by its id. The counter is raised here and lowered by GroupSyncCallback
     * on success or error, so each click adds one pending sync until one of those arrives.
     */
    class GroupClickListener(
        private val adapter: GroupTableSyncAdapter,
        private val group: ChildItem<*>,
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val activity = adapter.mContext as SyncActicity
            activity.syncCounter = activity.syncCounter + 1
            val runner = SyncRunner(adapter.mContext)
            val processes =
                ArrayList<String>()
            // The group must be a SyncGroupBO with a non-null id, or the cast or the !! throws on
            // the click.
            processes.add((group as SyncGroupBO).getGroupId()!!)
            runner.syncGroups(processes, true, GroupSyncCallback(this))
        }

        /**
         * onRefresh only reloads the counts and leaves syncCounter unchanged.
         */
        class GroupSyncCallback(private val listener: GroupClickListener) :
            SyncCallback {
            override fun onSuccess() {
                try {
                    (listener.adapter.mContext as SyncActicity).showSnackbar("Synced completed")
                    val activity = listener.adapter.mContext as SyncActicity
                    activity.syncCounter = activity.syncCounter - 1
                } catch (e: Exception) {
                    Logger2.e("grouplistAdapter", e.message)
                }
            }

            override fun onRefresh(msg: String?) {
                listener.adapter.updateGroupData(listener.group as SyncGroupBO)
            }

            override fun onError(error: String) {
                (listener.adapter.mContext as SyncActicity).showSnackbar(error)
                val activity = listener.adapter.mContext as SyncActicity
                activity.syncCounter = activity.syncCounter - 1
            }
        }
    }

    /**
     * Reads the same view ids as GroupHolder, so the table layout must also define txtgroupName,
     * txtUnsynceRecordCount, txtErrorCount and imgRefresh.
     */
    inner class TableHolder(item: View) : TableViewHolderBase(item) {
        val tableName: TextView
        val unsyncedCount: TextView
        val errorCount: TextView
        val refreshButton: ImageView

        init {
            tableName = item.findViewById(R.Id.txtgroupName)
            unsyncedCount = item.findViewById(R.Id.txtUnsynceRecordCount)
            errorCount = item.findViewById(R.Id.txtErrorCount)
            refreshButton = item.findViewById(R.Id.imgRefresh)
        }
    }

    /**
     * Syncs the single process named by the table; a null table or process name makes the click do
     * nothing and leaves syncCounter unchanged.
     */
    class TableClickListener(
        private val adapter: GroupTableSyncAdapter,
        private val table: SyncTableBO?,
        private val group: ChildItem<*>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (table?.getProcessName() != null) {
                val activity = adapter.mContext as SyncActicity
                activity.syncCounter = activity.syncCounter + 1
                val runner = SyncRunner(adapter.mContext)
                val processes = ArrayList<String>()
                processes.add(table.getProcessName()!!)
                runner.syncProcesses(processes, TableSyncCallback(this))
            }
        }

        /**
         * Works like GroupSyncCallback, except that onError also catches and logs its own
         * failures, so a context that is not a SyncActicity is logged rather than thrown.
         */
        class TableSyncCallback(private val listener: TableClickListener) : SyncCallback {
            override fun onSuccess() {
                try {
                    (listener.adapter.mContext as SyncActicity).showSnackbar("Synced completed")
                    val activity = listener.adapter.mContext as SyncActicity
                    activity.syncCounter = activity.syncCounter - 1
                } catch (e1: Exception) {
                    Logger2.e("grouplistAdapter", e1.message)
                }
            }

            override fun onRefresh(msg: String?) {
                listener.adapter.updateGroupData(listener.group as SyncGroupBO)
            }

            override fun onError(error: String) {
                try {
                    (listener.adapter.mContext as SyncActicity).showSnackbar(error)
                    val activity = listener.adapter.mContext as SyncActicity
                    activity.syncCounter = activity.syncCounter - 1
                } catch (e: Exception) {
                    Logger2.e(
                        "Group table Adapter",
                        e.message
                    )
                }
            }
        }
    }
}
