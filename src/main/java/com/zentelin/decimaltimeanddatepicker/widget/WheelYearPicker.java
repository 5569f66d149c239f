package com.zentelin.decimaltimeanddatepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dalteza.WheelPicker;

/** The year wheel: the years minYear..maxYear (1900..2060 at first), this year selected. */
public class WheelYearPicker extends WheelPicker {
    public int minYear;
    public int maxYear;
    public OnDaySelectedListener listener;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setYearRange(1900, 2060);
        setValue(Calendar.getInstance().get(Calendar.YEAR) - minYear);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the years from..to, keeping the selected year when it is among them. */
    public void setYearRange(int from, int to) {
        int selected = items.length == 0 ? -1 : minYear + getValue();
        minYear = from;
        maxYear = to;
        List<String> names = new ArrayList<>();
        for (int year = from; year <= to; year++) {
            names.add(String.valueOf(year));
        }
        setItems(names);
        if (selected >= from && selected <= to) {
            setValue(selected - from);
        }
    }

    public String getCurrentDay() {
        return getCurrentItem();
    }

    /** The position of the date's year on the wheel, or -1 when the wheel doesn't show it. */
    public int findIndexOfDate(Date date, boolean ignored) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        return year < minYear || year > maxYear ? -1 : year - minYear;
    }

    @Override
    public void onItemSelected(int position) {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, minYear + position);
            listener.onDaySelected(this, position, items[position], calendar.getTime());
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(WheelYearPicker picker, int position, String name, Date date);
    }
}
