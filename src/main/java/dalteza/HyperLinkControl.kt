/*
 * Renders a form control as an underlined caption that acts as a clickable link. renderFormControl
 * inflates the link layout and registers this renderer in the presenter's widget map under its
 * control ID. It tags and numbers the views, records the form and control identity in the log, and
 * applies visibility and disabled state through applyVisibility. The caption is underlined along
 * its full length. An ONCLICK event is then bound through ControlEventDispatcher with empty result
 * and success callbacks.
 */
package dalteza

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

internal class HyperLinkControl : FormFieldRenderer {
    lateinit var currentControlData: JSONObject
    override fun getCurrentData() = currentControlData
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        loadCountVariable: Int,
        isFormDisabled: Boolean,
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent = activity.layoutInflater.inflate(R.layout.item_hyper_link, null, false)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
        val mLinearLayout: LinearLayout = viewParent.findViewById(dataon.decimal.R.id.llHyperLink)
        val mTextView: TextView = viewParent.findViewById(dataon.decimal.R.id.tvHyperLinkText)
        mLinearLayout.tag = mControlID
        mTextView.tag = mControlID
        // CONTROL_ID must parse as an Int to become the container's view ID, or toInt throws
        // NumberFormatException.
        mLinearLayout.id = mControlID.toInt()
        // The log child ID joins form and control identity. For example, FORM_ID 12, FORM_HEADER
        // Leave, CONTROL_ID 5 and CAPTION Apply give 12(Leave)~~5(Apply).
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + mControlID + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[$mControlID]", activity)
        applyVisibility(mFormViewPresenter, currentControlData, mLinearLayout, null, isFormDisabled, activity)
        val defaultValue: Spanned = buildCaption(currentControlData, activity)
        val mSpannableString = SpannableString(defaultValue)
        mSpannableString.setSpan(UnderlineSpan(), 0, mSpannableString.length, 0)
        mTextView.text = mSpannableString
        ControlEventDispatcher(
            activity,
            mTextView,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            resultCallback = {},
            successCallback = {}
        ).dispatchEvent("ONCLICK")
    }
}
