/*
 * Renders a plain single-line text form control with no masking or character filter.
 * renderFormControl inflates the item layout, registers this renderer in the presenter's widget
 * map under CONTROL_ID, and seeds the text from the presenter's label for the associated attribute
 * or from DEFAULT_VALUE. It then adds an optional length limit, applies visibility and copy
 * settings, and fires the ONCOMPLETION event.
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

class PlainTextControl : FormFieldRenderer {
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
        val view = activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val defaultValueEditText =
            view.findViewById<CopyPasteConfigEditText>(IdResources.et_default_edittext)
        val textInputLayout = view.findViewById<TextInputLayout>(IdResources.til_editText)
        val maxValueLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        defaultValueEditText.inputType = InputType.TYPE_CLASS_TEXT
        textInputLayout.tag = controlId
        textInputLayout.id = controlId.toInt()
        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var value = mFormViewPresenter.getLabel(associatedAttributeId)
        if(AppUtils2.isBlankValue(value))
            value = currentControlData.optString("DEFAULT_VALUE")
        if(!AppUtils2.isBlankValue(value))
          defaultValueEditText.setText(value)

        val inputFilters = ArrayList<InputFilter>()



        if (maxValueLength != 0) {
            inputFilters.add(InputFilter.LengthFilter(maxValueLength))
        }
        // Appends to the field's existing filters instead of replacing them; with MAX_VALUE_LENGTH
        // 0 or absent, the existing array is kept unchanged.
        defaultValueEditText.filters = defaultValueEditText.filters + inputFilters

        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            textInputLayout.visibility = View.GONE
        }

        textInputLayout.id = controlId.toInt()
        // The edit text takes the same numeric CONTROL_ID as the layout, so both views carry one
        // id.
        defaultValueEditText.id = controlId.toInt()
        textInputLayout.hint = buildCaption(currentControlData, activity)


        // Visibility and enablement are handed to applyVisibility, which runs after the
        // DEFAULT_VISIBILITY check above.
        applyVisibility(
            mFormViewPresenter, currentControlData,
            textInputLayout, null, isEditable, activity
        )
        if (currentControlData.optString("DISABLE_COPY").equals("Y",true)) {
            defaultValueEditText.disableCopyPaste()
        }
        // The event fires last, after the text, filters, visibility and copy settings are in
        // place.
        ControlEventDispatcher(
            activity, defaultValueEditText,
            currentControlData,
            mFormViewPresenter, mCurrentData, null, {}, {}, textInputLayout, null
        )
            .dispatchEvent("ONCOMPLETION")

    }

}
