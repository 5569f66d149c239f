/*
 * Handles a broadcast whose "taskData" extra is a JSON array of actions, and runs each action in
 * array order. If the "isButton" flag is set, it first dismisses the notification that sent the
 * broadcast. Actions can wipe preferences and the database, disable offline login and kill the
 * process, set or clear the corrupt-app flag, or start a sync. The context from onReceive is
 * stored in mContext, and every helper reads it, so onReceive must run before them. The
 * destructive steps are deferred through runIfSessionInvalid.
 */
package dataon.decimal.Reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Process
import android.widget.Toast
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dalteza.AppUtils2
import androidx.core.app.NotificationManagerCompat as NotificationHelper
import dalteza.SessionPrefs
import dalteza.StringUtil
import dalteza.SyncManager
import org.json.JSONArray
import org.json.JSONObject

class NotificationTaskExecutor : BroadcastReceiver() {
    private val delayMillis = 1000L
    private lateinit var mContext: Context

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.also {
            this.mContext = it
            try {
                val taskData = intent?.getStringExtra("taskData")
                val notificationId = intent?.getIntExtra("notificationId", 0)
                // The null check exists only because of the safe call on intent; when intent is
                // missing, the isButton test already fails. A missing id defaults to 0, and 0 is
                // what gets cancelled.
                if (intent?.getBooleanExtra("isButton", false) == true && notificationId != null)
                    NotificationHelper.from(this.mContext).cancel(notificationId)
                // A null or malformed taskData makes JSONArray throw. The catch below also stops
                // the loop at the first action that throws, so the earlier actions stay applied.
                processActions(JSONArray(taskData))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun processActions(array: JSONArray) {
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val type = json.optString("type")
            val dataString = json.optString("data")
            // Every type needs "data" to hold a JSON object string. A missing key gives "", which
            // JSONObject rejects, and that aborts the rest of the array. Unknown types fall
            // through the when and are ignored.
            val dataObj = JSONObject(dataString)
            when (type) {
                "CLEAR_DATA" -> {
                    SessionPrefs.instance.clearPrefs(mContext)
                    clearAppData()
                }
                "LOGOUT" -> {
                    SessionPrefs.instance.saveBoolean(
                        mContext,
                        SessionPrefs.instance.isOfflineLoginDisabled,
                        true
                    )
                    // The server message is used only when it is present, not JSON null and
                    // non-empty; otherwise the string resource is shown.
                    val msg = if (!dataObj.isNull("msg") && dataObj.getString("msg").isNotEmpty())
                        dataObj.getString("msg")
                    else mContext.getString(R.string.session_kill_msg)
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show()
                    // The toast shows at once, but the process is killed only if the session is
                    // still invalid one second later.
                    runIfSessionInvalid { Process.killProcess(Process.myPid()) }
                }
                "CORRUPT_APP" -> {
                    // A missing "is_enabled" counts as true. When it is false, the flag is cleared
                    // and no navigation happens.
                    val isEnabled = dataObj.optBoolean("is_enabled", true)
                    SessionPrefs.instance.saveBoolean(
                        mContext,
                        SessionPrefs.instance.isAppCorrupt,
                        isEnabled
                    )
                    if (isEnabled) {
                        runIfSessionInvalid { AppUtils2.openSplashScreen(mContext) }
                    }
                }
                "SYNC" -> SyncManager.startSync(mContext, buildActionParams(dataString))
            }
        }
    }

    /**
     * "handle_pwc" is always "Y". For example, {"action_type":"A","action":"B"} yields three
     * entries, and getString throws if either key is missing.
     */
    fun buildActionParams(data: String): MutableMap<String, String> {
        val params = HashMap<String, String>()
        val dataObj = JSONObject(data)
        params["handle_pwc"] = "Y"
        params["action_type"] = dataObj.getString("action_type")
        params["action"] = dataObj.getString("action")
        return params
    }

    fun clearAppData() {
        // Tables and network actions are reset right away; only the move to the splash screen
        // waits for the session check.
        DbMiddleware.dropAllTables(mContext)
        AppUtils2.resetNetworkActions()
        runIfSessionInvalid { AppUtils2.openSplashScreen(mContext) }
    }

    // Runs the callback after a delay, unless the session check passes by then.
    fun runIfSessionInvalid(callback: () -> Unit) {
        // The no-argument Handler binds to the calling thread's looper, which for onReceive is the
        // main thread.
        Handler().postDelayed({
            if (!StringUtil.appStateChecker.isSessionValid(mContext))
                callback.invoke()
        }, delayMillis)
    }
}
