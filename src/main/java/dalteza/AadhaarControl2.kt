/*
 * Renders an Aadhaar-number input into a form layout from its JSON control definition and connects
 * it to the form presenter. renderFormControl inflates the item layout and registers this renderer
 * in the presenter's widget map under CONTROL_ID. It then attaches a text watcher that drives the
 * scan icon and error state, and dispatches the control's events with a callback that starts the
 * Aadhaar check. Finally it installs input filters and pre-fills the field from the associated
 * attribute or the default value, then masks it. Most other overrides only forward to the
 * FormFieldRenderer defaults.
 */
package dalteza

import dalteza.AppUtils2.alphanumericFilter
import dalteza.AppUtils2.isBlankValue
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AadhaarControl2 : FormFieldRenderer {
    /**
     * Set only inside renderFormControl, so calling getCurrentData before rendering throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject
    override fun getCurrentData() = currentControlData

    override fun buildLabel(label: String): Spanned = super.buildLabel(label)

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: java.util.ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        withDefferedMessage: Boolean,
        buttonType: String
    ) {
        super.renderFormButtons(mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, withDefferedMessage, buttonType)
    }

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, o: Any?) = super.appendToArray(arr, o)

    /**
     * Hands this renderer, the scheme string and the view to FormFieldUtils.applyMask.
     */
    fun applyMasking(maskingScheme: String, view: TextView) = FormFieldUtils.applyMask(this, maskingScheme, view)

    /**
     * Only forwards to applyVisibility. renderFormControl passes the wrapper LinearLayout as view
     * and the TextInputLayout as layout.
     */
    fun attachListeners(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        layout: View?,
        editable: Boolean,
        activity: HostActivity
    ) {
        applyVisibility(mFormViewPresenter, currentControlData, view, layout, editable, activity)
    }

    override fun buildCaption(jsonObject: JSONObject, activity: HostActivity): Spanned =
        super.buildCaption(jsonObject, activity)

   override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        layout: Int,
        editable: Boolean
    ) {
        // Stored first, so getCurrentData returns this control's definition while the rest of
        // rendering runs and when callbacks fire later.
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent = activity.layoutInflater.inflate(R.layout.item_aadhaar, null, false)
        val offlineValidation = currentControlData.optString("OFFLINE_VALIDATION")
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
        val aadhaarTextField: EditText = viewParent.findViewById(IdResources.et_aadhaar_number)
        val aadhaarTextFieldLL: LinearLayout = viewParent.findViewById(IdResources.ll_aadhaar_layout)
        val textInputLayout: TextInputLayout = viewParent.findViewById(IdResources.til_editText)
        val scanImage: ImageView = viewParent.findViewById(IdResources.iv_scan_aadhar)
        val aadhaarLoader: ImageView = viewParent.findViewById(IdResources.iv_aadhaar_loader)
        textInputLayout.hint = buildCaption(currentControlData, activity)
        aadhaarTextFieldLL.tag = mControlID
        textInputLayout.tag = mControlID
        // CONTROL_ID must be numeric: toInt throws NumberFormatException otherwise. The numeric id
        // lets the wrapper be found with findViewById on the form layout.
        aadhaarTextFieldLL.id = mControlID.toInt()
        // Builds the logger's child id. For example, FORM_ID "F1", FORM_HEADER "Apply", control
        // "12" and CAPTION "Aadhaar" give "F1(Apply)~~12(Aadhaar)", the same format
        // AadhaarTextWatcher logs on every edit.
        val parentControlId: String = mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + mControlID + "(" + currentControlData.optString("CAPTION") + ")"
        Logger.setChildID(parentControlId)
        Logger.recordLog("CONTROL_ID--[$mControlID]", activity)
        attachListeners(mFormViewPresenter, currentControlData,aadhaarTextFieldLL, textInputLayout,editable, activity)
        val wadhString = currentControlData.optString("WADH_STRING")
        val wadhtype = currentControlData.optString("WADH_TYPE")
        // optInt yields 0 when the group id is absent. The loader is shown only when the presenter
        // reports that group as valid.
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("CONTROL_VALID_GRP_ID"), false)) {
            aadhaarLoader.visibility = View.VISIBLE
        }
        aadhaarTextField.addTextChangedListener(
            AadhaarTextWatcher(
                mCurrentData,
                mControlID,
                currentControlData,
                activity,
                offlineValidation, aadhaarTextField, scanImage, textInputLayout
            )
        )
        // When the result callback runs, it first hands the call to the presenter and then
        // launches the Aadhaar check with code 10 and the WADH values. A failure stores its
        // message under "ERROR", with null stored as "".
        ControlEventDispatcher(
            activity,
            scanImage,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            resultCallback = { call ->
                mFormViewPresenter.updateHighOrderFunctionCallback(call, currentControlData)
                AppUtils2.checkAadhaarAndLaunch(activity, 10, mFormsLayoutll, wadhString, wadhtype)
            },
            successCallback = {},
            failureCallback = { str -> mFormViewPresenter.putValue("ERROR", str ?: "") },
            textInputLayout = textInputLayout
        ).dispatchEvent()

        // optInt returns 0 when MAX_VALUE_LENGTH is missing, and 0 means no length filter: only
        // the alphanumeric filter is installed.
        val maxValueLength: Int = currentControlData.optInt("MAX_VALUE_LENGTH")
        val inputFilters = arrayListOf<InputFilter>()
        inputFilters.add(alphanumericFilter)
        if (maxValueLength != 0) inputFilters.add(InputFilter.LengthFilter(maxValueLength))
        aadhaarTextField.filters = inputFilters.toTypedArray()
        // For example, ASSOCIATED_ATTRIBUTE_ID "APPL" gives the lookup key "APPL.AADHAAR_NUMBER".
        val associatedAtb = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + "." + "AADHAAR_NUMBER"
        var value = mFormViewPresenter.getLabel(associatedAtb)
        // Falls back to DEFAULT_VALUE only when the presenter holds nothing for the attribute.
        if (isBlankValue(value)) {
            value = currentControlData.optString("DEFAULT_VALUE")
        }
        // Masking is applied only to a pre-filled value, after it has been formatted and set.
        if (!isBlankValue(value)) {
            aadhaarTextField.setText(Utils.formatAadhaar(value))
            val maskingScheme = currentControlData.optString("MASKING_SCHEME")
            applyMasking(maskingScheme, aadhaarTextField)
        }
    }
}
