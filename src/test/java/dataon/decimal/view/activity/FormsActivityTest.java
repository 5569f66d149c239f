package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dataon.decimal.AppDriver.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import dalteza.ActionFilter;
import dataon.decimal.AppDriver;
import dataon.decimal.R;
import dataon.decimal.dataBase.DbMiddleware;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forms (J5, J6) after a login: the visit form (101 of the stand-in server's components.json) shows
 * its text, date and LOV dropdown, saves them into tb_bussiness_data_obj and shows them again,
 * refuses an empty mandatory field and a broken rule, fills a control from its online call, and
 * opens the next form, a popup form and the previous form (components-forms.json).
 */
@RunWith(RobolectricTestRunner.class)
public class FormsActivityTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    /** Each test starts as a new process would: no business object loaded in memory. */
    @org.junit.Before
    public void noVisitLoaded() {
        dalteza.ActivityLogger.INSTANCE.getRootObject().remove("VISIT");
    }

    private static Activity shown(android.content.Intent intent) throws Exception {
        Activity form = launch(intent);
        settle(() -> ((ViewGroup) form.findViewById(R.id.mFormsLayoutll)).getChildCount() > 0);
        return form;
    }

    /** As AppDriver.waitFor, with the main looper's clock let on too: the screens post delayed work. */
    private static void settle(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            waitFor(() -> true);
        }
    }

    private static EditText field(Activity form, int controlId) {
        return ((TextInputLayout) form.findViewById(controlId)).getEditText();
    }

    private static Spinner spinner(Activity form, int controlId) {
        return find(form.findViewById(R.id.mFormsLayoutll), Spinner.class, controlId);
    }

    private static <T extends View> T find(View view, Class<T> type, int underId) {
        if (type.isInstance(view) && hasAncestor(view, underId)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, underId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasAncestor(View view, int id) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() == id) return true;
        }
        return false;
    }

    /** Picks the day two days ago in the control's date picker; returns it as yyyy-MM-dd. */
    private static String pickDate(Activity form, int controlId) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -2);
        field(form, controlId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> field(form, controlId).length() > 0);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String label(Object lov) {
        return ((dataon.decimal.Model.Pojo.AutoCompleteLov) lov).getValue();
    }

    private static void choose(Activity form, int controlId, String value) {
        Spinner list = spinner(form, controlId);
        for (int i = 0; i < list.getCount(); i++) {
            if (value.equals(label(list.getItemAtPosition(i)))) list.setSelection(i);
        }
        waitFor(() -> true);
    }

    /** Whether a text view on the form's window (a snackbar's too) shows the text. */
    private static boolean shows(Activity form, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String stored(Activity form, String path) {
        return DbMiddleware.queryValue("select json_extract(OBJECT_DATA, '" + path + "') as value from tb_bussiness_data_obj"
                + " where OBJECT_TYPE = 'VISIT'", "", form);
    }

    @Test
    public void visitFormShowsItsControls() throws Exception {
        Activity form = openForm(loginToDashboard(), "101");
        assertEquals("Customer name", ((TextInputLayout) form.findViewById(1)).getHint().toString());
        assertEquals("Visit date", ((TextInputLayout) form.findViewById(2)).getHint().toString());
        Spinner purpose = spinner(form, 3);
        assertEquals(3, purpose.getCount());
        assertEquals("KYC verification", label(purpose.getItemAtPosition(1)));
        assertTrue(shows(form, "Save"));
    }

    @Test
    public void visitIsSavedAndShowsAgainOnReopening() throws Exception {
        Activity dashboard = loginToDashboard();
        Activity form = openForm(dashboard, "101");
        field(form, 1).setText("Asha Rao");
        String date = pickDate(form, 2);
        choose(form, 3, "New sale");
        tap(form, "Save");
        settle(() -> shows(form, "Visit saved"));
        assertTrue(shows(form, "Visit saved"));
        assertEquals("Asha Rao", stored(form, "$.VISIT.CUSTOMER_NAME"));
        assertEquals(date, stored(form, "$.VISIT.VISIT_DATE"));
        assertEquals("SALE", stored(form, "$.VISIT.VISIT_PURPOSE.CODE"));

        Activity again = openForm(dashboard, "101");
        assertEquals("Asha Rao", field(again, 1).getText().toString());
        assertEquals(date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4), field(again, 2).getText().toString());
        assertEquals("New sale", label(spinner(again, 3).getSelectedItem()));
    }

    @Test
    public void visitTappedInTheListOpensWithItsDataAndIsSavedInPlace() throws Exception {
        Activity form = openListRow(openCard(loadedDashboard(), "My visits"), 0);
        settle(() -> form.findViewById(1) != null && field(form, 1).length() > 0);
        assertEquals("Meena Stores", field(form, 1).getText().toString());
        assertEquals("18-12-2026", field(form, 2).getText().toString());
        assertEquals("Collection", label(spinner(form, 3).getSelectedItem()));
        field(form, 1).setText("Meena Stores Annexe");
        tap(form, "Save");
        settle(() -> shows(form, "Visit saved"));
        assertEquals(1, count("SELECT count(*) FROM tb_bussiness_data_obj WHERE OBJECT_PRI_KEY_1 = 'VST-1001'"
                + " AND json_extract(OBJECT_DATA, '$.VISIT.CUSTOMER_NAME') = 'Meena Stores Annexe'"));
        assertEquals(2, count("SELECT count(*) FROM tb_bussiness_data_obj WHERE OBJECT_TYPE = 'VISIT'"));
    }

    @Test
    public void emptyMandatoryNameIsRefusedAndNothingStored() throws Exception {
        Activity form = openForm(loginToDashboard(), "101");
        choose(form, 3, "Collection");
        tap(form, "Save");
        settle(() -> ((TextInputLayout) form.findViewById(1)).getError() != null);
        assertEquals("Enter the customer's name", String.valueOf(((TextInputLayout) form.findViewById(1)).getError()));
        assertEquals("", stored(form, "$.VISIT.VISIT_PURPOSE.CODE"));
        assertTrue(!shows(form, "Visit saved"));
    }

    @Test
    public void ruleRefusesKycVisitOfWalkIn() throws Exception {
        Activity form = openForm(loginToDashboard(), "101");
        field(form, 1).setText("Unknown");
        choose(form, 3, "KYC verification");
        tap(form, "Save");
        settle(() -> "A KYC visit needs the customer's own name".equals(dialogText()));
        assertEquals("A KYC visit needs the customer's own name", dialogText());
        assertEquals("", stored(form, "$.VISIT.CUSTOMER_NAME"));
    }

    @Test
    public void ruleEqualityTakesNumbersOfAnotherScaleAsEqual() {
        assertTrue(ActionFilter.INSTANCE.compareValues("100.00", "100", "="));
        assertFalse(ActionFilter.INSTANCE.compareValues("100.00", "100", "!="));
    }

    @Test
    public void onlineCallFillsVisitCodeFromWhatWasSent() throws Exception {
        Activity form = openForm(loginToDashboard(), "101");
        field(form, 1).setText("Asha Rao");
        String date = pickDate(form, 2);
        tap(form, "Get visit code");
        settle(() -> field(form, 4).length() > 0);
        assertEquals("AR" + date.replace("-", ""), field(form, 4).getText().toString());
    }

    @Test
    public void nextFormPopupAndBack() throws Exception {
        Activity visit = openForm(loginToDashboard(), "101");
        tap(visit, "Outcome");
        android.content.Intent next = assertStarted(visit, FORMS);
        assertEquals("102", next.getStringExtra("formId"));
        Activity outcome = shown(next);
        assertTrue(shows(outcome, "Visit outcome"));

        tap(outcome, "Help");
        Activity help = shown(assertStarted(outcome, "dataon.decimal.view.activity.DialogActivity"));
        assertTrue(shows(help, "Outcome help"));

        tap(outcome, "Back");
        android.content.Intent back = assertStarted(outcome, FORMS);
        assertEquals("101", back.getStringExtra("formId"));
    }

    @Test
    public void controlTasksCopyResetLockAndShow() throws Exception {
        Activity visit = openForm(loginToDashboard(), "101");
        field(visit, 1).setText("Asha Rao");
        pickDate(visit, 2);
        tap(visit, "Save");
        settle(() -> shows(visit, "Visit saved"));
        tap(visit, "Outcome");
        Activity outcome = shown(assertStarted(visit, FORMS));

        tap(outcome, "Copy name");
        settle(() -> field(outcome, 24).length() > 0);
        assertEquals("Asha Rao", field(outcome, 24).getText().toString());
        tap(outcome, "Clear");
        settle(() -> field(outcome, 24).length() == 0);
        assertEquals("", field(outcome, 24).getText().toString());

        tap(outcome, "Lock");
        settle(() -> shows(outcome, "Outcome locked"));
        assertTrue(shows(outcome, "Outcome locked"));
        assertTrue(!field(outcome, 24).isEnabled());
        assertEquals(View.GONE, outcome.findViewById(23).getVisibility());
        tap(outcome, "Unlock");
        settle(() -> field(outcome, 24).isEnabled());
        assertTrue(field(outcome, 24).isEnabled());
        assertEquals(View.VISIBLE, outcome.findViewById(23).getVisibility());
    }
}
