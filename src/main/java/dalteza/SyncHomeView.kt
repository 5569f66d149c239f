package dalteza

import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO

/**
 * The sync screen's home as its presenter fills it (SyncHomeFragment).
 */
interface SyncHomeView {
    fun showToast(message: String)
    fun showCounts(unsyncedRecordCount: Int, errorCount: Int, unsyncedImageCount: Int, map: HashMap<SyncGroupBO, ArrayList<SyncTableBO>>?)
    fun showLastSyncInfo(lastDataSyncTime: String, lastImageSyncTime: String, lastDataSyncCount: Int, lastImageSyncCount: Int)
    fun showGroups(groups: ArrayList<SyncGroupBO>?)
}
