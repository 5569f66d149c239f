/*
 * Handles a date chosen in the picker. It logs the control, clears the field's error, writes the
 * month and year into the text field, and then calls the optional callback with null.
 */
package dalteza

import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Utility.Logger

import org.json.JSONObject

class DatePickedListener(
    private val formId: String,
    private val controlData: JSONObject,
    private val mContext: HostActivity,
    private val textInputLayout: TextInputLayout,
    private val et: EditText,
    private val currentCallBack: ((String?) -> Unit)?

) : DatePicker.OnDateSelectedListener {

    override fun onDateSelected(selectedDate: String) {

        val childID = "$formId~~" + controlData.optString("CONTROL_ID")
        Logger.setChildID(childID)
        Logger.recordLog("CONTROL_ID--[" + controlData.optString("CONTROL_ID") + "]", mContext)
        textInputLayout.isErrorEnabled = false
        textInputLayout.error = ""

        // Dashes become slashes before the split, so index 0 is read as the month and index 1 as
        // the year. Trailing empty pieces are dropped.
        val selected = selectedDate.replace("-", "/").split("/")
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        val month = selected[0]
        val monthValue = AppUtils2.getMonthNumber(mContext, month)
        // Pads single-digit months. For example, monthValue 3 with year piece "2024" gives the
        // text "03-2024".
        val monthValueStr =
            if (monthValue < 10) "0$monthValue"
            else monthValue.toString()
        // toInt throws NumberFormatException if the second piece is not a plain number.
        val year = selected[1].toInt()
        et.setText("$monthValueStr-$year")

        currentCallBack?.invoke(null)
    }
}
