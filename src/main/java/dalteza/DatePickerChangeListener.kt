/*
 * Writes the date chosen in a DatePickerDialog into a text field as dd-MM-yyyy, calls the optional
 * callback with null, and clears the container's error.
 */
package dalteza

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar

class DatePickerChangeListener(private val text:EditText,private val onDateSelected: ((String?) -> Unit)?,private val layout:TextInputLayout) :DatePickerDialog.OnDateSetListener {
    override fun onDateSet(picker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val myCalendar = Calendar.getInstance()
        myCalendar.set(Calendar.YEAR, year)
        // monthOfYear is zero-based, as Calendar.MONTH is, so it is set without adjustment; 0 ends
        // up as 01 in the text.
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        text.setText(simpleDateFormat.format(myCalendar.time))
        if (onDateSelected != null) {
            onDateSelected(null)
        }
        layout.error = ""
        layout.isErrorEnabled = false
    }

}
