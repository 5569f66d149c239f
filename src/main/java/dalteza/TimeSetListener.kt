/*
 * Writes the hour and minute chosen in a time picker into the field as HH:mm. It then calls the
 * optional callback with null and clears the input layout's error.
 */
package dalteza

import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.TimePicker
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

class TimeSetListener (
      private val text: EditText,
      private val lambda : ((String?) -> Unit)?,
      private val layout :TextInputLayout) : TimePickerDialog.OnTimeSetListener
{
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int)
    {
        val calendar = Calendar.getInstance()
        // Sets year 1, month 2, day 5 and the picked hour and minute. Only HH:mm is formatted, so
        // hour 9 and minute 5 produce "09:05".
        calendar[1, 2, 5, hourOfDay] = minute
        val formatter = SimpleDateFormat("HH:mm")
        val timeText = formatter.format(calendar.time)
        text.setText(timeText)
        lambda?.invoke(null)
        layout.error = ""
        layout.isErrorEnabled = false
    }
}
