/*
 * Renders a signature field into a form. It inflates the signature pad layout, registers itself
 * with the presenter under the control's CONTROL_ID, fills in the caption and icon, and wires
 * click handling through ControlEventDispatcher. The control data passed to renderFormControl is
 * stored and also changed in place. It gains IMAGE_ASSOCIATED_ATTRIBUTE_ID at render time and
 * CAPTION when data comes back. Button rendering and tooltip detection are left to the
 * FormFieldRenderer defaults.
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

import java.util.ArrayList

import org.json.JSONObject

class SignatureControl : FormFieldRenderer {
    /**
     * the current control data of this control
     * */
    lateinit var currentControlData: JSONObject

    /**
     * Calling this before renderFormControl has run throws, because currentControlData is
     * lateinit.
     */
    override fun getCurrentData() = currentControlData

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        lhpIsRowRearrange: Boolean,
        buttonType: String
    ) {
        super.renderFormButtons(mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, lhpIsRowRearrange, buttonType)
    }

    override fun hasTooltip(): Boolean = super.hasTooltip()


    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        attriuteRepeatableId: Int,
        lhpIsRowRearrange: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val view: View = activity.layoutInflater.inflate(R.layout.item_signaturepad, null, false)
        // The view joins the form before any lookups. The cast below throws ClassCastException for
        // any presenter other than FormViewPresenterImpl, and a second render with the same
        // CONTROL_ID replaces the earlier map entry.
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val textView = view.findViewById<TextView>(dataon.decimal.R.id.tv_signature)
        val imageView: ImageView = view.findViewById<ImageView>(dataon.decimal.R.id.img_record_audio)
        val imgRelLayout: RelativeLayout = view.findViewById<RelativeLayout>(dataon.decimal.R.id.rl_imageViewLayout)
        val linearLayout = view.findViewById<LinearLayout>(dataon.decimal.R.id.signature_pad_tool_tip_info)



        // A blank caption falls back to DEFAULT_VALUE as plain text, which is empty when that key
        // is missing.
        var tempCaption: Spanned = buildCaption(currentControlData, activity)
        if (AppUtils2.isBlankValue(tempCaption)){
            val defVal = currentControlData.optString("DEFAULT_VALUE")
            tempCaption = SpannableString(defVal)
        }



        imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_signature))
        textView.setText(tempCaption)

        // CONTROL_ID must be numeric; a missing id gives an empty string, and parseInt then throws
        // NumberFormatException.
        imgRelLayout.id = Integer.parseInt(controlId)
        imgRelLayout.tag = controlId

        applyVisibility(mFormViewPresenter,currentControlData, imgRelLayout, imageView, lhpIsRowRearrange, activity)

        currentControlData.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"))
        // Runs when the dispatcher hands data back, in this order: refresh the presenter, pass the
        // caller's callback on, record the caption in the control data, then remove this control's
        // data from the presenter.
        val onDataCallBack: (((String?) -> Unit)?) -> Unit = {
            mFormViewPresenter.refresh()
            mFormViewPresenter.updateHighOrderFunctionCallback(it)
            currentControlData.put("CAPTION",tempCaption)
            mFormViewPresenter.removeControl(currentControlData)

        }
        val onDynamicOneToManyCallback: (destinationAttributeId: String?) -> Unit = {

        }
        val onDynamicClearCallback: (destinationAttributeId: String?) -> Unit = {

        }

        val controlEventNotifier = ControlEventDispatcher(
            activity,
            imageView,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            onDataCallBack,
            onDynamicOneToManyCallback,
            onDynamicClearCallback
        )
        // Dispatched once at render time under the ONCLICK event name; the dispatcher holds the
        // image view and the three callbacks above.
        controlEventNotifier.dispatchEvent("ONCLICK")


        if (hasTooltip()){
            linearLayout.visibility = View.VISIBLE
        }
        // The tooltip area stays hidden unless hasTooltip is true, but its click listener is
        // attached in either case.
        linearLayout.setOnClickListener {
            mFormViewPresenter.attachToView(view,currentControlData)
        }

    }
}
