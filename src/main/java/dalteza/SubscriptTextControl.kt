/*
 * Renders one read-only text control, described by a JSON object, into a form. It inflates a
 * layout, appends it to the given container, and registers itself in the presenter's widget map
 * under CONTROL_ID. Text size, color, underline and alignment are read from the JSON with
 * fallbacks, and the numeric control id becomes the container id and the label tag. After logging
 * a form and control path, it applies visibility and fires the control's ONCLICK event with empty
 * callbacks. renderFormControl must run before getCurrentData.
 */
package dalteza

import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class SubscriptTextControl : FormFieldRenderer {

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
        groupPos: Int,
        isFromSectionForm: Boolean
    ) {
        this.currentControlData = currentControlData

        val controlId = currentControlData.optString("CONTROL_ID")
        // With a null root, the layout_* attributes of the inflated root are not applied until
        // addView gives it parent layout params.
        val view = activity.layoutInflater.inflate(R.layout.item_subscript_textview, null, false)

        mFormsLayoutll.addView(view)

        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val mTvLabel = view.findViewById<TextView>(dataon.decimal.R.id.tv_subscript)
        val llTextViewLayout = view.findViewById<LinearLayout>(dataon.decimal.R.id.ll_text_view_layout)

        // set text size
        try {
            mTvLabel.textSize = currentControlData.optInt("TEXTSIZE").toFloat()
        } catch (e: Exception) {
            mTvLabel.textSize = 13f
        }
        // This assignment is the one that stays: optInt returns 13 when TEXTSIZE is missing or not
        // numeric.
        mTvLabel.textSize = currentControlData.optInt("TEXTSIZE", 13).toFloat()

        // set text color
        try {
            // Color.parseColor throws on a missing or unrecognized value, so the catch falls back
            // to black.
            mTvLabel.setTextColor(Color.parseColor(currentControlData.optString("TEXTCOLOR")))
        } catch (e: Exception) {
            mTvLabel.setTextColor(Color.BLACK)
        }

        val mDisplaytext = buildCaption(currentControlData, activity)

        // Only an exact, case-sensitive "Y" underlines the whole caption.
        if (currentControlData.optString("IS_HYPERLINK").equals("Y")) {
            val mSpannablecontent = SpannableString(mDisplaytext)
            mSpannablecontent.setSpan(UnderlineSpan(), 0, mSpannablecontent.length, 0)
            mTvLabel.text = mSpannablecontent
        } else {
            mTvLabel.text = mDisplaytext
        }

        // "3" centers and "2" aligns to the end. "1" or any other value stays at START.
        val gravity = currentControlData.optString("TEXT_GRAVITY")
        var selectedGravity = Gravity.START
        when (gravity) {
            "3" -> selectedGravity = Gravity.CENTER
            "2" -> selectedGravity = Gravity.END
            "1" -> selectedGravity = Gravity.START
        }
        mTvLabel.gravity = selectedGravity

        // CONTROL_ID must parse as an integer, or toInt throws here after the view has already
        // been added and registered.
        llTextViewLayout.id = controlId.toInt()
        mTvLabel.tag = controlId.toInt()
        // For example, FORM_ID "12", FORM_HEADER "Leave", CONTROL_ID "5" and CAPTION "Name" give
        // "12(Leave)~~5(Name)".
        val childID =
            mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" +
                "~~" + controlId + "(" + currentControlData.optString("CAPTION") + ")"
        Logger.setChildID(childID)
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)

        applyVisibility(mFormViewPresenter, currentControlData, llTextViewLayout, mTvLabel, isFromSectionForm, activity)

        // Dispatch the ONCLICK event with no-op callbacks.
        ControlEventDispatcher(
            activity = activity,
            view = mTvLabel,
            controlData = currentControlData,
            formViewPresenter = mFormViewPresenter,
            formData = mCurrentData,
            successCallback = { },
            failureCallback = { }
        ).dispatchEvent("ONCLICK")
    }
}
