package dalteza

import android.view.View
import org.json.JSONObject

class TooltipClickListener(
    private val formPresenter: FormViewPresenter,
    private val parentView: View,
    private val controlData: JSONObject
) : View.OnClickListener {
    /**
     * Passes the whole control view and its data to the presenter; the tapped view is not used.
     */
    override fun onClick(v: View) {
        formPresenter.attachToView(parentView, controlData)
    }
}
