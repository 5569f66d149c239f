/*
 * Combines three wheels inflated from one layout, for day, month and year, into a date picker
 * whose month and day ranges follow the year and month currently shown. Style values are read from
 * XML attributes first, then pushed to the wheels by applyPickerStyle and applySelectorColor; each
 * style setter changes one field and reapplies. Scrolling the year wheel rebuilds the month range
 * and then the day range, and scrolling the month wheel rebuilds the day range, both against the
 * optional minDate and maxDate. setMinDate and setMaxDate only store the bound, so the update
 * methods must run afterwards for the wheels to follow it.
 */
package com.zentelin.decimaltimeanddatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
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

public class OnlyDatePicker extends LinearLayout {
    /**
     * Names last reported by each wheel's selection listener; each stays null until the user
     * selects on that wheel.
     */
    public String selectedDay;
    public String selectedMonth;
    public String selectedYear;
    public WheelDatePicker dayPicker;
    public WheelMonthPicker monthPicker;
    public WheelYearPicker yearPicker;
    public View selectorView;
    /**
     * Visibility switches read by applyPickerStyle: displayDays toggles the day wheel,
     * displayHours the month wheel and displayMinutes the year wheel.
     */
    public boolean displayDays = true;
    public boolean displayMinutes = true;
    public boolean displayHours = true;
    /**
     * Optional bounds, where null leaves that side open; the update methods compare only their
     * yyyy year, their MMM month text and the wheel index found for them.
     */
    public Date minDate, maxDate;

    public OnlyDatePicker(Context context) {
        this(context, null);

    }

    public OnlyDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OnlyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are loaded before inflation so selectorHeight and the style fields already
        // hold values when the wheels are configured below.
        loadAttributes(context, attrs);
        inflate(context, R.layout.date_day_picker, this);

        DateFormat.is24HourFormat(context);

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
        applySelectorColor();
        applyPickerStyle();

        // Day selection only records the name, because no other wheel's range depends on the day.
        dayPicker.setOnDaySelectedListener(new WheelDatePicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelDatePicker picker, int position, String name, Date date) {
                selectedDay =name;
            }
        });

        // A different month can have a different length, so the day range is rebuilt after the
        // name is stored.
        monthPicker.setOnDaySelectedListener(new WheelMonthPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelMonthPicker picker, int position, String name, Date date) {
                selectedMonth =name;
                updateDays();

            }
        });

        // updateDays reads the month wheel, so the month range for the new year is set before the
        // days are rebuilt.
        yearPicker.setOnDaySelectedListener(new WheelYearPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelYearPicker picker, int position, String name, Date date) {
                selectedYear =name;
                updateMonths();
                updateDays();
            }
        });



        getDate();


    }


    /**
     * Resizes the day wheel to the length of the shown month, then trims it when the shown year
     * and month match a bound. Any exception, such as a year text that is not a number, is printed
     * and leaves the wheels as far as the method got.
     */
    public void updateDays()
    {
        try {
            Calendar mycal = Calendar.getInstance();
            // The year comes from the year wheel's text and the month from the month wheel's
            // position, used as Calendar's zero-based month; day 1 is valid in every month.
            int year=Integer.parseInt(yearPicker.getCurrentDay());
            int month=(monthPicker.getCurrentDayPosition());
            mycal.set(year, month, 1);

            // Example: year text 2024 and month position 1 give February 2024, so maxDay is 29;
            // position 3 gives April and 30.
            int maxDay = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

            int days = dayPicker.getNoOfDays();
            // The day wheel is rebuilt only when its count differs, so moving between months of
            // equal length leaves it as it is.
            if(days!=maxDay)
            {

                try {
                    dayPicker.setMaxDay(maxDay);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Bounds match only when the month wheel's text equals the bound's abbreviated month
            // in the current locale, ignoring case, and the year text equals its yyyy value.
            SimpleDateFormat mmFormatter = new SimpleDateFormat("MMM", getCurrentLocale());
            SimpleDateFormat yyFormatter = new SimpleDateFormat("yyyy", getCurrentLocale());
            if(minDate!=null && maxDate!=null) {
                int yyFormatterMinDate = Integer.parseInt(yyFormatter.format(minDate));
                int yyFormatterMaxDate = Integer.parseInt(yyFormatter.format(maxDate));
                // When both bounds fall in the shown year, all three checks below run in order and
                // a later call overrides an earlier one; if both bounds share the shown month, the
                // last call sets both ends.
                if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate && Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(minDate))) {
                        // The day wheel's index for minDate plus one becomes the first allowed
                        // day; for example an index of 9 gives a range from 10 to maxDay.
                        dayPicker.setDayRange(dayPicker.findIndexOfDate(minDate, false) + 1, maxDay);
                    }
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(maxDate))) {
                        dayPicker.setMaxDay(dayPicker.findIndexOfDate(maxDate, false) + 1);
                    }
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(minDate)) && monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(maxDate))) {
                        dayPicker.setDayRange(dayPicker.findIndexOfDate(minDate, false) + 1, dayPicker.findIndexOfDate(maxDate, false) + 1);
                    }

                } else if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate) {
                    // Only the lower bound's year matches: the start of minDate's month is trimmed
                    // while its end stays at maxDay.
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(minDate))) {
                        dayPicker.setDayRange(dayPicker.findIndexOfDate(minDate, false) + 1, maxDay);

                    }

                } else if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                    // Only the upper bound's year matches: in maxDate's month the wheel is capped
                    // at the bound's index plus one.
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(maxDate))) {
                        dayPicker.setMaxDay(dayPicker.findIndexOfDate(maxDate, false) + 1);

                    }

                }
            }else if(minDate!=null)
            {
                // Only minDate is set: it limits the start of its own month, and every other month
                // keeps the full length set above.
                int yyFormatterMinDate = Integer.parseInt(yyFormatter.format(minDate));
                if (Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMinDate ) {
                    if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(minDate))) {
                        dayPicker.setDayRange(dayPicker.findIndexOfDate(minDate, false) + 1, maxDay);
                    }
                }
            }else if(maxDate!=null)
            {
                int yyFormatterMaxDate = Integer.parseInt(yyFormatter.format(maxDate));
                // Only maxDate is set: both the month text and the year must match before the cap
                // applies.
                if (monthPicker.getCurrentDay().equalsIgnoreCase(mmFormatter.format(maxDate)) && Integer.parseInt(yearPicker.getCurrentDay()) == yyFormatterMaxDate) {
                    dayPicker.setMaxDay(dayPicker.findIndexOfDate(maxDate, false) + 1);
                }
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the year span from the bounds' yyyy values, using 2060 as the top when only minDate
     * exists and 1900 as the bottom when only maxDate exists; with neither bound the span is left
     * unchanged. Example: a minDate in 2021 and no maxDate gives 2021 to 2060.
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
     * Restricts the month wheel for the shown year: the bound's month index becomes the first or
     * last allowed position, and -1 is passed for a side left open. Before each restriction,
     * setMonthRange(-1, -1) is called whenever the wheel does not hold 12 months, so a range set
     * for an earlier year is not carried into the next one.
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
                 // three run, and the last one sets both ends from minDate and maxDate.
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
     * Selects the date one wheel at a time, from year to day, rebuilding the month range and then
     * the day range in between so each index is looked up in the range for the newly chosen year
     * and month. A null calendar is ignored, and a wheel whose lookup returns -1 keeps its current
     * selection.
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
        updateDays();
        int dayIndex = dayPicker.findIndexOfDate(date, false);
        if (dayIndex != -1) {
            dayPicker.setSelectedItemPosition(dayIndex);
        }


    }

    public String getDate() {
        String date="";


        // The result has the form day-month-year, built from whatever text each wheel currently
        // shows.
        date=""+dayPicker.getCurrentDay()+"-"+monthPicker.getCurrentDay()+ "-"+yearPicker.getCurrentDay();


        return date;
    }

    /**
     * A null formatter is ignored; otherwise the same formatter goes to all three wheels.
     */
    public void setDayFormatter(final SimpleDateFormat formatter) {
        if (formatter == null) {
            return;
        }
        // set formatter
        this.dayPicker.setDateFormat(formatter);
        this.monthPicker.setDateFormat(formatter);
        this.yearPicker.setDateFormat(formatter);
    }

    public void setListener(DateListener listener) {

    }

    /**
     * Each display setter stores its flag and reapplies the selector color and styling; visibility
     * actually changes inside applyPickerStyle.
     */
    public void setDisplayDays(boolean display) {
        this.displayDays = display;
        applySelectorColor();
        // styles
        applyPickerStyle();

    }

    public void setDisplayHours(boolean display) {
        this.displayHours = display;
        applySelectorColor();

        // styles
        applyPickerStyle();

    }

    public void setDisplayMinutes(boolean display) {
        this.displayMinutes = display;
        applySelectorColor();
        // styles
        applyPickerStyle();


    }

    public void setStepMinutes(int step) {

    }

    public void setHoursStep(int step) {

    }

    /**
     * The flag is not stored; the call only reapplies the selector color and styling.
     */
    public void setIsAmPm(boolean isAmPm) {
        applySelectorColor();
        // styles
        applyPickerStyle();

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
     * Only stores the bound; updateYears, updateMonths and updateDays must run afterwards for the
     * wheels to follow it.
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
     * Fills the style fields from the OnlyDatePicker styleable, falling back to library resources,
     * 7 visible items, flat wheels and cyclic wheels. It runs before the wheels exist, so it only
     * sets fields and may set minDate.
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
        cyclic = typedArray.getBoolean(R.styleable.OnlyDatePicker_onlypicker_cyclic, true);

        // mustBeOnFuture
        setMustBeOnFuture(typedArray.getBoolean(R.styleable.OnlyDatePicker_onlypicker_mustBeOnFuture, false));

        // visibleItemCount
        visibleItemCount = typedArray.getInt(R.styleable.OnlyDatePicker_onlypicker_visibleItemCount, 7);

        typedArray.recycle();
    }

    /**
     * Needs selectorView, so it can only run after inflation.
     */
    public final void applySelectorColor() {
        selectorView.setBackgroundColor(selectorColor);
    }

    /**
     * Pushes the style fields to the three wheels, skipping that step while any wheel reference is
     * still null, then sets each wheel's visibility from its display flag.
     */
    public final void applyPickerStyle() {
        if (dayPicker != null && monthPicker != null && yearPicker != null) {
            List<WheelPicker> pickers = Arrays.asList(dayPicker, monthPicker, yearPicker);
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

        if (monthPicker != null) {
            monthPicker.setVisibility(displayHours ? VISIBLE : GONE);
        }

        if (yearPicker != null) {
            yearPicker.setVisibility(displayMinutes ? VISIBLE : GONE);
        }

        // days
        if (dayPicker != null) {
            dayPicker.setVisibility(displayDays ? VISIBLE : GONE);
        }

    }










    public interface DateListener {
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
     * Style values written by loadAttributes and the setters; loadAttributes reads textSize and
     * selectorHeight as pixel sizes.
     */
    public int textColor, selectedTextColor, selectorColor, textSize, selectorHeight, visibleItemCount;
    public boolean curved, cyclic;
}
