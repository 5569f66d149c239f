/*
 * Renders a month-year form field. It inflates a text input, registers itself in the presenter's
 * widget map, shows the saved value as MM-yyyy, and binds the field's event to a date picker. The
 * picker is bounded by the control's MIN/MAX_VALUE_LENGTH expressions. DatePickedListener writes
 * the chosen month back into the same EditText and then calls the event's callback.
 */
package dalteza

import dalteza.DateUtils.convertDateFormat
import dalteza.DateUtils.parseMonthYear
import dalteza.Utils.hideKeyboard
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import java.util.Date

import org.json.JSONObject

class MonthYearInputControl : FormFieldRenderer {

    /**
     * Holds the control JSON from the latest renderFormControl call. Reading it before any render
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject, activity: HostActivity, index: Int, copyValues: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")

        val inflater = activity.layoutInflater
        // The view is inflated with no root, so the layout's own root params are dropped and
        // addView gives it default params from mFormsLayoutll.
        val view = inflater.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(view)

        // register this control with the presenter under its control id
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val editText = view.findViewById<View>(dataon.decimal.R.id.et_default_edittext) as EditText
        val textInputLayout = view.findViewById<View>(dataon.decimal.R.id.til_editText) as TextInputLayout

        textInputLayout.hint = buildCaption(currentControlData, activity)
        textInputLayout.tag = controlId
        // toInt throws NumberFormatException when CONTROL_ID is not numeric.
        textInputLayout.id = controlId.toInt()

        // The field can't take focus, so the keyboard is not used. The text changes only through
        // the picker.
        editText.isFocusable = false
        editText.isLongClickable = false

        val formId = mCurrentData.optString("FORM_ID")
        val formDesc = mCurrentData.optString("FORM_HEADER")
        // For example, FORM_ID 12, FORM_HEADER Leave and control 5 with CAPTION Month give
        // "12(Leave)~~5(Month)".
        val childID = "$formId($formDesc)~~$controlId(${currentControlData.optString("CAPTION")})"
        Logger.setChildID(childID)
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)

        applyVisibility(mFormViewPresenter, currentControlData, textInputLayout, null, copyValues, activity)

        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val value: String? = mFormViewPresenter.getLabel(associatedAttributeId)
        val defaultValue = currentControlData.optString("DEFAULT_VALUE")
        // A blank stored value leaves the field empty, so DEFAULT_VALUE can later pick the
        // picker's starting date.
        if (!AppUtils2.isBlankValue(value))
            editText.setText(convertDateFormat(value, "MM-yyyy"))
        // These strings go to openDatePicker as minDate and maxDate, where they are parsed as
        // calendar expressions.
        val minLengthValue = currentControlData.optString("MIN_VALUE_LENGTH")
        val maxLengthValue = currentControlData.optString("MAX_VALUE_LENGTH")

        // The first lambda hides the keyboard and opens the picker. It passes its argument on as
        // currentCallBack, which DatePickedListener calls after a pick.
        val ceDispatcher = ControlEventDispatcher(activity, editText, currentControlData, mFormViewPresenter, mCurrentData,
            {
                hideKeyboard(activity)
                val formId = mCurrentData.optString("FORM_ID")
                openDatePicker(
                    editText,
                    textInputLayout,
                    minLengthValue,
                    maxLengthValue,
                    activity,
                    defaultValue,
                    currentControlData,
                    it,
                    formId
                )
            }, NoOpStringCallback, NoOpNullableStringCallback, textInputLayout
        )
        ceDispatcher.dispatchEvent("ONCLICK")
    }

    private fun openDatePicker(
        et: EditText, textInputLayout: TextInputLayout, minDate: String, maxDate: String, activity: HostActivity,
        defaultDate: String, controlData: JSONObject, currentCallBack: ((String?) -> Unit)?, formId: String
    ) {
        val minCalendar = AppUtils2.parseCalendarExpression(minDate, true)
        val maxCalendar = AppUtils2.parseCalendarExpression(maxDate, true)

        // Starting selection: the field's current text when present; otherwise DEFAULT_VALUE when
        // one is set; otherwise the latest allowed date.
        var defaultSelectedDate: Date = maxCalendar.time
        val selectedText = et.text.toString()
        if (!AppUtils2.isBlankValue(defaultDate) && AppUtils2.isBlankValue(selectedText)) {
            defaultSelectedDate = AppUtils2.parseCalendarExpression(defaultDate, true).time

        } else if (!AppUtils2.isBlankValue(selectedText)) {
            // The displayed MM-yyyy text is converted to the MMM-yyyy pattern before
            // parseMonthYear turns it into a Date.
            val dateFormat = "MMM-yyyy"
            val properDateText = convertDateFormat(selectedText, dateFormat)
            defaultSelectedDate = parseMonthYear(properDateText)
        }

        val datePicker = DatePicker.Builder(activity)
        datePicker.reset()
        datePicker.setSelectedDate(defaultSelectedDate)
        datePicker.setMinDate(minCalendar.time)
        datePicker.setMaxDate(maxCalendar.time)
        datePicker.setColor(ContextCompat.getColor(activity, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary))
        // Each opening gets a new listener bound to this field's EditText, layout and callback, so
        // the pick lands in the control that was tapped.
        datePicker.setListener(
            DatePickedListener(formId, controlData, activity, textInputLayout, et, currentCallBack)
        )
        datePicker.show()
    }
}
