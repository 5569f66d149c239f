/*
 * Renders one form control as a read-only text field whose value is picked with a time picker,
 * reading its settings from the control's JSON. renderFormControl inflates the field, registers it
 * in the presenter's widgetMap under CONTROL_ID, applies caption, visibility, enabled state and
 * the presenter's label, then gives ControlEventDispatcher a callback that opens the picker.
 * configurePicker turns the min, max, default and slot-duration values into picker bounds and
 * steps; its listener writes the chosen time as HH:mm, clamped to the bounds, clears the error and
 * calls the next-task listener.
 */
package dalteza

import dalteza.AppUtils2.parseCalendarExpression
import dalteza.AppUtils2.isNullOrEmptyValue
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class TimeFieldControl:FormFieldRenderer {
    /**
     * Set at the start of each renderFormControl; getCurrentData throws
     * UninitializedPropertyAccessException if called before the first render.
     */
    private lateinit var currentControlData:JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
            mFormsLayoutll: LinearLayout,
            currentControlData: JSONObject,
            mFormViewPresenter: FormViewPresenter,
            mCurrentData: JSONObject,
            activity: HostActivity,
            repeatedNumber: Int,
            formDisabled: Boolean
    ) {

        this.currentControlData = currentControlData

        val mControlID = currentControlData.optString("CONTROL_ID")

        val viewParent = activity.layoutInflater
                .inflate(R.layout.item_edit_text, null, false)

        mFormsLayoutll.addView(viewParent)

        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this

        val editText: EditText =
                viewParent.findViewById(dataon.decimal.R.id.et_default_edittext)

        val txtInputLayout: TextInputLayout =
                viewParent.findViewById(dataon.decimal.R.id.til_editText)

        txtInputLayout.hint = buildCaption(currentControlData, activity)

        val currentSlotDuration = currentControlData.optString("SLOT_DURATION")
        // An empty value or "0" becomes "1", so the minute step handed to the picker is never
        // zero; any other non-numeric value fails in Integer.parseInt inside configurePicker.
        val slotDuration =
                if ((isNullOrEmptyValue(currentSlotDuration) || currentSlotDuration == "0")) {
                    "1"
                } else {
                    currentSlotDuration
                }

        val mMinLengthValue = currentControlData.optString("MIN_VALUE_LENGTH")
        val mMaxLengthValue = currentControlData.optString("MAX_VALUE_LENGTH")
        val defaultValue = currentControlData.optString("DEFAULT_VALUE")

        txtInputLayout.tag = mControlID
        // Tag and view id both come from CONTROL_ID; toInt throws NumberFormatException if it is
        // missing, since optString then gives an empty string, or not numeric.
        txtInputLayout.id = mControlID.toInt()

        // Without focus or long press the user cannot type or paste into the field; the picker
        // listener writes its text.
        editText.isFocusable = false
        editText.isLongClickable = false

        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            txtInputLayout.visibility = View.GONE
        }

        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")

        val ruleResultValueStr = mFormViewPresenter.getLabel(associatedAttributeId)

        // Only the TextInputLayout is disabled, when the presenter reports DISABLE_VALID_GRP_ID
        // valid or when a disabled form has FORM_DISABLE_OVERRIDE set to "N".
        if (mFormViewPresenter.isGroupValid(
                        currentControlData.optInt("DISABLE_VALID_GRP_ID"), false
                ) || (formDisabled && currentControlData.optString("FORM_DISABLE_OVERRIDE") == "N")
        ) {
            txtInputLayout.isEnabled = false
        }

        // The initial text is the presenter's label for ASSOCIATED_ATTRIBUTE_ID; DEFAULT_VALUE
        // only sets where the picker starts.
        editText.setText(ruleResultValueStr)

      // The lambda receives the next-task listener from the dispatcher, hides the keyboard and
      // opens the picker with the values read above.
      val controlEventDispatcher = ControlEventDispatcher(
                activity,
                editText,
                currentControlData,
                mFormViewPresenter,
                mCurrentData,
                { nextTaskListener: ((String?) -> Unit)? ->
                    dalteza.Utils.hideKeyboard(activity)

                    configurePicker(
                            editText,
                            txtInputLayout,
                            activity,
                            nextTaskListener,
                            slotDuration,
                            mMinLengthValue,
                            mMaxLengthValue,
                            defaultValue
                    )
                },
                OnHintChangeNoOp,
                OnErrorChangeNoOp,
                txtInputLayout
        )

        controlEventDispatcher.dispatchEvent("ONCLICK")

    }

    private fun configurePicker(
            editText: EditText,
            textInputLayout: TextInputLayout,
            formActivity: HostActivity,
            nextTaskListener: ((String?) -> Unit)?,
            slotDuration: String,
            minLengthValue: String,
            maxLengthValue: String,
            defaultValue: String
    ) {

        val minCalendar = parseCalendarExpression(minLengthValue, false)
        val maxCalendar = parseCalendarExpression(maxLengthValue, false)
        val defaultCalendar = parseCalendarExpression(defaultValue, false)

        // With no minimum, the lower bound is midnight on the day of the parsed calendar; its
        // seconds and milliseconds are left as parsed.
        if (isNullOrEmptyValue(minLengthValue)) {
            minCalendar[Calendar.HOUR_OF_DAY] = 0
            minCalendar[Calendar.MINUTE] = 0
        }

        val minDate: Date = minCalendar.time

        // With no maximum, the upper bound is one day after the parsed calendar.
        if (isNullOrEmptyValue(maxLengthValue)) {
            maxCalendar.add(Calendar.DATE, 1)
        }

        val initialDate = if (isNullOrEmptyValue(defaultValue)) {
            minDate
        } else {
            defaultCalendar.time
        }

        // Slot "90" gives hours 1 and minutes 30; slot "15" gives hours 0 and minutes 15, and the
        // full total always goes to minutesStep.
        val totalMinutes = Integer.parseInt(slotDuration)
        val hours = totalMinutes / 60
        var minutes = totalMinutes % 60

        // An hour step of zero is replaced by 1, so slots under 60 minutes still step hours one at
        // a time.
        val minHours = (if (hours != 0) {
            hours
        } else {
            1
        })

        val maxDate: Date = maxCalendar.time

        val builder = TimePickerDialog2.Builder(formActivity)
                .bottomSheet()
                .curved()
                .minDateRange(minDate)
                .maxDateRange(maxDate)
                .hoursStep(minHours)
                .defaultDate(initialDate)
                .minutesOffset(minutes)
                .displayDays(false)
                .minutesStep(totalMinutes)
                .backgroundColor(-1)
                .mainColor(
                        ContextCompat.getColor(
                                formActivity, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary
                        )
                )
                .listener(object : TimePickerDialog2.Listener {
                    override fun onDateSelected(date: Date) {
                        // 24-hour pattern in the default locale and time zone, so a pick at 14:05
                        // is shown as "14:05" rather than with AM/PM.
                        val dateFormat: DateFormat = SimpleDateFormat("HH:mm")

                        // Picks the text to show: a date before minDate shows minDate, one after
                        // maxDate shows maxDate, anything else shows itself.
                        val dateStatus = resolveDateStatus(date, minDate, maxDate)

                        when (dateStatus) {
                            1 -> {
                                editText.setText(dateFormat.format(date))
                            }
                            2 -> {
                                editText.setText(dateFormat.format(minDate))
                            }
                            3 -> {
                                editText.setText(dateFormat.format(maxDate))
                            }
                            else -> {
                            }
                        }

                        // The error is cleared after every pick, including clamped ones.
                        textInputLayout.isErrorEnabled = false
                        textInputLayout.error = ""

                        // Called with null only after the text has been set.
                        nextTaskListener?.invoke(null)
                    }
                })

        builder.display()

    }

    /**
     * Checks the minimum first, then the maximum: 2 means before minDate, 3 after maxDate, 1
     * within both.
     */
    private fun resolveDateStatus(
            date: Date, minDate: Date, maxDate: Date
    ): Int {
        return if (isBeforeMinDate(date, minDate)) {
            //min
            2
        } else if (isAfterMaxDate(date, maxDate)) {
            //max
            3
        } else {
            1
        }
    }

    /**
     * Both sides are cut to whole minutes before comparing, so with max 18:00:30 a pick at
     * 18:00:45 is not after it; the date part is compared too, not only the time of day.
     */
    private fun isAfterMaxDate(
            date: Date, maxDate: Date
    ): Boolean {
        val maxDateCalendar = Calendar.getInstance()
        maxDateCalendar.time = maxDate
        maxDateCalendar[Calendar.MILLISECOND] = 0
        maxDateCalendar[Calendar.SECOND] = 0

        val dateCalendar = Calendar.getInstance()
        dateCalendar.time = date
        dateCalendar[Calendar.MILLISECOND] = 0
        dateCalendar[Calendar.SECOND] = 0

        return dateCalendar.after(maxDateCalendar)
    }

    /**
     * Cut to whole minutes like isAfterMaxDate, so a pick at 09:00:10 is not before a minimum of
     * 09:00:50.
     */
    private fun isBeforeMinDate(
            date: Date, minDate: Date
    ): Boolean {
        val minDateCalendar = Calendar.getInstance()
        minDateCalendar.time = minDate
        minDateCalendar[Calendar.MILLISECOND] = 0
        minDateCalendar[Calendar.SECOND] = 0

        val dateCalendar = Calendar.getInstance()
        dateCalendar.time = date
        dateCalendar[Calendar.MILLISECOND] = 0
        dateCalendar[Calendar.SECOND] = 0

        return dateCalendar.before(minDateCalendar)
    }
}
