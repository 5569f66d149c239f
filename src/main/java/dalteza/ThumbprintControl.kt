/*
 * Renders a thumbprint image into a form layout from a JSON control description and connects its
 * click to the thumbprint capture flow. renderFormControl stores the JSON, adds the image,
 * registers itself in the presenter's widget map under CONTROL_ID, and then applies the visibility
 * and enablement rules. The click handler is a ThumbprintOnClick that carries WADH_STRING and
 * WADH_TYPE, and it is passed to ControlEventDispatcher for the ONCLICK event.
 */
package dalteza

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

class ThumbprintControl : FormFieldRenderer{
    /**
     * Set by renderFormControl; getCurrentData throws if it is called before rendering.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, btnPropWidth: Int, wType: Boolean) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val thumbprintImage = ImageView(activity)
        thumbprintImage.setImageResource(R.drawable.thumbprint)
        mFormsLayoutll.addView(thumbprintImage)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
        if(currentControlData.optString("DEFAULT_VISIBILITY") == "N"){
            thumbprintImage.visibility = View.GONE
        }
        // CONTROL_ID must parse as an Int, or toInt throws.
        thumbprintImage.id = mControlID.toInt()
        val wadhString = currentControlData.optString("WADH_STRING")
        val wadhType = currentControlData.optString("WADH_TYPE")
        // Disabled when the disable group is valid, or when wType is set and FORM_DISABLE_OVERRIDE
        // is N.
        if(mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"),false)
                || (wType && currentControlData.optString("FORM_DISABLE_OVERRIDE") == "N")){
            thumbprintImage.isEnabled = false
        }
        // A valid visibility group shows the image even when DEFAULT_VISIBILITY is N.
        if(mFormViewPresenter.isGroupValid(currentControlData.optInt("VISIBILITY_VALID_GRP_ID"),false)){
            thumbprintImage.visibility = View.VISIBLE
        }
        ControlEventDispatcher(activity, thumbprintImage, currentControlData, mFormViewPresenter, mCurrentData, ThumbprintOnClick(mFormViewPresenter, currentControlData, activity,mFormsLayoutll,wadhString,wadhType),
                EmptyStringCallback, ErrorCallback(mFormViewPresenter)).dispatchEvent("ONCLICK")
    }
}
