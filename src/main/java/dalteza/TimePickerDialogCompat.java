package dalteza;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/** A TimePickerDialog that holds the chosen time between a minimum and a maximum time of day. */
public class TimePickerDialogCompat extends TimePickerDialog {
    private int minTime = 0;
    private int maxTime = 24 * 60 - 1;

    public TimePickerDialogCompat(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public void setMinTime(int hour, int minute) {
        minTime = hour * 60 + minute;
    }

    public void setMaxTime(int hour, int minute) {
        maxTime = hour * 60 + minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        int time = hourOfDay * 60 + minute;
        int bounded = Math.max(minTime, Math.min(maxTime, time));
        if (bounded != time) {
            updateTime(bounded / 60, bounded % 60);
            return;
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }
}
