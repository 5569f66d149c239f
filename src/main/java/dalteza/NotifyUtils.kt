/*
 * Shows short messages as a custom toast, as snackbars whose default text is hidden under an
 * inflated custom_snack_bar layout, or as a bottom dialog built from the same layout. Every
 * snackbar and dialog method returns without showing anything when the message is blank. Only one
 * dialog is kept at a time, in AppUtils.dialogHolder, and each new one dismisses and replaces the
 * previous one.
 */
package dalteza

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dalnelix.R.Id
import com.google.android.material.snackbar.Snackbar
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R

object NotifyUtils {

    fun showToast(msg: String, activity: Activity) {
        val inflater = LayoutInflater.from(activity)
        // The layout is inflated without a parent and then used as the toast's whole view.
        val layout = inflater.inflate(R.layout.notify_layout, null)
        val textView = layout.findViewById<TextView>(IdResources.txt_notificationItem)
        textView.setText(msg)
        val toast = Toast(activity.applicationContext)
        // The toast sits at the bottom of the screen and stretches across its full width.
        toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, 0)
        toast.setDuration(Toast.LENGTH_SHORT)
        toast.setView(layout)
        toast.show()
    }

    @JvmStatic
    fun showSnackbar(context: Activity, view: View, msg: String?) {
        if (AppUtils2.isBlankValue(msg))
            return
        // The text is empty because the built-in text view is hidden and the message goes into the
        // custom layout instead.
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        // Padding is cleared so the inserted custom view fills the snackbar edge to edge.
        layout.setPadding(0, 0, 0, 0)
        val textView = layout.findViewById<TextView>(Id.snackbar_text)
        textView.setVisibility(View.INVISIBLE)
        val snackView = LayoutInflater.from(context).inflate(R.layout.custom_snack_bar, null)
        // Index 0 places the custom view first among the snackbar layout's children.
        layout.addView(snackView, 0)

        val group = snackbar.view

        val baseLayout = snackView.findViewById<LinearLayout>(IdResources.llSnackBar)
        baseLayout.setBackgroundColor(Color.BLACK)
        group.setBackgroundColor(Color.BLACK)
        snackbar.show()
        val text1 = snackView.findViewById<TextView>(IdResources.tv_text1)
        val text2 = snackView.findViewById<TextView>(IdResources.tv_text2)
        val textInfo = snackView.findViewById<TextView>(IdResources.tv_message_info)
        textInfo.setText(msg)
        // View.findViewById also matches the view it is called on, so this returns text2 itself
        // and hides the second button.
        val button = text2.findViewById<View>(IdResources.tv_text2)
        button.setVisibility(View.GONE)
        // The first button only closes the snackbar.
        text1.setOnClickListener({ v -> snackbar.dismiss() })

    }

    @JvmStatic
    fun showSnackbarWithButtons(activity: Activity, view: View, message: String, context: Context, onRetrieve: (()->Unit)?, buttons: Array<String>) {
        if (AppUtils2.isBlankValue(message))
            return
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        layout.setPadding(0, 0, 0, 0)
        val textView = layout.findViewById<TextView>(Id.snackbar_text)
        textView.setVisibility(View.INVISIBLE)
        val snackView = LayoutInflater.from(context).inflate(R.layout.custom_snack_bar, null)
        layout.addView(snackView, 0)

        snackbar.show()
        val text1 = snackView.findViewById<TextView>(IdResources.tv_text1)
        val text2 = snackView.findViewById<TextView>(IdResources.tv_text2)
        val textInfo = snackView.findViewById<TextView>(IdResources.tv_message_info)
        textInfo.setText(message)
        text2.setVisibility(View.GONE)
        // Labels are set only when at least two are given. With fewer, text1 keeps its layout text
        // and text2 stays hidden.
        if (buttons.size > 1) {
            text1.setText(buttons[0])
            text2.setText(buttons[1])
            text2.setVisibility(View.VISIBLE)
        }
        text1.setOnClickListener({
            // The first button closes every activity in this task through finishAffinity, then
            // dismisses the snackbar.
            activity.finishAffinity()
            snackbar.dismiss()
        })
        text2.setOnClickListener({
            // The snackbar is dismissed before the retry callback runs, so the callback can show a
            // new message.
            snackbar.dismiss()
            onRetrieve?.invoke()
        })

    }

    @JvmStatic
    fun showDialog(activity: Activity, message: String?, onSuccess: ((String) -> Unit), hideSecondButton: Boolean) {
        // This overload passes no view, so the default null view and non-persistent flag apply.
        showDialogWithView(activity, message, onSuccess, hideSecondButton)
    }
    @JvmStatic
    fun showDialog(activity: Activity, message: String?, onSuccess: ((String) -> Unit), hideSecondButton: Boolean, view: View?) {
        showDialogWithView(activity, message, onSuccess, hideSecondButton, view)
    }
    @JvmStatic
    @JvmOverloads
    fun showDialogWithView(activity: Activity, message: String?, onSuccess: ((String) -> Unit), hideSecondButton: Boolean, view: View? = null, persistent: Boolean = false) {
        if (AppUtils2.isBlankValue(message))
            return
        try {
            // Any failure while dismissing the old dialog is logged and ignored, so a new dialog
            // is still created.
            val dialog = AppUtils.dialogHolder.dialog
            if(dialog!=null&&dialog.isShowing)
                dialog.dismiss()
        }
        catch (e: Exception){
            Logger.logException(e)
        }

        AppUtils.dialogHolder.dialog = Dialog(activity)
        AppUtils.dialogHolder.dialog?.setOwnerActivity(activity)
        // The persistent flag is kept in the holder until either button clears it.
        AppUtils.dialogHolder.setPersistent(persistent)

        val dialog = AppUtils.dialogHolder.dialog
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.custom_snack_bar)
            // The dialog cannot be cancelled by back press, so only its buttons close it.
            dialog.setCancelable(false)
            dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.getWindow()!!.setGravity(Gravity.BOTTOM)
            try {
                // If show throws, the error is printed and the buttons are still wired up.
                dialog.show()
            }
            catch (e: Exception){
                e.printStackTrace()
            }
            var text1 = dialog.findViewById<TextView>(IdResources.tv_text1)
            val text2 = dialog.findViewById<TextView>(IdResources.tv_text2)
            val textInfo = dialog.findViewById<TextView>(IdResources.tv_message_info)
            textInfo.setText(message)
            if (hideSecondButton) {
                text2.findViewById<View>(IdResources.tv_text2).setVisibility(View.GONE)
            }
            // The first button calls onSuccess with an empty string, then clears persistent before
            // dismissing.
            text1.setOnClickListener({
                onSuccess.invoke("")
                AppUtils.dialogHolder.setPersistent(false)
                dialog.dismiss()
            })
            // The second button clears persistent and closes the dialog without calling any
            // callback.
            text2.setOnClickListener({
                AppUtils.dialogHolder.setPersistent(false)
                dialog.dismiss()
            })
        }


    }

}
