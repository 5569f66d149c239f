/*
 * Click handler that runs the callback with an empty string and then dismisses the dialog.
 */
package dalteza

import android.app.Dialog
import android.view.View

class CancelClickListener constructor(val retrofitTask:((String)->Unit),val dialog: Dialog) : View.OnClickListener{

    override fun onClick(v: View?) {
        retrofitTask.invoke("")
        cancel()
    }

    fun cancel()
    {
        dialog.dismiss()
    }

}
