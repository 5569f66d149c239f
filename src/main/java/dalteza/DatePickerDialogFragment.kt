package dalteza

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar

/**
 * The platform date picker as a dialog fragment, as DateFieldControl2 opens it: the range is the
 * bundle of AppUtils2.buildDatePickerBundle (minDate, maxDate in millis); it opens on today,
 * held within the range, and hands the picked day to the listener.
 */
class DatePickerDialogFragment : DialogFragment() {
    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun applyDateRange(range: Bundle) {
        arguments = range
    }

    fun setOnDateSetListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    fun showDialog(manager: FragmentManager, tag: String) = show(manager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val range = arguments ?: Bundle()
        val minDate = range.getLong("minDate", Long.MIN_VALUE)
        val maxDate = range.getLong("maxDate", Long.MAX_VALUE)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = calendar.timeInMillis.coerceIn(minDate, maxDate)
        val dialog = DatePickerDialog(requireActivity(), listener, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        if (range.containsKey("minDate")) dialog.datePicker.minDate = minDate
        if (range.containsKey("maxDate")) dialog.datePicker.maxDate = maxDate
        return dialog
    }
}
