package dalteza

import android.app.Activity
import dataon.decimal.Api.APIV2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs an ONLINE dashboard's process (the PROCESS_ID service, sent the DASHBOARD_ID) and keeps the
 * rows it answers as that dashboard's data in tb_dashboard_data_obj: OBJECT_DATA {"ROWSET": rows}
 * and REC_SYNC_TIMESTAMP, which the dashboard tabs read back until their refresh is due.
 */
object ProcessService {

    @JvmStatic
    fun fetchProcess(processId: String, dashboardId: String, activity: Activity?, callback: ObjectService.Callback<String>) {
        val context = activity ?: return
        val request = ServiceRequests.createServiceRequest(processId, arrayListOf(HashMap<String, String>().apply { put("DASHBOARD_ID", dashboardId) }))
        APIV2.callServer(context, { callback.onFailure(it) }, { responses ->
            val response = responses.firstOrNull()
            val error = response?.error
            if (response == null || error != null) {
                callback.onFailure(error?.message ?: processId)
            } else {
                val rows = JSONArray(response.jsonList)
                val where = HashMap<String, String>()
                where["OBJECT_TYPE"] = "DASHBOARD"
                where["OBJECT_PRI_KEY_1"] = dashboardId
                val values = HashMap<String, String>()
                values["OBJECT_DATA"] = JSONObject().put("ROWSET", rows).toString()
                values["REC_SYNC_TIMESTAMP"] = DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")
                LovRegistry.getInstance(context)?.let { db ->
                    if (db.fetchValue(DatabaseHelper.DASHBOARD_TABLE, "OBJECT_TYPE", where, null, null) == null) {
                        db.store(DatabaseHelper.DASHBOARD_TABLE, HashMap(where).apply { putAll(values) })
                    } else {
                        db.storeMerged(DatabaseHelper.DASHBOARD_TABLE, where, values)
                    }
                }
                callback.onSuccess(rows.toString())
            }
        }, request)
    }
}

/**
 * The answer of ProcessService to a dashboard tab.
 */
object ObjectService {
    interface Callback<T> {
        fun onSuccess(t: T) {}

        fun onFailure(errorData: String) {}
    }
}
