package com.zentelin.decimaltimeanddatepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dalteza.WheelPicker;

/**
 * The day wheel: the days minDay..maxDay of a month as numbers, today's day selected at first.
 */
public class WheelDatePicker extends WheelPicker {
    public int minDay = 1;
    public int maxDay = 31;
    public OnDaySelectedListener listener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDayRange(1, 31);
        setValue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the days from..to. */
    public void setDayRange(int from, int to) {
        minDay = from;
        maxDay = to;
        List<String> names = new ArrayList<>();
        for (int day = from; day <= to; day++) {
            names.add(String.valueOf(day));
        }
        setItems(names);
    }

    /** Shows the days 1..max. */
    public void setMaxDay(int max) {
        setDayRange(1, max);
    }

    public int getNoOfDays() {
        return items.length;
    }

    public String getCurrentDay() {
        return getCurrentItem();
    }

    /** The position of the date's day on the wheel, or -1 when the wheel doesn't show it. */
    public int findIndexOfDate(Date date, boolean ignored) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return day < minDay || day > maxDay ? -1 : day - minDay;
    }

    @Override
    public void onItemSelected(int position) {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, minDay + position);
            listener.onDaySelected(this, position, items[position], calendar.getTime());
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDatePicker picker, int position, String name, Date date);
    }
}
