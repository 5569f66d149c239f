// Stand-in for the date-and-time wheel picker library's dialog, which the app carries under
// dalteza (TimeFieldControl builds it; no registry serves the library). It shows the platform
// time picker at the default date's time, and hands the listener that day at the picked time.
// The wheel and look options (bottom sheet, curve, steps, days, colours) are taken and not drawn;
// the range is checked by the caller.
package dalteza

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date

class TimePickerDialog2 {
    interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(private val context: Context) {
        private var defaultDate = Date()
        private var mainColor: Int? = null
        private var listener: Listener? = null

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

        fun display() {
            val calendar = Calendar.getInstance().apply { time = defaultDate }
            val dialog = TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                listener?.onDateSelected(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            dialog.show()
            mainColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
        }
    }
}
