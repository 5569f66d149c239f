/*
 * On a tap, refreshes the form presenter and then marks the given control data as editable.
 */
package dalteza

import android.view.View
import org.json.JSONObject

class CountClickListener(
    private val mFormViewPresenter: FormViewPresenter,
    private val currentData: JSONObject
) : View.OnClickListener {
    override fun onClick(v: View) {
        mFormViewPresenter.refresh()
        mFormViewPresenter.setEditable(currentData, true)
    }
}
