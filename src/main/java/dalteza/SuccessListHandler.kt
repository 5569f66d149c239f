/*
 * Scans the data of the first record in the first response for an entry whose status is SUCCESS,
 * ignoring case. On a match it clears the session preferences, drops every database table,
 * restarts at the splash screen and resets network actions. The response list is then logged.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.activity.SplashActivity

import java.util.ArrayList

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import org.json.JSONArray

class SuccessListHandler(
    flag: Ref.BooleanRef,
    private val params: Params
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        handleSuccess(p1 as ArrayList<Response2>)
    }

    fun handleSuccess(it: ArrayList<Response2>) {
        // An empty response list throws IndexOutOfBoundsException, and missing records or data
        // throw NullPointerException. A non-object entry makes optJSONObject return null, so
        // optString then throws. None of these are caught here.
        val jsonArray: JSONArray? = it[0].records?.get(0)?.data
        if (jsonArray == null) throw NullPointerException()
        for (i in 0 until jsonArray.length()) {
            // The loop stops at the first SUCCESS entry, so the reset runs once, and the log
            // below always runs.
            if (jsonArray.optJSONObject(i).optString("status").equals("SUCCESS", ignoreCase = true)) {
                SessionPrefs.instance.clearPrefs(params.activity ?: throw NullPointerException())
                DbMiddleware.dropAllTables(params.activity ?: throw NullPointerException())
                AppUtils2.startActivityWithTransition(params.activity, SplashActivity::class.java, params.activity, false)
                AppUtils2.resetNetworkActions()
                break
            }
        }
        Logger.logDebug("it", "" + it)
    }
}
