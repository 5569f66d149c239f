/*
 * On a tap, asks the form presenter to attach the given control data to the control's parent view.
 */
package dalteza

import android.view.View
import org.json.JSONObject

class TooltipClickListener(private val mFormViewPresenter: FormViewPresenter, private val viewParent: View, private val currentData: JSONObject) :
        View.OnClickListener {
    override fun onClick(v: View) {
        mFormViewPresenter.attachToView(viewParent, currentData)
    }
}
