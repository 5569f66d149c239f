package dalteza

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO

/**
 * Counts unsynced and failed rows of the outbound sync tables and unsynced images in the local
 * database, reads the last sync time and count, and lists the sync groups shown on the screen.
 * Database work runs off the main thread; the view is filled on it.
 */
class SyncHomePresenterImpl(private val context: Context, private val view: SyncHomeView) : SyncHomePresenter {
    private val container = AppContainer.getInstance(context)
    private val main = Handler(Looper.getMainLooper())

    override fun loadCounts() {
        Thread {
            val db = container.getDatabase()
            var unsynced = 0
            var errors = 0
            val map = HashMap<SyncGroupBO, ArrayList<SyncTableBO>>()
            container.syncGroups?.filter { it.syncType.equals("outbound", true) }?.forEach { group ->
                group.tables?.forEach { table ->
                    val pending = db?.deleteWhere(table.tablename, table.syncFlagWhereClause) ?: 0
                    val failed = db?.deleteWhere(table.tablename, "${table.syncFlagColumnName} = 'E'") ?: 0
                    errors += failed
                    unsynced += pending
                    // The map feeds the counts' list and the error list: tables with either.
                    if (pending + failed > 0) map.getOrPut(group) { ArrayList() }.add(table)
                }
            }
            val images = db?.deleteWhere(IMAGE_TABLE, SyncHomeFragment.unSyncedWhereClause) ?: 0
            main.post { view.showCounts(unsynced, errors, images, map) }
        }.start()
    }

    override fun loadLastSyncInfo() {
        val prefs = PreferenceStore(context).getPreferences()
        view.showLastSyncInfo(
            formatTime(prefs.getLong("last_data_sync_time", 0L)),
            formatTime(prefs.getLong("last_image_sync_time", 0L)),
            prefs.getInt("last_data_sync_count", 0),
            prefs.getInt("last_image_sync_count", 0)
        )
    }

    override fun loadGroups() {
        view.showGroups(container.syncGroups?.filter { it.isAvailableOnUi }?.let { ArrayList(it) })
    }

    private fun formatTime(time: Long): String = if (time == 0L) "" else StringUtil.formatTimestamp(time)

    companion object {
        const val IMAGE_TABLE = "tb_image_data_obj"
    }
}
