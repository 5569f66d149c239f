/*
 * Click handler that runs the callback with an empty string, then dismisses the dialog, the same
 * order as CancelClickListener.
 */
package dalteza

import android.app.Dialog
import android.view.View

class ConfirmClickListener constructor(val retrofitTask:((String)->Unit),val dialog:Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
       confirm()
    }

    fun confirm()
    {
        retrofitTask.invoke("")
        dialog.dismiss()
    }
}
