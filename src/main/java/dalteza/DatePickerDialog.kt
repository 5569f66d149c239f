package dalteza

import android.app.Activity
import android.content.res.ColorStateList
import android.content.DialogInterface
import dataon.decimal.jsfconnectorapp.connector_prod.R
import java.util.Calendar
import java.util.Date

/**
 * The form's date picker, as DatePickerControl builds it: show opens the platform's picker on the
 * initial date within the min and max dates, and hands the picked day to the listener as
 * day/month/year with the month's name from the months array (what the listener reads back).
 */
class DatePickerDialog {

    interface Listener {
        fun onDateSelected(selectedDate: String)
    }

    class Builder(private val activity: Activity) {
        private var initialDate: Date? = null
        private var minDate: Date? = null
        private var maxDate: Date? = null
        private var accentColor = 0
        private var listener: Listener? = null

        /** Forgets the dates, colour and listener set before. */
        fun reset() {
            initialDate = null
            minDate = null
            maxDate = null
            accentColor = 0
            listener = null
        }

        fun clearSelection() {
            initialDate = null
        }

        fun setInitialDate(date: Date) { initialDate = date }
        fun setMinDate(date: Date) { minDate = date }
        fun setMaxDate(date: Date) { maxDate = date }
        /** The picker's mode; the platform picker has one. */
        fun setMode(mode: Int) {}
        fun setAccentColor(color: Int) { accentColor = color }
        fun setSelectionListener(listener: Listener) { this.listener = listener }

        fun show() {
            val calendar = Calendar.getInstance()
            initialDate?.let { calendar.time = it }
            val months = activity.resources.getStringArray(R.array.months)
            val dialog = android.app.DatePickerDialog(activity, { _, year, month, day ->
                listener?.onDateSelected("$day/${months[month]}/$year")
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            minDate?.let { dialog.datePicker.minDate = it.time }
            maxDate?.let { dialog.datePicker.maxDate = it.time }
            dialog.show()
            if (accentColor != 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ColorStateList.valueOf(accentColor))
            }
        }
    }
}
