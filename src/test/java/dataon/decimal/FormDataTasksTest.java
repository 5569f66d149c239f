package dataon.decimal;

import static dataon.decimal.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import dataon.decimal.dataBase.DbMiddleware;

import localserver.StandInServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The data tasks of TaskExecutor (J23), from a login: the sample forms of
 * stubs/server/data/components-datatasks.json run them from their on-create group or a button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormDataTasksTest.AnalyticsCalls.class)
public class FormDataTasksTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    /** Each test starts as a new process would: no business object loaded in memory. */
    @Before
    public void noVisitLoaded() {
        dalteza.ActivityLogger.INSTANCE.getRootObject().remove("VISIT");
    }

    /** Opens the form after a login; its delayed build and on-create tasks run. */
    static Activity open(String formId) throws Exception {
        return openForm(loginToDashboard(), formId);
    }

    static String stored(Activity form, String path) {
        return DbMiddleware.getJsonString(path, "", form);
    }

    @Test
    public void idGenerationWritesNewIdsByTheirRulesIntoTheRecord() throws Exception {
        Activity dashboard = loginToDashboard();
        Activity form = openForm(dashboard, "451");
        // components-forms.json's rules: VISIT_ID DATETIME(yyyyMMddHHmmss)+RANDOM_NO(4), and
        // RECEIPT_NO a sequence from 1 padded to six digits, which the next visit's id goes on.
        String code = stored(form, "$.VISIT.VISIT_CODE");
        assertTrue(code, code.matches(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\d{10}"));
        assertEquals("000001", stored(form, "$.VISIT.RECEIPT_NO"));
        Activity next = openForm(dashboard, "451");
        assertEquals("000002", stored(next, "$.VISIT.RECEIPT_NO"));
    }

    @Test
    public void resetAndDeleteTasksRemoveTheValueThePathAndTheRecord() throws Exception {
        Activity form = open("451");
        String visitId = stored(form, "$.VISIT.VISIT_ID");
        ((TextInputLayout) form.findViewById(61)).getEditText().setText("Gate locked");
        tap(form, "Save");
        waitFor(() -> "Gate locked".equals(stored(form, "$.VISIT.REMARKS")));
        assertEquals("Gate locked", stored(form, "$.VISIT.REMARKS"));

        tap(form, "Clear remarks");
        waitFor(() -> stored(form, "$.VISIT.REMARKS").isEmpty());
        assertEquals("", stored(form, "$.VISIT.REMARKS"));
        tap(form, "Drop code");
        waitFor(() -> stored(form, "$.VISIT.VISIT_CODE").isEmpty());
        assertEquals("", stored(form, "$.VISIT.VISIT_CODE"));
        assertEquals(visitId, stored(form, "$.VISIT.VISIT_ID"));
        tap(form, "Delete visit");
        later(100);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(form.getDatabasePath("Cop_EA.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = db.rawQuery("SELECT count(*) FROM tb_bussiness_data_obj WHERE OBJECT_PRI_KEY_1 = ?", new String[]{visitId})) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void validateFormStopsAtAnEmptyMandatoryFieldAndGoesOnOnceFilled() throws Exception {
        Activity form = open("452");
        tap(form, "Check");
        later(2000); // the button takes taps again two seconds after one
        assertEquals("Enter the customer's name", String.valueOf(((TextInputLayout) form.findViewById(71)).getError()));
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());

        ((TextInputLayout) form.findViewById(71)).getEditText().setText("Asha Rao");
        tap(form, "Check");
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
    }

    @Test
    public void countDownHoldsTheButtonAndTheNextTaskForItsSeconds() throws Exception {
        Activity form = open("453");
        Button resend = tap(form, "Resend");
        assertFalse(resend.isEnabled());
        later(1000);
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("Resend\\(0:[1-3]\\)"));
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        later(2500);
        assertTrue(resend.isEnabled());
        assertEquals("Resend", resend.getText().toString());
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
    }

    @Test
    public void whatsAppChatOrItsStoreListingAndPlayStoreListingOpen() throws Exception {
        Activity dashboard = loginToDashboard();
        // Without WhatsApp on the device, its store listing opens instead of the chat.
        Activity without = openForm(dashboard, "454");
        Shadows.shadowOf(without).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", Shadows.shadowOf(without).getNextStartedActivity().getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        Shadows.shadowOf(dashboard.getPackageManager()).installPackage(whatsApp);
        Activity form = openForm(dashboard, "454");
        // Robolectric hands the started intents back last first.
        Intent store = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals("market://details?id=com.example.partner", store.getDataString());
        Intent chat = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=919876500000", chat.getDataString());
    }

    /**
     * Firebase Analytics under Robolectric keeps nothing that a test can read (no database or
     * settings file is written), so its calls are recorded where they reach its API.
     */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsCalls {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void setUserId(String id) {
            calls.add("user " + id);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            calls.add("property " + name + "=" + value);
        }

        @Implementation
        protected void logEvent(String name, Bundle values) {
            calls.add("event " + name + " city=" + values.getString("city"));
        }

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean enabled) {
            calls.add("collection " + enabled);
        }
    }

    @Test
    public void firebaseTasksReachAnalyticsAndInAppMessagingLetsTheFormGoOn() throws Exception {
        Activity form = open("455");
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
        assertEquals("[user agent-9876543210, property zone=West, event visit_planned city=Pune, collection false]",
                AnalyticsCalls.calls.toString());
    }

    @Test
    public void quizResultIsStoredAndTheFormGoesOn() throws Exception {
        Activity form = open("456");
        Intent quiz = assertStarted(form, "sdk.strive.com.strivesdk.QuizStart");
        Activity sdk = launch(quiz);
        assertTrue(sdk.isFinishing());
        Shadows.shadowOf(form).receiveResult(quiz, Shadows.shadowOf(sdk).getResultCode(), Shadows.shadowOf(sdk).getResultIntent());
        assertEquals("0", stored(form, "$.VISIT.QUIZ.SCORE"));
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
    }

    @Test
    public void ekycFailureIsShownAndTheFormStops() throws Exception {
        Activity form = open("457");
        String reason = "The eKYC service at https://ekyc.example.test/verify cannot be reached";
        waitFor(() -> viewWithText(form, reason) != null);
        assertTrue(viewWithText(form, reason) != null);
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }
}
