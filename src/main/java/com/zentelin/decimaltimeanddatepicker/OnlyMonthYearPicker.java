/*
 * Reuses the date picker layout as a month-and-year picker: the day wheel is inflated but hidden,
 * and only the month and year wheels are styled and read. Attributes come from the OnlyDatePicker
 * styleable before inflation; then the constructor styles the wheels and applies the bounds
 * through updateYears and updateMonths. Scrolling the year wheel rebuilds the allowed month range
 * against the optional minDate and maxDate. setMinDate and setMaxDate only store the bound, so
 * updateYears and updateMonths must run afterwards for the wheels to follow it.
 */
package com.zentelin.decimaltimeanddatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentelin.decimaltimeanddatepicker.widget.WheelDatePicker;
import com.zentelin.decimaltimeanddatepicker.widget.WheelMonthPicker;
import com.zentelin.decimaltimeanddatepicker.widget.WheelYearPicker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dalteza.WheelPicker;

public class OnlyMonthYearPicker extends LinearLayout {
    /**
     * Names last reported by the month and year listeners; each stays null until that wheel fires
     * a selection.
     */
    public String selectedMonth;
    public String selectedYear;
    /**
     * Found in the shared layout and hidden by the constructor; it is never styled and never read
     * by getDate.
     */
    public WheelDatePicker dayPicker;
    public WheelMonthPicker monthPicker;
    public WheelYearPicker yearPicker;
    public View selectorView;

    /**
     * Optional bounds where null leaves that side open; only their yyyy year and the month wheel's
     * index for them are used.
     */
    public Date minDate, maxDate;

    public OnlyMonthYearPicker(Context context) {
        this(context, null);

    }

    public OnlyMonthYearPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OnlyMonthYearPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loading attributes first means mustBeOnFuture may already have set minDate when
        // updateYears and updateMonths run at the end of the constructor.
        loadAttributes(context, attrs);
        inflate(context, R.layout.date_day_picker, this);



        this.dayPicker = (WheelDatePicker) findViewById(R.id.DATEPicker);
        this.monthPicker = (WheelMonthPicker) findViewById(R.id.MONTHPicker);
        this.yearPicker = (WheelYearPicker) findViewById(R.id.YEARPicker);
        this.selectorView = findViewById(R.id.dtSelector);

        // selector
        ViewGroup.LayoutParams selectorParams = selectorView.getLayoutParams();
        // The selector band takes its height from the onlypicker_selectorHeight attribute, or from
        // wheelSelectorHeight when the attribute is absent.
        selectorParams.height = selectorHeight;
        selectorView.setLayoutParams(selectorParams);

        monthPicker.setOnDaySelectedListener(new WheelMonthPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelMonthPicker picker, int position, String name, Date date) {
                selectedMonth =name;
            }
        });

        yearPicker.setOnDaySelectedListener(new WheelYearPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelYearPicker picker, int position, String name, Date date) {
                // A new year can land on or leave a bound's year, so the month range is rebuilt.
                selectedYear =name;
                updateMonths();
            }
        });
        // The shared layout's day wheel is hidden, leaving month and year.
        dayPicker.setVisibility(GONE);

        applySelectorColor();
        applyPickerStyle();
        // Years are set before months because updateMonths compares the year wheel's current text
        // with the bounds' years; with mustBeOnFuture in year Y, the years run from Y to 2060.
        updateYears();
        updateMonths();



        getDate();


    }


    /**
     * Sets the year span from the bounds' yyyy values, using 2060 as the top when only minDate
     * exists and 1900 as the bottom when only maxDate exists; with neither bound the span is left
     * unchanged. Any exception is printed and skipped.
     */
    public void updateYears() {
        try {
            SimpleDateFormat yyFormatter = new SimpleDateFormat("yyyy", getCurrentLocale());
            if (minDate != null && maxDate != null) {
                yearPicker.setYearRange(Integer.parseInt(yyFormatter.format(minDate)), Integer.parseInt(yyFormatter.format(maxDate)));
            } else if (minDate != null) {
                yearPicker.setYearRange(Integer.parseInt(yyFormatter.format(minDate)), 2060);
            } else if (maxDate != null) {
                yearPicker.setYearRange(1900, Integer.parseInt(yyFormatter.format(maxDate)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    /**
     * Restricts the month wheel for the shown year, with the bound's month index as the first or
     * last allowed position and -1 for an open side. setMonthRange(-1, -1) is called before each
     * restriction whenever the wheel does not hold 12 months, so one year's range does not leak
     * into another. Any exception, such as year text that is not a number, is printed.
     */
    public void updateMonths() {
         try {
             if (monthPicker.getNoOfMonths() != 12) {
                 monthPicker.setMonthRange(-1, -1);
             }


             SimpleDateFormat yyFormatter = new SimpleDateFormat("yyyy", getCurrentLocale());
             if(minDate!=null && maxDate!=null) {
                 int yyFormatterMinDate = Integer.parseInt(yyFormatter.format(minDate));
                 int yyFormatterMaxDate = Integer.parseInt(yyFormatter.format(maxDate));
                 // These checks are not exclusive: when both bounds fall in the shown year all
                 // three run, and the last one sets both ends.
                 if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate) {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                     monthPicker.setMonthRange(monthPicker.findIndexOfDate(minDate, false), -1);
                 }
                 if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                     monthPicker.setMonthRange(-1, monthPicker.findIndexOfDate(maxDate, false));
                 }
                 if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate && Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                     monthPicker.setMonthRange(monthPicker.findIndexOfDate(minDate, false), monthPicker.findIndexOfDate(maxDate, false));
                 }
             }else if(minDate!=null)
             {
                 int yyFormatterMinDate = Integer.parseInt(yyFormatter.format(minDate));
                 if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate) {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                     monthPicker.setMonthRange(monthPicker.findIndexOfDate(minDate, false), -1);
                 }else
                 {
                     // In a year other than minDate's, the month wheel gets its full 12 months
                     // back.
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                 }
             }else if(maxDate!=null)
             {
                 int yyFormatterMaxDate = Integer.parseInt(yyFormatter.format(maxDate));
                 if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                     monthPicker.setMonthRange(-1, monthPicker.findIndexOfDate(maxDate, false));
                 }else
                 {
                     if (monthPicker.getNoOfMonths() != 12) {
                         monthPicker.setMonthRange(-1, -1);
                     }
                 }
             }



         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }



    /**
     * Selects the year first, rebuilds the month range for it, then selects the month, so the
     * month index is looked up in the range that applies to that year. A null calendar is ignored,
     * and a wheel whose lookup returns -1 keeps its selection.
     */
    public void setDate(Calendar calendar) {

        if (calendar == null) {
            return;
        }
        Date date = calendar.getTime();

        int yearIndex = yearPicker.findIndexOfDate(date, false);
        if (yearIndex != -1) {
            yearPicker.setSelectedItemPosition(yearIndex);

        }
        updateMonths();
        int monthIndex = monthPicker.findIndexOfDate(date, false);
        if (monthIndex != -1) {
            monthPicker.setSelectedItemPosition(monthIndex);

        }



    }

    public String getDate() {
        String date="";


        // The result has the form month-year, built from the two wheels' current text.
        date=""+monthPicker.getCurrentDay()+"-"+yearPicker.getCurrentDay();


        return date;
    }
    /**
     * Null is ignored; the hidden day wheel does not receive the formatter.
     */
    public void setDayFormatter(final SimpleDateFormat formatter) {
        if (formatter == null) {
            return;
        }
        // set formatter

        this.monthPicker.setDateFormat(formatter);
        this.yearPicker.setDateFormat(formatter);
    }

    public void setListener(MonthYearListener listener) {

    }

    /**
     * The argument is not used; the call only reapplies the selector color and styling, and the
     * day wheel stays hidden.
     */
    public void setDisplayDays(boolean display) {

        applySelectorColor();
        // styles
        applyPickerStyle();

    }

    public final void applySelectorColor() {
        selectorView.setBackgroundColor(selectorColor);
    }

    /**
     * Styles only the month and year wheels, and only when both references exist; unlike the date
     * picker, it does not change visibility.
     */
    public final void applyPickerStyle() {
        if (monthPicker != null && yearPicker != null) {
            List<WheelPicker> pickers = Arrays.asList(monthPicker, yearPicker);
            // apply to pickers
            for (WheelPicker picker : pickers) {
                picker.setItemTextColor(textColor);
                picker.setSelectedItemTextColor(selectedTextColor);
                picker.setItemTextSize(textSize);
                picker.setVisibleItemCount(visibleItemCount);
                picker.setCurved(curved);
                // the year wheel never wraps around
                if(picker!=yearPicker){
                    picker.setCyclic(cyclic);
                }
            }
        }

    }






    public interface MonthYearListener {

    }



    public void setSelectorColor(int color) {
        this.selectorColor = color;
        applySelectorColor();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        applyPickerStyle();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        applyPickerStyle();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        applyPickerStyle();
    }

    public void setVisibleItemCount(int count) {
        this.visibleItemCount = count;
        applyPickerStyle();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        applyPickerStyle();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        applyPickerStyle();
    }


    /**
     * Only stores the bound; updateYears and updateMonths must run afterwards for the wheels to
     * follow it.
     */
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * True replaces minDate with the current moment, while false leaves any existing minDate
     * untouched.
     */
    public void setMustBeOnFuture(boolean onFuture) {
        // minDate = today
        if (onFuture) {
            this.minDate = Calendar.getInstance().getTime();
        }
    }

    /**
     * Reads the same OnlyDatePicker attributes as the date picker, except that cyclic defaults to
     * false; it runs before inflation, so it only fills fields and may set minDate.
     */
    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OnlyDatePicker);
        Resources res = getResources();

        // text color
        textColor = typedArray.getColor(R.styleable.OnlyDatePicker_onlypicker_textColor, res.getColor(R.color.picker_default_text_color));

        // selected text color
        selectedTextColor = typedArray.getColor(R.styleable.OnlyDatePicker_onlypicker_selectedTextColor, res.getColor(R.color.picker_default_selected_text_color));

        // selector color
        selectorColor = typedArray.getColor(R.styleable.OnlyDatePicker_onlypicker_selectorColor, res.getColor(R.color.picker_default_selector_color));

        // selector height
        selectorHeight = typedArray.getDimensionPixelSize(R.styleable.OnlyDatePicker_onlypicker_selectorHeight, res.getDimensionPixelSize(R.dimen.wheelSelectorHeight));

        // text size
        textSize = typedArray.getDimensionPixelSize(R.styleable.OnlyDatePicker_onlypicker_textSize, res.getDimensionPixelSize(R.dimen.WheelItemTextSize));

        // curved
        curved = typedArray.getBoolean(R.styleable.OnlyDatePicker_onlypicker_curved, false);

        // cyclic
        cyclic = typedArray.getBoolean(R.styleable.OnlyDatePicker_onlypicker_cyclic, false);

        // mustBeOnFuture
        setMustBeOnFuture(typedArray.getBoolean(R.styleable.OnlyDatePicker_onlypicker_mustBeOnFuture, false));

        // visibleItemCount
        visibleItemCount = typedArray.getInt(R.styleable.OnlyDatePicker_onlypicker_visibleItemCount, 7);

        typedArray.recycle();
    }











    /**
     * Uses the first configured locale on Android N and later, and the configuration's single
     * locale field on older versions.
     */
    public Locale getCurrentLocale() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else{
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * Style values written by loadAttributes and the setters, then pushed to the wheels by the
     * apply methods.
     */
    public int textColor, selectedTextColor, selectorColor, textSize, selectorHeight, visibleItemCount;
    public boolean curved, cyclic;
}
