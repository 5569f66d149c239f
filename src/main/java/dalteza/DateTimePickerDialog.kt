package dalteza

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * The form's date-and-time picker, as DateFieldControl builds it: display asks for a date, then
 * for a time of that day, and hands the moment to the listener. The look options (bottom sheet,
 * curved corners, minute step, main colour) are kept but draw nothing of their own here.
 */
class DateTimePickerDialog private constructor(private val builder: Builder) {

    interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(internal val activity: Activity) {
        internal var listener: Listener? = null
        internal var bottomSheet = false
        internal var curved = false
        internal var minutesStep = 1
        internal var mainColor = 0

        fun bottomSheet() = apply { bottomSheet = true }
        fun curved() = apply { curved = true }
        fun minutesStep(step: Int) = apply { minutesStep = step }
        fun mainColor(color: Int) = apply { mainColor = color }
        fun listener(listener: Listener) = apply { this.listener = listener }
        fun display() = DateTimePickerDialog(this).display()
    }

    private fun display() {
        val calendar = Calendar.getInstance()
        DatePickerDialog(builder.activity, { _, year, month, day ->
            calendar.set(year, month, day)
            TimePickerDialog(builder.activity, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                builder.listener?.onDateSelected(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
