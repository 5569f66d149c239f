/*
 * Builds one text-input form control from a JSON description and adds it to the given form layout.
 * It inflates a TextInputLayout holding a PrefixEditText and registers the renderer in the
 * presenter's widget map under CONTROL_ID. It then sets the caption and pre-filled value, and
 * gathers input filters and an input type that depend on CONTROL_SUB_TYPE. Finally it wires
 * completion events so that updateValidationIcon runs on success. The two lateinit fields are set
 * only by renderFormControl, so getCurrentData and updateValidationIcon must not run before it.
 */
package dalteza

import dalteza.AppUtils2.alphanumericFilter
import dalteza.AppUtils2.isBlankValue
import dalteza.ActionFilter.evaluateBusinessRule
import android.app.Activity
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText
import dataon.decimal.view.widget.PrefixEditText
import org.json.JSONObject

class EditTextRenderer : FormFieldRenderer {

    /**
     * Holds the JSON description of the control last rendered; reading it before renderFormControl
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData
    lateinit var mEditText : PrefixEditText

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        position: Int,
        isChild: Boolean
    ) {
        this.currentControlData=currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val mControlSubtype = currentControlData.optString("CONTROL_SUB_TYPE")
        val inflater = activity.layoutInflater

        val viewParent: View =
            inflater.inflate(R.layout.item_edit_text, null, false)
        // The view is attached before it is configured. The presenter cast throws
        // ClassCastException for any other FormViewPresenter, and a second control with the same
        // CONTROL_ID replaces the earlier map entry.
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this

        val til = viewParent.findViewById<View>(dataon.decimal.R.id.til_editText) as TextInputLayout
        mEditText = viewParent.findViewById<View>(dataon.decimal.R.id.et_default_edittext) as PrefixEditText
        mEditText!!.maxLines = Int.MAX_VALUE
        mEditText.setHorizontallyScrolling(false)
        val maxlength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val validationRegex = currentControlData.optString("VALIDATION_REGEX")

        // Composes the log child id, e.g. form "F1", header "Main", control "12", caption "Name"
        // gives "F1(Main)~~12(Name)".
        Logger.setChildID(
            mCurrentData.optString(
                "FORM_ID"
            ) + "(" + mCurrentData.optString(
                "FORM_HEADER"
            ) + ")~~" + mControlID + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )
        Logger.recordLog("CONTROL_ID--" + "[" + mControlID + "]", activity)
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            til,
            null,
            isChild,
            activity
        )

        til.tag = mControlID
        // CONTROL_ID must parse as an Int, otherwise toInt throws NumberFormatException and
        // rendering stops here.
        til.id = mControlID.toInt()
        val disableCopy = currentControlData.optString("DISABLE_COPY")
        // Copy and paste are disabled only for "Y" in any case. This relies on the inflated field
        // also being a CopyPasteConfigEditText.
        if (disableCopy.equals("Y", ignoreCase = true)) {
            (mEditText as CopyPasteConfigEditText).disableCopyPaste()
        }
        // Filters are collected here and installed together at the end, where they replace the
        // view's filter array in the order added. Each filter then sees the previous one's output.
        var filterList = ArrayList<InputFilter>()

        if (mControlSubtype != "SU" &&
            mControlSubtype != "SL" &&
            mControlSubtype != "T" && isBlankValue(
                mControlSubtype
            )
        ) {
            filterList.add(alphanumericFilter)
        }

        // optInt yields 0 when MAX_VALUE_LENGTH is missing or not numeric, so 0 means no length
        // limit; 10 caps the text at 10 characters.
        if (maxlength != 0) {
            filterList.add(InputFilter.LengthFilter(maxlength))
        }

        til.id = mControlID.toInt()
        mEditText!!.id = mControlID.toInt()
        til.hint = buildCaption(currentControlData, activity)

        // Pre-fills from the presenter's label for ASSOCIATED_ATTRIBUTE_ID, falls back to
        // DEFAULT_VALUE, and leaves the field empty if both are blank. The filters are installed
        // later, so this text is not passed through them.
        var mAssociatedLabels =
            mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"))
        if (isBlankValue(mAssociatedLabels)) mAssociatedLabels =
            currentControlData.optString("DEFAULT_VALUE")
        if (!isBlankValue(mAssociatedLabels)) mEditText.setText(mAssociatedLabels)

        val maskingScheme = currentControlData.optString("MASKING_SCHEME")
        FormFieldUtils.applyMask(this, maskingScheme, mEditText!!)

        // A subtype with no branch keeps the layout's input type and only the filters added above.
        // Within a branch, list order decides the filter order, e.g. "SL" applies the regex before
        // lower-casing.
        when (mControlSubtype) {
            "PWD" -> {
                mEditText.inputType=InputType.TYPE_CLASS_TEXT
                mEditText.transformationMethod = PasswordTransformationMethod()
            }
            "T" -> {
                mEditText.inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filterList.add(TextInputFilters.digitsFilter)
            }
            "L" -> {
                filterList.add(TextInputFilters.createLowerCaseFilter())
                if (!isBlankValue(validationRegex)) {
                    filterList.add(TextInputFilters.createRegexFilter(validationRegex))
                }
            }
            "SL" -> {
                if (!isBlankValue(validationRegex)) {
                    filterList.add(TextInputFilters.createRegexFilter(validationRegex))
                }
                filterList.add(TextInputFilters.createLowerCaseFilterCompat())
            }
            "AT" -> {
                mEditText.inputType=InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filterList.add(TextInputFilters.alphanumericFilter)
                filterList.addAll(TextInputFilters.withTitleCaseFilters(mEditText))
            }
            "AU" -> {
                filterList.add(TextInputFilters.alphanumericFilter)
                filterList.add(InputFilter.AllCaps())
            }
            "F" -> {
                val precXX = currentControlData.optString("PRECISION_FLOAT")

                var precX: Int
                // A missing or non-numeric PRECISION_FLOAT falls back to 1, so "3" gives 3 and ""
                // gives 1.
                try {
                    precX = Integer.parseInt(precXX)
                } catch (e: Exception) {
                    precX = 1
                }

                mEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                filterList.add(DecimalInputFilter(precX))
            }
            "AL" -> {
                filterList.addAll(TextInputFilters.withAlphanumericFilters(mEditText))
            }
            "N" -> {
                mEditText.inputType= InputType.TYPE_CLASS_NUMBER
            }

            "C" -> {
                mEditText.inputType=InputType.TYPE_CLASS_TEXT
                filterList.add(TextInputFilters.lettersFilter)
            }

            "CT" -> {
                mEditText.inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filterList.add(TextInputFilters.lettersFilter)
            }

            "CU" -> {
                filterList.add(TextInputFilters.lettersFilter)
                filterList.add(InputFilter.AllCaps())
                mEditText.inputType=InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            "CL" -> {
                filterList.add(TextInputFilters.lettersFilter)
                filterList.add(TextInputFilters.createLowerCaseFilter())
            }
            "U" -> {
                filterList.add(InputFilter.AllCaps())
                if (!isBlankValue(validationRegex)) filterList.add(
                    TextInputFilters.createRegexFilter(
                        validationRegex
                    )
                )
            }
            "ST" -> {
                mEditText.inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                if (!isBlankValue(validationRegex)) {
                    filterList.add(TextInputFilters.createRegexFilter(validationRegex))
                }
            }
            "SU" -> {
                if (!isBlankValue(validationRegex)) {
                    filterList.add(TextInputFilters.createRegexFilter(validationRegex))
                }
                mEditText.inputType=InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                filterList.add(InputFilter.AllCaps())
            }
        }

        // breakStrategy exists only from API 23, and 0 selects the simple line-break strategy.
        if (Build.VERSION.SDK_INT >= 23) mEditText.breakStrategy = 0
        mEditText.filters = filterList.toTypedArray()

        // Completion events go through a dispatcher tied to this field and its layout. Success
        // refreshes the validation icon and failure does nothing.
        ControlEventDispatcher(
            activity,
            mEditText,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            successCallback = { updateValidationIcon(activity) },
            failureCallback = { },
            textInputLayout = til
        ).dispatchEvent("ONCOMPLETION")

        // Only the form's first control takes focus, and only when it is still empty and visible.
        if (position == 0) {
            if (isBlankValue(mEditText!!.text.toString())) {
                if (mEditText.visibility == View.VISIBLE) mEditText.requestFocus()
            }
        }
    }

    /**
     * Shows a filled circle at the end of the field when CONTROL_VALID_GRP_ID is non-blank and
     * evaluateBusinessRule returns true for it, and clears all compound drawables otherwise. The
     * rule id is read again with optInt, which yields 0 for a non-numeric id. The rules map passed
     * in starts empty.
     */
    fun updateValidationIcon(activity: Activity) {
        val ruleId = currentControlData.optString("CONTROL_VALID_GRP_ID"); val rulesList = HashMap<String,ArrayList<String>>()
        if (!isBlankValue(ruleId) && evaluateBusinessRule(activity, rulesList, currentControlData.optInt(
                "CONTROL_VALID_GRP_ID"
            ))) {
            mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filled_circle, 0)
        } else {
            mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        }
    }
}
