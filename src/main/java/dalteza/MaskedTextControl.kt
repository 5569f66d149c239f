/*
 * Renders a single-line text form control whose input is upper-cased, filtered to alphanumerics by
 * AppUtils2, optionally length-limited and masked through FormFieldUtils. renderFormControl
 * inflates the item layout, appends it to the form layout and registers this renderer in the
 * presenter's widget map under CONTROL_ID. It then sets visibility and enablement from the control
 * JSON and the presenter's validation groups. It seeds the text from the presenter's label for the
 * associated attribute, falling back to DEFAULT_VALUE, and fires ONCOMPLETION last.
 */
package dalteza

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText
import org.json.JSONObject

class MaskedTextControl : FormFieldRenderer {
    /**
     * Set at the start of renderFormControl; getCurrentData throws if it is read before any
     * render.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        index: Int,
        isEditable: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")

                val formField = activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)
                mFormsLayoutll.addView(formField)
                (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controlId, this)
                val defaultValueEditText =
                    formField.findViewById<CopyPasteConfigEditText>(IdResources.et_default_edittext)
        val textInputLayout = formField.findViewById<TextInputLayout>(IdResources.til_editText)
                textInputLayout.hint = buildCaption(currentControlData, activity)
                defaultValueEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                // optInt yields 0 when the key is absent or not numeric, and the check below
                // treats 0 as no length limit.
                val maxValueLength = currentControlData.optInt("MAX_VALUE_LENGTH")
                val filters = ArrayList<InputFilter>()

                val alphaNumericFilter = AppUtils2.alphanumericFilter
                filters.add(alphaNumericFilter)
                if (maxValueLength != 0) {
                    filters.add(InputFilter.LengthFilter(maxValueLength))

                }
                textInputLayout.tag = controlId
                // CONTROL_ID must parse as an integer or toInt throws NumberFormatException; for
                // example "1042" becomes view id 1042.
                textInputLayout.id = controlId.toInt()

                if (currentControlData.optString("DISABLE_COPY").equals("Y",true)) {
                    defaultValueEditText.disableCopyPaste()
                }


                if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
                    textInputLayout.visibility = View.GONE

                }


                // A valid disable group disables the field; otherwise an editable form with
                // FORM_DISABLE_OVERRIDE of N also disables it.
                if (mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"), false))
                    defaultValueEditText.isEnabled = false
                else if (isEditable && currentControlData.optString("FORM_DISABLE_OVERRIDE") == "N") {
                    defaultValueEditText.isEnabled = false

                }
                // A valid visibility group shows the layout even when DEFAULT_VISIBILITY of N hid
                // it above, so this check has to run after that one.
                if (mFormViewPresenter.isGroupValid(currentControlData.optInt("VISIBILITY_VALID_GRP_ID"), false))
                    textInputLayout.visibility = View.VISIBLE


                val maskingScheme = currentControlData.optString("MASKING_SCHEME")
                FormFieldUtils.applyMask(this, maskingScheme, defaultValueEditText)
                // Assigning filters replaces whatever filter array the field held before, leaving
                // only the alphanumeric filter and the optional length filter.
                defaultValueEditText.filters = filters.toTypedArray()
        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var value = mFormViewPresenter.getLabel(associatedAttributeId)
        if(AppUtils2.isBlankValue(value))
            value = currentControlData.optString("DEFAULT_VALUE")
        if(!AppUtils2.isBlankValue(value))
            defaultValueEditText.setText(value)
        ControlEventDispatcher(activity, defaultValueEditText, currentControlData,
                        mFormViewPresenter, mCurrentData, null, {

            }, { }, textInputLayout, null).dispatchEvent("ONCOMPLETION")

            }


}
