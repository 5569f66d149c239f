// Stand-in for the date-and-time wheel picker library's dialog, which the app carries under
// dalteza (TimeFieldControl and DateTimeEditControl build it; no registry serves the library). It
// shows the platform time picker at the default date's time (after the platform date picker when
// date selection is on), and hands the listener that day at the picked time.
// The wheel and look options (bottom sheet, curve, steps, days, colours) are taken and not drawn;
// the range is checked by the caller.
package dalteza

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date

class TimePickerDialog2 {
    /** TimeFieldControl's listener takes onDateSelected, DateTimeEditControl's onTimePicked. */
    interface Listener {
        fun onDateSelected(date: Date) {}
        fun onTimePicked(date: Date) {}
    }

    class Builder(private val context: Context) {
        private var defaultDate = Date()
        private var mainColor: Int? = null
        private var listener: Listener? = null
        private var dateSelection = false

        fun bottomSheet() = this
        fun curved() = this
        fun minDateRange(date: Date) = this
        fun maxDateRange(date: Date) = this
        fun hoursStep(step: Int) = this
        fun minutesOffset(offset: Int) = this
        fun displayDays(display: Boolean) = this
        fun minutesStep(step: Int) = this
        fun backgroundColor(color: Int) = this
        fun defaultDate(date: Date) = apply { defaultDate = date }
        fun mainColor(color: Int) = apply { mainColor = color }
        fun listener(listener: Listener) = apply { this.listener = listener }
        fun enableDateSelection() = apply { dateSelection = true }
        fun enableTimeSelection() = this
        fun setMinDate(date: Date) = this
        fun setMaxDate(date: Date) = this
        fun setDefaultDate(date: Date) = defaultDate(date)
        fun setHourInterval(hours: Int) = this
        fun setMinuteInterval(minutes: Int) = this
        fun setTwentyFourHourFormat(on: Boolean) = this
        fun setSlotDuration(minutes: Int) = this
        fun setBackgroundColor(color: Int) = this
        fun setMainColor(color: Int) = mainColor(color)
        fun setListener(listener: Listener) = listener(listener)

        fun display() {
            val calendar = Calendar.getInstance().apply { time = defaultDate }
            if (dateSelection) {
                DatePickerDialog(context, { _, year, month, day ->
                    calendar.set(year, month, day)
                    showTime(calendar)
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            } else showTime(calendar)
        }

        private fun showTime(calendar: Calendar) {
            val dialog = TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                listener?.onDateSelected(calendar.time)
                listener?.onTimePicked(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            dialog.show()
            mainColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
        }
    }
}
