/*
 * Renders a PAN entry field into a form and wires it to verification. renderFormControl inflates
 * the layout, registers the control in the presenter's widget map under CONTROL_ID, prefills the
 * number, and shows the stored holder name when the validation group passes. A
 * ControlEventDispatcher then drives verification through three callbacks: start shows the
 * progress bar, success shows and stores the holder name, and failure hides the status views.
 * Input filters and a last business-rule check finish the setup.
 */
package dalteza

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText
import org.json.JSONObject

class PanControl : FormFieldRenderer {

    /**
     * Set at the start of renderFormControl; because it is lateinit, reading it through
     * getCurrentData before a render throws.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject,
                                   mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject,
                                   activity: HostActivity, pos: Int, preview: Boolean) {

        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent = activity.getLayoutInflater().inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_pan_layout, null, false)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)

        val mTILEditText = viewParent.findViewById(R.id.et_pan_text) as CopyPasteConfigEditText
        val mLltPanLayout = viewParent.findViewById(R.id.ll_pan_layout) as LinearLayout
        val mTvPanUserDetail = viewParent.findViewById(R.id.tv_pan_user_detail) as TextView
        val mImageViewLabel = viewParent.findViewById(R.id.til_pan_editText) as TextInputLayout
        val mImvPanStatus = viewParent.findViewById(R.id.iv_pan_status) as ImageView
        val mPrgPan = viewParent.findViewById(R.id.progress_pan) as ProgressBar

        mPrgPan.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFA900"), PorterDuff.Mode.SRC_ATOP)
        mImageViewLabel.hint = buildCaption(currentControlData, activity)

        // Stored values live under the associated attribute id plus a suffix, so attribute A1
        // reads A1.PAN_NUMBER; a blank stored number falls back to DEFAULT_VALUE, and the field
        // stays empty if both are blank.
        var mPanNumber = mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".PAN_NUMBER")
        if (AppUtils2.isBlankValue(mPanNumber))
            mPanNumber = currentControlData.optString("DEFAULT_VALUE")
        if (!AppUtils2.isBlankValue(mPanNumber))
            mTILEditText.setText(mPanNumber)

        // The success callback below saves this holder name, so a later render can show it without
        // verifying again.
        val mPanName = mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".PAN_NAME")

        AppUtils2.setUppercaseFilter(mTILEditText)

        mLltPanLayout.setTag(mControlID)
        mImageViewLabel.setTag(mControlID)
        // The view id is CONTROL_ID parsed as an Int, so a non-numeric id throws
        // NumberFormatException here.
        mLltPanLayout.setId(mControlID.toInt())

        if (currentControlData.optString("DISABLE_COPY").equals("Y", true)) mTILEditText.disableCopyPaste()

        // Tags later log lines as FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), for example
        // 12(Details)~~45(PAN).
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + mControlID + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[" + mControlID + "]", activity)

        applyVisibility(mFormViewPresenter, currentControlData, mLltPanLayout, mImageViewLabel, preview, activity)

        // When the control's validation group already passes, the status icon and any stored
        // holder name are shown at once.
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("CONTROL_VALID_GRP_ID"), false)) {
            mImvPanStatus.setVisibility(View.VISIBLE)
            if (!AppUtils2.isBlankValue(mPanName)) {
                mTvPanUserDetail.setText(mPanName)
                mTvPanUserDetail.setVisibility(View.VISIBLE)
            }
        }

        val tb = ControlEventDispatcher(
                activity,
                mTILEditText,
                currentControlData,
                mFormViewPresenter,
                mCurrentData,
                // verification started
                (fun(it: ((String?) -> Unit)?) {
                    showLoader(mPrgPan, mImvPanStatus, it)
                }),
                // verification succeeded: show and store the holder's name
                (fun(it: String?) {
                    mPrgPan.setVisibility(View.GONE)
                    if (!AppUtils2.isBlankValue(it)) {
                        mImvPanStatus.setVisibility(View.VISIBLE)
                        mTvPanUserDetail.setText(it)
                        mTvPanUserDetail.setVisibility(View.VISIBLE)
                        // Saved under the same PAN_NAME path that is read at the top; a blank name
                        // is not written.
                        DbMiddleware.updateObjectPathString(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".PAN_NAME", it, false, activity)
                    }
                }),
                // verification failed
                (fun(it: String?) {
                    mPrgPan.setVisibility(View.GONE)
                    mImvPanStatus.setVisibility(View.GONE)
                    mTvPanUserDetail.setVisibility(View.GONE)
                }),
                mImageViewLabel,
                "PANVRF")
        tb.dispatchEvent()

        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filterArray = ArrayList<InputFilter>()
        filterArray.add(AppUtils2.alphanumericFilter)
        // A MAX_VALUE_LENGTH of 0, or a missing one, adds no length limit.
        if (maxLength != 0)
            filterArray.add(InputFilter.LengthFilter(maxLength))
        filterArray.add(TextInputFilters.spaceFilter)
        filterArray.add(InputFilter.AllCaps())
        // setFilters replaces the view's whole filter array, so only these filters, in this order,
        // are left on the field.
        mTILEditText.setFilters(filterArray.toTypedArray())

        if (!AppUtils2.isBlankValue(mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".PAN_NUMBER")))
            if (!AppUtils2.isBlankValue(currentControlData.optString("CONTROL_VALID_GRP_ID")))
                // Runs only for a stored number and a set validation group id; when the rule
                // fails, the stored number is written back into the field and the stored name is
                // shown again.
                if (!ActionFilter.evaluateBusinessRule(activity, hashMapOf(), currentControlData.optInt("CONTROL_VALID_GRP_ID"))) {
                    mTILEditText.setText(mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".PAN_NUMBER"))
                    if (!AppUtils2.isBlankValue(mPanName)) {
                        mTvPanUserDetail.setText(mPanName)
                        mTvPanUserDetail.setVisibility(View.VISIBLE)
                    }
                }
    }

    private fun showLoader(text: ProgressBar, imgLoader: ImageView, mTransVal: ((String?) -> Unit)?) {
        text.setVisibility(View.VISIBLE)
        imgLoader.setVisibility(View.GONE)

        // The callback may be null; when present it is called with null, after the progress bar
        // replaces the status icon.
        mTransVal?.invoke(null)
    }
}
