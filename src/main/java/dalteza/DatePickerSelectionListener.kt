/*
 * Handles a date chosen in the picker dialog. It logs the control, clears any error on the input,
 * and rewrites the selected text as a zero-padded dd-MM-yyyy string in the EditText. It then
 * invokes the optional callback with null. The selected string must have at least three fields
 * separated by - or /. The first and third fields must be numeric and the second a month name,
 * otherwise indexing or toInt throws.
 */
package dalteza

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import org.json.JSONObject

class DatePickerSelectionListener(
    private val FORM_ID: String,
    private val currentControlData: JSONObject,
    private val activity: HostActivity,
    private val textInputLayout: TextInputLayout,
    private val editText: EditText,
    private val callback: ((String?) -> Unit)?
) : DatePickerDialog.Listener {
    override fun onDateSelected(selectedDate: String) {

        Logger.setChildID(
            "$FORM_ID" +
                    "~~" +
                    currentControlData.optString("CONTROL_ID")
        )
        Logger.recordLog(
            "CONTROL_ID--[" +
                    currentControlData.optString("CONTROL_ID") + "]",
            activity
        )
        // Clears any validation error before writing the new value, so a previous error does not
        // stay on a now-valid field.
        textInputLayout.setErrorEnabled(false)
        textInputLayout.setError("")
        // Normalise separators, then split into day, month name and year
        val newDate = selectedDate.replace("-".toRegex(), "/")
        val dateFields =
            newDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Parsing to Int drops any leading zero, and the next line pads it back to two digits: "7"
        // gives "07", "12" stays "12".
        val DATE = dateFields[0].toInt().toString()
        val day = if (dateFields[0].toInt() < 10) "0" + dateFields[0].toInt() else DATE
        val monthName: String = dateFields[1]
        // The month name is mapped to its number, and the number is then padded the same way, so 3
        // becomes "03".
        val monthNumber = AppUtils2.getMonthNumber(activity, monthName)
        val mon = if (monthNumber < 10) "0$monthNumber" else monthNumber.toString()
        // The year goes through toInt, so any leading zeros are lost in the output.
        val YEAR = dateFields[2].toInt()
        val dateStr = "$day-$mon-$YEAR"
        editText.setText(dateStr)
        // Null is passed, so the callback gets no value; the new text is already in editText.
        if (callback != null) callback(null)
    }

}
