/*
 * Renders a PAN entry field into a form from a JSON control description. It inflates the layout,
 * registers itself in the presenter's widget map and prefills the value from the saved attribute
 * or the default. It then applies masking, copy and input filters, visibility and existing
 * validation state. Finally it starts a verification event whose callbacks toggle the spinner, the
 * status icon and the user-name text.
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
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText

import org.json.JSONObject

class PanInputControl : FormFieldRenderer {

    /**
     * Set by each render call; reading it through getCurrentData before renderFormControl runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        marginlayoutParamsKeepKycinDp: Int,
        isForApplicant: Boolean
    ) {

        this.currentControlData = currentControlData

        val controlId = currentControlData.optString("CONTROL_ID")

        // Inflated with no parent, then appended as the last child of the form layout.
        val view = activity.layoutInflater.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_pan_layout, null, false)
        mFormsLayoutll.addView(view)

        /* add to form map */
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val mEtPan = view.findViewById<CopyPasteConfigEditText>(R.id.et_pan_text)
        val mLlLayout = view.findViewById<LinearLayout>(R.id.ll_pan_layout)
        val mUserName = view.findViewById<TextView>(R.id.tv_pan_user_detail)
        val mPanTextInputLayout = view.findViewById<TextInputLayout>(R.id.til_pan_editText)
        val mVerifyStatus = view.findViewById<ImageView>(R.id.iv_pan_status)
        val mProgressBar = view.findViewById<ProgressBar>(R.id.progress_pan)
        mProgressBar.indeterminateDrawable.setColorFilter(
            Color.parseColor("#FFA900"),
            PorterDuff.Mode.SRC_ATOP
        )

        mPanTextInputLayout.hint = buildCaption(currentControlData, activity)
        val attributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")

        // The presenter's saved label wins; DEFAULT_VALUE is used only when that label is blank,
        // and the field stays empty when both are blank.
        var associatedAttrValue = mFormViewPresenter.getLabel(attributeId)
        if (AppUtils2.isBlankValue(associatedAttrValue)) {
            associatedAttrValue = currentControlData.optString("DEFAULT_VALUE")
        }

        if (!AppUtils2.isBlankValue(associatedAttrValue)) {
            mEtPan.setText(associatedAttrValue)
        }


        val maskingScheme = currentControlData.optString("MASKING_SCHEME")
        FormFieldUtils.applyMask(this, maskingScheme, mEtPan)

        if (currentControlData.optString("DISABLE_COPY").equals("Y", true)) {
            mEtPan.disableCopyPaste()
        }

        AppUtils2.setUppercaseFilter(mEtPan)

        mLlLayout.tag = controlId
        mPanTextInputLayout.tag = controlId

        // CONTROL_ID must be numeric text; a missing id gives an empty string from optString and
        // toInt throws.
        mLlLayout.id = controlId.toInt()
        // For example, FORM_ID "12", FORM_HEADER "KYC", control "7" and CAPTION "PAN" give
        // "12(KYC)~~7(PAN)".
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + controlId + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog(
            "CONTROL_ID--[" + controlId + "]",
            activity
        )

        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            mLlLayout,
            mPanTextInputLayout,
            isForApplicant,
            activity
        )

        // if control already validated then set image status accordingly
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("CONTROL_VALID_GRP_ID"),
                false
            )
        ) {
            mVerifyStatus.visibility = View.VISIBLE
        }

        // resultCallback shows the spinner and hides the tick. Success hides the spinner and, only
        // for non-blank text, shows the tick and the returned name. Failure hides the spinner,
        // tick and name.
        val validationScheduledEvent = ControlEventDispatcher(
            activity, mEtPan, currentControlData, mFormViewPresenter, mCurrentData, resultCallback = {
                showLoading(mProgressBar, mVerifyStatus, it)
            }, successCallback = {
                mProgressBar.visibility = View.GONE
                if (!AppUtils2.isBlankValue(it)) {
                    mVerifyStatus.visibility = View.VISIBLE
                    mUserName.text = it
                    mUserName.visibility = View.VISIBLE
                }
            }, failureCallback = {
                mProgressBar.visibility = View.GONE
                mVerifyStatus.visibility = View.GONE

                mUserName.visibility = View.GONE
            },textInputLayout = mPanTextInputLayout,initialValue = "PANVRF"
        )

        // Dispatched before the input filters below are installed.
        validationScheduledEvent.dispatchEvent()

        // optInt yields 0 when MAX_VALUE_LENGTH is missing or non-numeric, and 0 adds no length
        // limit. With 10, input is cut to ten characters.
        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val arrayFilters = arrayListOf<InputFilter>()
        arrayFilters.add(AppUtils2.alphanumericFilter)
        if(maxLength!=0){
            arrayFilters.add(InputFilter.LengthFilter(maxLength))
        }
        arrayFilters.add(TextInputFilters.spaceFilter)
        arrayFilters.add(InputFilter.AllCaps())

        // Replaces the whole filter array, applied in order: alphanumeric, optional length, space,
        // all caps.
        mEtPan.filters = arrayFilters.toTypedArray()

        // refill the saved value unless the validation group's business rule holds
        val attributeIdPAN = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // Refills only when the saved label is non-blank, a group id is present and the group's
        // business rule, evaluated with an empty map, is false. Because setText runs the filters,
        // the refilled value is filtered too.
        if(!AppUtils2.isBlankValue(mFormViewPresenter.getLabel(attributeIdPAN)) && !AppUtils2.isBlankValue(currentControlData.optString("CONTROL_VALID_GRP_ID")) &&
            !ActionFilter.evaluateBusinessRule(activity, hashMapOf<String,ArrayList<String>>(),
                currentControlData.optInt("CONTROL_VALID_GRP_ID"))){
            mEtPan.setText(mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")))
        }
    }

    /**
     * Shows the spinner and hides the tick, then invokes the given callback with null if one is
     * passed.
     */
    private fun showLoading(mProgressBar: ProgressBar,mVerifyStatus: ImageView,it: ((String?) -> Unit)?){
        mProgressBar.visibility = View.VISIBLE
        mVerifyStatus.visibility = View.GONE
        it?.invoke(null)
    }
}
