/*
 * Renders a read-only text field whose value is picked through a combined date and time dialog.
 * renderFormControl inflates the field and registers this renderer in the presenter's widget map
 * under its control ID. It sets the hint, visibility and disabled state, and fills the text from
 * the associated attribute's label. It then binds an ONCLICK event through ControlEventDispatcher,
 * whose result callback hides the keyboard and calls showDateTimePicker. The picker's bounds,
 * default date and slot intervals come from the MIN_VALUE_LENGTH, MAX_VALUE_LENGTH, DEFAULT_VALUE
 * and SLOT_DURATION entries. A pick writes the formatted date and time back into the field.
 */
package dalteza

import androidx.core.content.ContextCompat
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

internal class DateTimeEditControl : FormFieldRenderer {
    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, loadCountVariable: Int, isFormDisabled: Boolean) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent = activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
        val mEditText: EditText = viewParent.findViewById(dataon.decimal.R.id.et_default_edittext)
        val mTextInputLayout: TextInputLayout = viewParent.findViewById(dataon.decimal.R.id.til_editText)
        mTextInputLayout.hint = buildCaption(currentControlData, activity);
        var slotDuration = currentControlData.optString("SLOT_DURATION")
        // An empty or "0" SLOT_DURATION becomes "1". Other values pass through unchanged and must
        // parse as an integer in showDateTimePicker.
        if (AppUtils2.isNullOrEmptyValue(slotDuration) || slotDuration == "0") slotDuration = "1";

        val mMinLengthValue = currentControlData.optString("MIN_VALUE_LENGTH");
        val mMaxLengthValue = currentControlData.optString("MAX_VALUE_LENGTH");
        val defaultValue = currentControlData.optString("DEFAULT_VALUE");


val tag = mControlID;
        mTextInputLayout.tag = tag
        // The container's view ID is the numeric control ID, so CONTROL_ID must parse as an Int or
        // toInt throws NumberFormatException.
        mTextInputLayout.id = mControlID.toInt()
        // Focus and long-press are turned off so the user cannot type or paste into the field, and
        // the value arrives through the picker.
        mEditText.isFocusable = false
        mEditText.isLongClickable = false
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N")
            mTextInputLayout.visibility = View.GONE
        val associateAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val associatedValue = mFormViewPresenter.getLabel(associateAttributeId)
        val isDisabled = mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"), false)
        // The field is disabled when the disable group validates, or when the whole form is
        // disabled and FORM_DISABLE_OVERRIDE is "N". With override "Y", a disabled form leaves the
        // field enabled unless the group check disables it.
        if (isDisabled || (isFormDisabled && currentControlData.optString("FORM_DISABLE_OVERRIDE") == "N")) {
            mTextInputLayout.isEnabled = false
        }
        mEditText.setText(associatedValue)
        ControlEventDispatcher(
            activity,
            mEditText,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            resultCallback = {
                Utils.hideKeyboard(activity)
                showDateTimePicker(mEditText, mTextInputLayout, activity, it, slotDuration, mMinLengthValue, mMaxLengthValue, defaultValue)
            },
            successCallback = {},
            failureCallback = {},
            mTextInputLayout
        ).dispatchEvent("ONCLICK")

    }

    /**
     * Assigned at the start of renderFormControl, so calling getCurrentData before any render
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    private fun showDateTimePicker(pEditText: EditText,
                                   mTextInputLayout: TextInputLayout,
                                   activity: Activity,
                                   callbackTransformer: ((String?) -> Unit)?,
                                   slotDuration: String,
                                   minDateExpression: String,
                                   maxDateExpression: String,
                                   initialLoadExpression: String,) {


        val minCalendar = AppUtils2.parseCalendarExpression(minDateExpression, false)
        val maxCalendar = AppUtils2.parseCalendarExpression(maxDateExpression, false)
        val defaultCalendar = AppUtils2.parseCalendarExpression(initialLoadExpression, false)
        // Without a minimum expression the earliest selectable time is 00:00
        if (AppUtils2.isNullOrEmptyValue(minDateExpression)) {
            minCalendar.set(Calendar.HOUR_OF_DAY, 0);
            minCalendar.set(Calendar.MINUTE, 0);
        }
        // This is read after the midnight adjustment, so both the minimum bound and the fallback
        // default date reflect it.
        val minDate = minCalendar.time
        // Without a maximum expression the latest selectable date is one day further
        if (AppUtils2.isNullOrEmptyValue(maxDateExpression)) {
            maxCalendar.add(Calendar.DATE, 1);
        }

        // With no DEFAULT_VALUE expression, the picker opens at the minimum date.
        val initialDate: Date = if (AppUtils2.isNullOrEmptyValue(initialLoadExpression)) {
            minDate
        } else {
            defaultCalendar.time
        }


        // Splits the slot length in minutes into hour and minute intervals. 90 gives hour 1 and
        // minute 30. 30 gives hour 0, which is raised to 1, and minute 30. The full minute count
        // also goes to setSlotDuration.
        var timeInMin = slotDuration.toInt();
        var hour = timeInMin / 60;
        var minute = timeInMin % 60;
        if (hour == 0) hour = 1
        val maxDate = maxCalendar.time
        val builder = TimePickerDialog2.Builder(activity)
        builder.enableDateSelection()
        builder.enableTimeSelection()
        builder.setMinDate(minDate)
        builder.setMaxDate(maxDate)
        builder.setDefaultDate(initialDate)
        builder.setHourInterval(hour)
        builder.setMinuteInterval(minute)
        builder.setTwentyFourHourFormat(true)
        builder.setSlotDuration(timeInMin)
        builder.setBackgroundColor(Color.WHITE)
        builder.setMainColor(ContextCompat.getColor(activity, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary))
        builder.setListener(object : TimePickerDialog2.Listener {
                    override fun onTimePicked(date: Date) {
                        // The stored text is the date in the format DateUtils returns for this
                        // activity, then a space, then the 24-hour time, such as 14:05.
                        val formatter = SimpleDateFormat("HH:mm")
                        val df: DateFormat = DateUtils.getDateFormat(activity)
                        val dateString: String = df.format(date) + " " + formatter.format(date)
                        pEditText.setText(dateString)
                        // Once a value is picked, any earlier validation error on the field is
                        // cleared before the dispatcher's callback is invoked with null.
                        mTextInputLayout.isErrorEnabled = false
                        mTextInputLayout.error = ""
                        callbackTransformer?.invoke(null)
                    }
                })
        builder.display()
    }


}
