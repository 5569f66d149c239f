/*
 * Renders a read-only date field into a form layout and opens a date picker dialog when it is
 * clicked, limited by configured minimum and maximum date expressions. renderFormControl inflates
 * the input, registers this renderer with the presenter, fills in any existing value, and builds a
 * click lambda that it hands to ControlEventDispatcher. That lambda calls openDatePickerFor, which
 * picks the starting date and the limits. It then attaches a DatePickerSelectionListener, which
 * writes the chosen date back as dd-MM-yyyy and calls the dispatcher's callback.
 * currentControlData is set during rendering, so getCurrentData works only after renderFormControl
 * has run.
 */
package dalteza

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class DatePickerControl : FormFieldRenderer {
    /**
     * lateinit: reading it through getCurrentData before renderFormControl assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        i: Int,
        isModifiedDBRItem: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val vi = activity.layoutInflater
        val v = vi.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(v)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controlId, this)
        val editText = v.findViewById<View>(dataon.decimal.R.id.et_default_edittext) as EditText
        val textInputLayout = v.findViewById<View>(dataon.decimal.R.id.til_editText) as TextInputLayout
        val hint = buildCaption(currentControlData, activity)
        textInputLayout.hint = hint
        textInputLayout.tag = controlId
        // CONTROL_ID must be a decimal integer string: toInt throws NumberFormatException for
        // anything else, including an empty value.
        textInputLayout.id = controlId.toInt()
        // With focus and long-click turned off, the keyboard does not open, so the date is set
        // through the picker rather than by typing.
        editText.isFocusable = false
        editText.isLongClickable = false
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + controlId + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)
        applyVisibility(mFormViewPresenter, currentControlData, textInputLayout, null, isModifiedDBRItem, activity)
        val associatedTaskId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val txtValue = mFormViewPresenter.getLabel(associatedTaskId)
        val defaultValue = currentControlData.optString("DEFAULT_VALUE")
        // Fills the field from the label of the associated attribute, converted to dd-MM-yyyy, the
        // same shape the selection listener writes.
        if (!AppUtils2.isBlankValue(txtValue)) {
            editText.setText(DateUtils.convertDateFormat(txtValue, "dd-MM-yyyy"))
        }
        var minValue = currentControlData.optString("MIN_VALUE_LENGTH")
        var maxValue = currentControlData.optString("MAX_VALUE_LENGTH")
        var showFutureDate = false
        // An empty minimum or maximum falls back to the AppConstants defaults. An empty maximum
        // also sets showFutureDate, which makes the picker open on today rather than on the
        // maximum when no default is configured.
        if (minValue.length == 0) {
            minValue = AppConstants.DATE_MIN_LENGTH
        }
        if (maxValue.length == 0) {
            maxValue = AppConstants.DATE_MAX_LENGTH
            showFutureDate = true
        }
        // The dispatcher supplies the callback, which is passed through to the selection listener
        // and called once a date is picked.
        val onClick: (((String?) -> Unit)?) -> Unit = { callback ->
            Utils.hideKeyboard(activity)
            openDatePickerFor(editText = editText, textInputLayout = textInputLayout, MIN_VALUE_LENGTH = minValue, MAX_VALUE_LENGTH = maxValue, activity = activity, defaultValue = defaultValue, currentControlData = currentControlData, callback = callback, FORM_ID = mCurrentData.optString("FORM_ID"), showFutureDate = showFutureDate)
        }
        // The click lambda is reached only through this dispatcher; the two no-op objects fill its
        // other two string-handler slots.
        val binder = ControlEventDispatcher(
            activity,
            editText,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            onClick,
            NoopStringHandler,
            NoopStringListener,
            textInputLayout = textInputLayout
        )
        binder.dispatchEvent("ONCLICK")
    }

    private fun openDatePickerFor(
        editText: EditText,
        textInputLayout: TextInputLayout,
        MIN_VALUE_LENGTH: String,
        MAX_VALUE_LENGTH: String,
        activity: HostActivity,
        defaultValue: String,
        currentControlData: JSONObject, callback: ((String?) -> Unit)?,
        FORM_ID: String,
        showFutureDate: Boolean,
    ) {
        // All three expressions are parsed the same way. cu_cal is used only for the today case
        // below.
        val cu_cal = AppUtils2.parseCalendarExpression(AppConstants.CURRENT_DATE,true)
        val min_cal = AppUtils2.parseCalendarExpression(MIN_VALUE_LENGTH,true)
        val max_cal = AppUtils2.parseCalendarExpression(MAX_VALUE_LENGTH,true)
        // Start from the entered value, else the default, else the max date (today when no max is configured)
        var currentDate = max_cal.time
        // Here the no-default case starts on today. When a default is present and the field is
        // blank, the branch below replaces this with the default.
        if (showFutureDate && defaultValue.isEmpty()) {
            currentDate = cu_cal.time
        }
        val value = editText.text.toString()
        if (!AppUtils2.isBlankValue(defaultValue) && AppUtils2.isBlankValue(value)) {
            val default_cal = AppUtils2.parseCalendarExpression(defaultValue, true)
            currentDate = default_cal.time
        } else if (!AppUtils2.isBlankValue(value)) {
            currentDate =
                DateUtils.parseDate(DateUtils.convertDateFormat(value, "dd-MM-yyyy"))
        }
        val builder = DatePickerDialog.Builder(activity)
        builder.reset()
        builder.clearSelection()
        builder.setInitialDate(currentDate)
        // The limits come straight from the parsed expressions, so the dialog blocks any selection
        // outside the minimum to maximum range.
        builder.setMinDate(min_cal.time)
        builder.setMaxDate(max_cal.time)
        builder.setMode(-1)
        builder.setAccentColor(ContextCompat.getColor(activity, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary))
        // The listener keeps references to this field's views and the callback, so a selection
        // updates this field's own EditText.
        builder.setSelectionListener(DatePickerSelectionListener(FORM_ID, currentControlData, activity, textInputLayout, editText, callback))
        builder.show()
    }
}
