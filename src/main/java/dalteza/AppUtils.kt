package dalteza

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import dataon.decimal.Utility.Logger

/**
 * The app's one progress dialog: showProgress puts a spinner with its message over an activity
 * (replacing the one shown before), hideProgress takes it away from anywhere. dialogHolder keeps
 * NotifyUtils' message dialog.
 */
object AppUtils {

    class DialogHolder {
        var dialog: Dialog? = null
        private var persistent = false

        fun setPersistent(persistent: Boolean) {
            this.persistent = persistent
        }
    }

    @JvmField
    val dialogHolder = DialogHolder()

    private var progressDialog: Dialog? = null

    @JvmStatic
    fun showProgress(message: String?, activity: Activity) {
        hideProgress()
        if (activity.isFinishing) return
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(activity))
        val text = TextView(activity)
        text.setPadding(padding, 0, 0, 0)
        text.text = message
        layout.addView(text)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
        progressDialog = dialog
        try {
            dialog.show()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    @JvmStatic
    fun hideProgress() {
        val dialog = progressDialog ?: return
        progressDialog = null
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * A yes/no question over [activity] (e.g. "FINGER_PRINT_DIALOG", whether to log in with the
     * phone's screen lock next time): yes answers [state] to [listener], no answers EnableState.NONE.
     */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, message: String, listener: DialogClickListener, state: EnableState,
                          tag: String, positive: String, negative: String) {
        AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
            .setPositiveButton(positive) { _, _ -> listener.onDialogClick(state) }
            .setNegativeButton(negative) { _, _ -> listener.onDialogClick(EnableState.NONE) }
            .show()
    }
}
