/*
 * Inflates a numeric text field into the form layout and registers this renderer in the
 * presenter's widget map under its control id. It then sets the hint, prefix, input filters,
 * starting value, copy restriction and visibility from the control's JSON. After setup it fires
 * the ONCOMPLETION event through a ControlEventDispatcher, whose result callback refreshes the
 * validation icon, and it also refreshes the icon once directly. currentData and editText are set
 * during rendering and read later by applyValidationIcon, so renderFormControl must run first.
 */
package dalteza

import android.app.Activity
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.PrefixEditText
import org.json.JSONObject

/**
 * Renders a numeric text entry control with an optional country-code prefix,
 * max length, attribute or default value, copy restriction, completion event and validation icon.
 */
class EditTextControlRenderer : FormFieldRenderer {

    /**
     * Holds the control JSON from the latest render; reading it before renderFormControl runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var currentData: JSONObject
    override fun getCurrentData() = currentData
    lateinit var editText: PrefixEditText

    override fun renderFormControl(
        formsLayout: LinearLayout,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        length: Int,
        isApplyVisibility: Boolean
    ) {
        // Stored first so that the validation icon code, called here and from the dispatcher
        // callback, reads this control's rule group.
        currentData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val countryCode = currentControlData.optString("COUNTRY_CODE")

        val inflater = activity.layoutInflater
        val itemLayout = inflater.inflate(
            dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_edit_text, null, false
        )
        // The view is added before it is configured, and the widgetMap entry lets the presenter
        // look up this renderer by control id.
        formsLayout.addView(itemLayout)
        (formPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        editText = itemLayout.findViewById(R.id.et_default_edittext)

        // Set prefix if country code exists
        if (!AppUtils2.isNullOrEmptyValue(countryCode)) {
            // The prefix is kept in the tag with a trailing space, so a country code of "62"
            // becomes "62 ".
            editText.tag = "$countryCode "
        }

        val textInputLayout = itemLayout.findViewById<TextInputLayout>(R.id.til_editText)
        textInputLayout.hint = buildCaption(currentControlData, activity)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        textInputLayout.tag = controlId
        // toInt throws NumberFormatException when CONTROL_ID is not numeric, including when it is
        // empty.
        textInputLayout.id = controlId.toInt()

        Logger.setChildID(
            "${mCurrentData.optString("FORM_ID")}(${mCurrentData.optString("FORM_HEADER")})~~$controlId(${currentControlData.optString("CAPTION")})"
        )
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)

        applyVisibility(
            formPresenter,
            currentControlData,
            textInputLayout,
            null,
            isApplyVisibility,
            activity
        )

        // Apply input filters: shared filter and optional max length
        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filterArray = ArrayList<InputFilter>()
        filterArray.add(AppUtils2.alphanumericFilter)
        // optInt returns 0 when the key is missing or not numeric, so zero means no limit; a value
        // of 10 adds a 10-character LengthFilter after the shared filter.
        if (maxLength != 0) {
            filterArray.add(InputFilter.LengthFilter(maxLength))
        }
        editText.filters = filterArray.toTypedArray()

        // Set value from attributes or default
        val attrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var attributeValue = formPresenter.getLabel(attrId)
        // The attribute value takes precedence, and DEFAULT_VALUE is used only when that value is
        // blank.
        if (AppUtils2.isBlankValue(attributeValue)) {
            attributeValue = currentControlData.optString("DEFAULT_VALUE")
        }
        if (!AppUtils2.isBlankValue(attributeValue)) {
            editText.setText(attributeValue)
        }

        // Disable copy if required
        if (currentControlData.optString("DISABLE_COPY").equals("Y", ignoreCase = true)) {
            editText.disableCopyPaste()
        }

        // Set up ONCOMPLETION event dispatcher - updates validation icon after event completes
        val dispatcher = ControlEventDispatcher(
            activity,
            editText,
            currentControlData,
            formPresenter,
            mCurrentData,
            resultCallback = { _ ->
                // Update validation icon AFTER event completes
                applyValidationIcon(activity)
            },
            successCallback = { _ ->
            },
            textInputLayout = textInputLayout
        )
        // Fired after the starting text is set, so event handlers see the prefilled value.
        dispatcher.dispatchEvent("ONCOMPLETION")

        // Only the first control (length 0) takes focus, and only when it is empty and visible.
        if (length == 0 && AppUtils2.isBlankValue(editText.text.toString()) && editText.visibility == View.VISIBLE) {
            editText.requestFocus()
        }

        // Sets the icon right away; the dispatcher's result callback may set it again once the
        // event finishes.
        applyValidationIcon(activity)
    }

    fun applyValidationIcon(activity: Activity) {
        // optString returns an empty string for a missing key, so a control with no rule group
        // always has its icon cleared.
        if (AppUtils2.isBlankValue(currentData.optString("CONTROL_VALID_GRP_ID"))) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else if (ActionFilter.evaluateBusinessRule(
                activity,
                hashMapOf(),
                currentData.optInt("CONTROL_VALID_GRP_ID")
            )
        ) {
            // A filled circle is drawn at the right end when the rule passes, evaluated with an
            // empty value map.
            editText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.filled_circle, 0
            )
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
