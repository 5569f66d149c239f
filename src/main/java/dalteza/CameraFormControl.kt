/*
 * Renders a camera-capture form control from its JSON description and registers it with the form
 * presenter. renderFormControl first runs the shared FormFieldUtils setup. It then inflates the
 * layout, stores itself in the presenter's widget map under CONTROL_ID, and sets the caption,
 * visibility and enabled state from the JSON. Two ControlEventDispatcher click handlers are wired,
 * one on the camera icon and one on the count text. Each refreshes the presenter, passes the
 * optional callback on and sets editability: false for the icon, true for the count.
 * getCurrentData returns the JSON stored during rendering, so it needs renderFormControl to have
 * run first.
 */
package dalteza

import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class CameraFormControl : FormFieldRenderer {

    /**
     * Reading this before renderFormControl has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        controlId: Int,
        enabled: Boolean
    ) {
        FormFieldUtils.onFormControl(this, mFormsLayoutll, currentControlData, mFormViewPresenter, mCurrentData, activity, controlId, enabled)

        this.currentControlData = currentControlData

        val controlID = currentControlData.optString("CONTROL_ID")

        val tech_five = activity.layoutInflater
        // Inflating with a null parent ignores the layout_ attributes of the XML root, so addView
        // below gives the view the container's default layout params.
        val view = tech_five.inflate(R.layout.tech_five_imageview, null, false)
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlID] = this
        val linearLayout = view.findViewById<LinearLayout>(dataon.decimal.R.id.tech_five_tool_tip_info)
        val tvSignature = view.findViewById<TextView>(dataon.decimal.R.id.tv_signature)

        val relativeLayout = view.findViewById<RelativeLayout>(dataon.decimal.R.id.rl_imageViewLayout)
        val label = buildCaption(currentControlData, activity)

        // When the caption is blank, DEFAULT_VALUE is shown instead; optString yields an empty
        // string if that key is also missing.
        val displayValue: Spanned = if (AppUtils2.isBlankValue(label)) {
            val defaultText = currentControlData.optString("DEFAULT_VALUE")
            SpannableString(defaultText)
        } else {
            label
        }



        val ivFaceCapture = view.findViewById<ImageView>(dataon.decimal.R.id.img_open_video)
        ivFaceCapture.setImageResource(R.drawable.ic_camera)
        val num_count_image = view.findViewById<TextView>(dataon.decimal.R.id.tv_count)

        tvSignature.text = displayValue
        // CONTROL_ID must be integer text, for example "12" gives view id 12; a non-numeric value
        // throws NumberFormatException after the view has already been added and registered.
        relativeLayout.id = controlID.toInt()
        relativeLayout.tag = controlID
        // The visibility group check below assigns visibility in both of its branches, so its
        // result is what remains.
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            relativeLayout.visibility = View.GONE
        }

        // optInt gives 0 when the group id key is absent; the control is disabled whenever this
        // group check passes.
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"), false)) {
            relativeLayout.isEnabled = false
        }

        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("VISIBILITY_VALID_GRP_ID"), true)) {
            relativeLayout.visibility = View.VISIBLE
        } else {
            relativeLayout.visibility = View.GONE
        }

        // Receives the optional result callback, hands it to the presenter, then marks this
        // control non-editable.
        val camereOpenFunction: (((String?) -> Unit)?) -> Unit = {
            mFormViewPresenter.refresh()
            mFormViewPresenter.updateHighOrderFunctionCallback(it)
            mFormViewPresenter.setEditable(currentControlData, false)
        }

        // The two empty lambdas leave the dispatcher's other handlers doing nothing.
        ControlEventDispatcher(activity, ivFaceCapture, currentControlData, mFormViewPresenter, mCurrentData,camereOpenFunction, {}, {}).dispatchEvent("ONCLICK")


        // Same steps as the camera handler, except it leaves the control editable.
        val scanIdshipping: (((String?) -> Unit)?) -> Unit = {
            mFormViewPresenter.refresh()
            mFormViewPresenter.updateHighOrderFunctionCallback(it)
            mFormViewPresenter.setEditable(currentControlData, true)

        }


        ControlEventDispatcher(activity, num_count_image,currentControlData, mFormViewPresenter, mCurrentData,scanIdshipping, {  }, {  }
        ).dispatchEvent("ONCLICK")


        // Without a tooltip the info layout keeps the visibility given in the layout file, but its
        // click listener is still attached.
        if (hasTooltip()) linearLayout.visibility = View.VISIBLE
        linearLayout.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    mFormViewPresenter.attachToView(view, currentControlData)
                }
            }
        )
    }

}
