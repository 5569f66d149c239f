/*
 * Sends a control's dialog request to the inherited performAction. Both optional callbacks are
 * wrapped so that each value reaches them unchanged. One shared helper is created lazily and
 * reused.
 */
package dalteza

import android.app.Activity

import org.json.JSONObject

class ControlDialogHelper : PerformAction() {

    fun showControlDialog(
        activity: Activity,
        dataOnCMS: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        callBack: ((String?) -> Unit)?,
        formRefreshCallBack: ((String?) -> Unit)?
    ) {
        // The null and false trailing arguments are fixed for every dialog opened through this
        // helper.
        performAction(
            activity, dataOnCMS, currentControlData, mFormViewPresenter, ForwardStringCallback(callBack),
            SecondaryForwardCallback(formRefreshCallBack), null, false
        )
    }

    companion object SingletonHolder {
        @Volatile private var instance: ControlDialogHelper? = null

        fun getOrCreate(): ControlDialogHelper? {
            var helper = instance
            if (helper == null) {
                // The instance is read again inside the lock because another thread may have
                // created it after the first unlocked read. @Volatile makes that write visible to
                // other threads.
                synchronized(this) {
                    helper = instance
                    if (helper == null) {
                        helper = ControlDialogHelper()
                        instance = helper
                    }
                }
            }
            return helper
        }
    }
}
