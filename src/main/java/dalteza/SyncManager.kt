package dalteza

import android.content.Context

/**
 * Starts a sync that a push asks for (NotificationTaskExecutor, task SYNC): action_type GROUP
 * syncs the sync group named by action, any other type the sync process named by action.
 */
object SyncManager {
    fun startSync(context: Context, params: Map<String, String>) {
        val action = params["action"] ?: return
        if ("GROUP".equals(params["action_type"], true)) {
            SyncRunner(context).syncGroups(listOf(action), true)
        } else {
            SyncRunner(context).syncProcesses(listOf(action))
        }
    }
}
