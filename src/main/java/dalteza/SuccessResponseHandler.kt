/*
 * Scans the data of the first record in the first response for a status of SUCCESS, ignoring case.
 * On a match it clears the preferences, drops all tables and restarts at the splash screen on the
 * given activity, then returns. Network actions are not reset here.
 */
package dalteza

import android.app.Activity

import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.activity.SplashActivity

import java.util.ArrayList

import kotlin.jvm.internal.Lambda

import org.json.JSONArray

class SuccessResponseHandler(
    private val activity: Activity
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        handleResponse(p1 as ArrayList<Response2>)
    }

    fun handleResponse(it: ArrayList<Response2>) {
        val jsonArray: JSONArray? = it[0].records?.get(0)?.data
        if (jsonArray == null) throw NullPointerException()
        for (i in 0 until jsonArray.length()) {
            if (jsonArray.optJSONObject(i).optString("status").equals("SUCCESS", ignoreCase = true)) {
                SessionPrefs.instance.clearPrefs(activity)
                DbMiddleware.dropAllTables(activity)
                AppUtils2.startActivityWithTransition(activity, SplashActivity::class.java, activity, false)
                // Returning here skips the debug log, so the log runs only when no entry reports
                // SUCCESS.
                return
            }
        }
        Logger.logDebug("it", "" + it)
    }
}
