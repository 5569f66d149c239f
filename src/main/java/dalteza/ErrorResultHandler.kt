/*
 * Handles an error message. When flag is false, it wipes the session preferences and every
 * database table, restarts at the splash screen and resets network actions. When flag is true, it
 * shows the message on the form view, if one is set.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.activity.SplashActivity

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ErrorResultHandler(
    private val flag: Ref.BooleanRef,
    private val params: Params
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        // The argument must be a non-null String, or the cast throws.
        handleError(p1 as String)
    }

    fun handleError(it: String) {
        Logger.logDebug("it", "" + it)
        if (!flag.element) {
            SessionPrefs.instance.clearPrefs(params.activity ?: throw NullPointerException())
            DbMiddleware.dropAllTables(params.activity ?: throw NullPointerException())
            AppUtils2.startActivityWithTransition(params.activity, SplashActivity::class.java, params.activity, false)
            AppUtils2.resetNetworkActions()
        } else if (params.formView != null) {
            params.formView!!.showMessage("ERROR", it)
        }
    }
}
