/*
 * Renders a date form field as a read-only text box inside a hinted text-input container, and
 * fills it from the presenter's stored label in dd-MM-yyyy form. renderFormControl inflates the
 * row, registers this renderer in the presenter's widget map under the control id, and sets
 * caption, id and visibility. It then hands an ONCLICK handler to ControlEventDispatcher. That
 * handler hides the keyboard and opens a DatePickerDialogFragment bounded by the control's min and
 * max strings, whose DatePickerChangeListener writes the chosen date back and calls the
 * dispatcher's callback.
 */
package dalteza

import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

class DateFieldControl2 : FormFieldRenderer {
    /**
     * Set by renderFormControl, so getCurrentData throws if it is called before a render.
     */
    lateinit var currentControlData: JSONObject
    override fun getCurrentData() = currentControlData


    private fun setupDatePicker(
        layout: TextInputLayout,
        text: EditText,
        minDate: String,
        maxDate: String,
        onDateSelected: ((String?) -> Unit)?,
        activity: HostActivity
    ) {
        val datePicker = DatePickerDialogFragment()
        datePicker.applyDateRange(AppUtils2.buildDatePickerBundle(minDate, maxDate, null))
        datePicker.setOnDateSetListener(DatePickerChangeListener(text = text,onDateSelected, layout))
        datePicker.showDialog(activity.supportFragmentManager, "")
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout, currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject,
        activity: HostActivity, startPosition: Int, mIsChild: Boolean
    ) {
        this.currentControlData = currentControlData
        val iControlId = currentControlData.optString("CONTROL_ID")
        // For a date control, the min and max length fields carry the picker's date bounds, passed
        // on unchanged as strings.
        val iMinDate = currentControlData.optString("MIN_VALUE_LENGTH")
        val iMaxDate = currentControlData.optString("MAX_VALUE_LENGTH")
        val view = activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(view)
        // The cast requires the presenter to be a FormViewPresenterImpl; any other implementation
        // throws ClassCastException.
        val widgetMap = (mFormViewPresenter as FormViewPresenterImpl).widgetMap
        widgetMap[iControlId] = this
        val edtControl = view.findViewById<EditText>(IdResources.et_default_edittext)
        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val value = mFormViewPresenter.getLabel(associatedAttributeId)
        if (!AppUtils2.isBlankValue(value)) {
            edtControl.setText(DateUtils.convertDateFormat(value, "dd-MM-yyyy"))
        }
        val tilContainer = view.findViewById<TextInputLayout>(IdResources.til_editText)
        val logc = mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" +
                "~~" + iControlId + "(" + currentControlData.optString("CAPTION") + ")"
        Logger.setChildID(logc)
        Logger.recordLog("CONTROL_ID--[$iControlId]", activity)
        tilContainer.hint = buildCaption(currentControlData,activity)
        tilContainer.tag = iControlId
        // toInt throws NumberFormatException when CONTROL_ID is not numeric.
        tilContainer.id = iControlId.toInt()

        // Blocking focus and long-press keeps the keyboard and text menu away, so the date can
        // only come from the picker.
        edtControl.isFocusable = false
        edtControl.isLongClickable = false
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            tilContainer,
            null,
            mIsChild,
            activity
        )

        val tb = ControlEventDispatcher(activity,edtControl,currentControlData,mFormViewPresenter,mCurrentData,{onDateSelected->
            Utils.hideKeyboard(activity)
            setupDatePicker(tilContainer, edtControl, iMinDate, iMaxDate, onDateSelected, activity)
        }, NoOpStringConsumerA, NoOpStringConsumerB, tilContainer)
        tb.dispatchEvent("ONCLICK")


    }
}
