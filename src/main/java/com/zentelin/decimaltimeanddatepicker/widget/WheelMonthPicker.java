package com.zentelin.decimaltimeanddatepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dalteza.WheelPicker;

/**
 * The month wheel: the months minMonth..maxMonth (0 = January) by their short names (MMM) in the
 * current locale, this month selected at first.
 */
public class WheelMonthPicker extends WheelPicker {
    public int minMonth = 0;
    public int maxMonth = 11;
    public OnDaySelectedListener listener;

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMonthRange(-1, -1);
        setValue(Calendar.getInstance().get(Calendar.MONTH));
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the months from..to; -1 leaves that side open (January, December). */
    public void setMonthRange(int from, int to) {
        String selected = items.length == 0 ? null : getCurrentItem();
        minMonth = from == -1 ? 0 : from;
        maxMonth = to == -1 ? 11 : to;
        SimpleDateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        List<String> names = new ArrayList<>();
        for (int month = minMonth; month <= maxMonth; month++) {
            calendar.set(Calendar.MONTH, month);
            names.add(format.format(calendar.getTime()));
        }
        setItems(names);
        if (names.contains(selected)) {
            setValue(names.indexOf(selected));
        }
    }

    public int getNoOfMonths() {
        return items.length;
    }

    public String getCurrentDay() {
        return getCurrentItem();
    }

    /** The month shown at the selected position (0 = January). */
    public int getCurrentDayPosition() {
        return minMonth + getValue();
    }

    /** The position of the date's month on the wheel, or -1 when the wheel doesn't show it. */
    public int findIndexOfDate(Date date, boolean ignored) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        return month < minMonth || month > maxMonth ? -1 : month - minMonth;
    }

    @Override
    public void onItemSelected(int position) {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, minMonth + position);
            listener.onDaySelected(this, position, items[position], calendar.getTime());
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(WheelMonthPicker picker, int position, String name, Date date);
    }
}
