/*
 * Dialog fragment that shows a TimePickerDialogCompat limited by minimum and maximum hour and
 * minute fields, which it writes to and reads back from the saved-instance bundle so the limits
 * survive recreation. The listener is handed to the dialog but is not saved, so after recreation
 * it stays null until set again.
 */
package dalteza;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerFragment extends BaseDialogFragment {
    public TimePickerDialog.OnTimeSetListener listener;

    public int minHour, minMinutes, maxHour, maxMinutes;

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first creation, so the fields keep whatever the caller set before
        // showing.
        if (savedInstanceState != null) {
            minHour = savedInstanceState.getInt("minHour");
            minMinutes = savedInstanceState.getInt("minMinutes");

            maxHour = savedInstanceState.getInt("maxHour");
            maxMinutes = savedInstanceState.getInt("maxMinutes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("minHour", minHour);
        outState.putInt("minMinutes", minMinutes);
        outState.putInt("maxHour", maxHour);
        outState.putInt("maxMinutes", maxMinutes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of TimePickerDialogCompat and return it
        TimePickerDialogCompat dialogCompat = new TimePickerDialogCompat(
                getActivity(),
                listener,
                0, 0,
                true);
        dialogCompat.setMinTime(minHour, minMinutes);
        dialogCompat.setMaxTime(maxHour, maxMinutes);

        return dialogCompat;
    }
}
