package dalteza

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.zentelin.decimaltimeanddatepicker.OnlyMonthYearPicker
import java.util.Calendar
import java.util.Date

/**
 * The month-year picker that MonthYearInputControl opens: show puts an OnlyMonthYearPicker, held
 * within the min and max dates and set on the selected date, in a dialog, and OK hands its
 * month-year ("Mar-2024") to the listener.
 */
class DatePicker {

    interface OnDateSelectedListener {
        fun onDateSelected(selectedDate: String)
    }

    class Builder(private val activity: Activity) {
        private var selectedDate: Date? = null
        private var minDate: Date? = null
        private var maxDate: Date? = null
        private var color = 0
        private var listener: OnDateSelectedListener? = null

        /** Forgets the dates, colour and listener set before. */
        fun reset() {
            selectedDate = null
            minDate = null
            maxDate = null
            color = 0
            listener = null
        }

        fun setSelectedDate(date: Date) { selectedDate = date }
        fun setMinDate(date: Date) { minDate = date }
        fun setMaxDate(date: Date) { maxDate = date }
        fun setColor(color: Int) { this.color = color }
        fun setListener(listener: OnDateSelectedListener) { this.listener = listener }

        fun show(): AlertDialog {
            val picker = OnlyMonthYearPicker(activity)
            picker.setMinDate(minDate)
            picker.setMaxDate(maxDate)
            picker.updateYears()
            picker.updateMonths()
            selectedDate?.let { picker.setDate(Calendar.getInstance().apply { time = it }) }
            if (color != 0) picker.setSelectorColor(color)
            val dialog = AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onDateSelected(picker.getDate()) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            if (color != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
            return dialog
        }
    }
}
