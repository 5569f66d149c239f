package dalteza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static dataon.decimal.AppDriver.loginToDashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.zentelin.decimaltimeanddatepicker.R;
import com.zentelin.decimaltimeanddatepicker.widget.WheelMonthPicker;
import com.zentelin.decimaltimeanddatepicker.widget.WheelYearPicker;


import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import dataon.decimal.AppDriver;

/**
 * The month-year picker (DatePicker with OnlyMonthYearPicker's wheels) on a logged-in screen: the
 * picked month and year reach the field as MM-yyyy through DatePickedListener, and the wheels keep
 * to the min and max dates.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthYearPickerTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    private static AlertDialog open(HostActivity screen, Date min, Date selected, Date max,
                                    DatePicker.OnDateSelectedListener listener) {
        DatePicker.Builder picker = new DatePicker.Builder(screen);
        picker.setMinDate(min);
        picker.setSelectedDate(selected);
        picker.setMaxDate(max);
        picker.setListener(listener);
        return picker.show();
    }

    @Test
    public void pickedMonthYearIsWrittenToTheField() throws Exception {
        HostActivity screen = (HostActivity) loginToDashboard();
        ContextThemeWrapper material = new ContextThemeWrapper(screen,
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        TextInputLayout layout = new TextInputLayout(material);
        EditText field = new EditText(material);
        int[] callbacks = {0};
        AlertDialog dialog = open(screen, date(2020, 0, 1), date(2024, Calendar.MARCH, 15), date(2030, 0, 1),
                new DatePickedListener("F1", new JSONObject().put("CONTROL_ID", "C1"), screen, layout, field,
                        value -> { callbacks[0]++; return Unit.INSTANCE; }));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("03-2024", field.getText().toString());
        assertEquals(1, callbacks[0]);
    }

    @Test
    public void wheelsKeepToTheMinAndMaxDates() throws Exception {
        HostActivity screen = (HostActivity) loginToDashboard();
        String[] picked = {null};
        AlertDialog dialog = open(screen, date(2024, Calendar.MARCH, 15), date(2024, Calendar.JANUARY, 1),
                date(2025, Calendar.AUGUST, 10), value -> picked[0] = value);
        WheelYearPicker years = dialog.findViewById(R.id.YEARPicker);
        WheelMonthPicker months = dialog.findViewById(R.id.MONTHPicker);

        assertEquals(2, years.items.length);
        // in the min date's year the months start at March
        assertEquals(10, months.getNoOfMonths());
        assertEquals("Mar", months.items[0]);

        // in the max date's year they end at August
        years.setSelectedItemPosition(1);
        assertEquals(8, months.getNoOfMonths());
        assertEquals("Aug", months.items[7]);
        months.setSelectedItemPosition(7);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aug-2025", picked[0]);
    }
}
