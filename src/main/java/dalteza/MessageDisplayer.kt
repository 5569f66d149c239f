/*
 * Shows a message by its id, using the type stored in CopManager or, when that is blank, the
 * msgType passed in. "W" opens a dialog that is given onSuccess, "E" opens a dialog that is given
 * a callback doing nothing, and "I" shows a snackbar on the form layout.
 */
package dalteza

import android.app.Activity
import android.view.View
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger

object MessageDisplayer {

    /**
     * Returns true only for type "I", even when nothing is shown; "W", "E" and unknown types
     * return false, and unknown types show nothing.
     */
    fun showMessage(msgType: String, msgId: String, activity: Activity, onSuccess: Function1<String, Unit>): Boolean {
        val messageType = CopManager.getMessageType(msgId)
        val message = CopManager.getMessage(msgId, activity)
        val result: String
        // Example: msgType "E" with a blank stored type gives "E"; with a stored type of "W" it
        // gives "W".
        result = if (AppUtils2.isBlankValue(messageType)) {
            msgType
        } else {
            messageType
        }
        when (result) {
            "W" -> {
                NotifyUtils.showDialogWithView(activity, message, onSuccess, false, null, true)
            }
            "E" -> {
                NotifyUtils.showDialogWithView(activity, message, NoOpStringCallback, true, null, true)
            }
            "I" -> {
                try {
                    // A blank info message shows no snackbar, but the method still returns true.
                    if (!AppUtils2.isBlankValue(message)) {
                        val mFormsParentLayoutll = activity.findViewById<View>(IdResources.mFormsParentLayoutll)
                        NotifyUtils.showSnackbar(activity, mFormsParentLayoutll, message)
                    }
                } catch (ex: java.lang.Exception) {
                    Logger.logException(ex)
                }
                return true
            }
        }
        return false
    }

    /**
     * Passed as the error dialog's callback so that the string it receives is ignored.
     */
    private object NoOpStringCallback : Function1<String, Unit> {
        override fun invoke(value: String) { }
    }
}
