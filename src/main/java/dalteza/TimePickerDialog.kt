package dalteza

import android.app.AlertDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * The form's time picker: a platform time picker dialog that its Builder sets up; the picked time
 * reaches the listener as today's date at that time.
 */
class TimePickerDialog {
    class Builder(private val context: Context) {
        private val calendar = Calendar.getInstance()
        private var is24Hour = true
        private var interval = 1
        private var accentColor: Int? = null
        private var listener: ((Date) -> Unit)? = null

        /** Starts the picker at the current time. */
        fun init() = apply { calendar.timeInMillis = System.currentTimeMillis() }

        /** Takes the 12/24-hour mode from the device settings. */
        fun setup() = apply { is24Hour = DateFormat.is24HourFormat(context) }

        /** Minute step; a step below 1 allows every minute. */
        fun setInterval(minutes: Int) = apply { interval = if (minutes < 1) 1 else minutes }

        fun setAccentColor(color: Int) = apply { accentColor = color }

        fun setOnTimeSetListener(listener: (Date) -> Unit) = apply { this.listener = listener }

        fun show() {
            val dialog = android.app.TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute - minute % interval)
                calendar.set(Calendar.SECOND, 0)
                listener?.invoke(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour)
            dialog.show()
            accentColor?.let {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it)
            }
        }
    }
}
