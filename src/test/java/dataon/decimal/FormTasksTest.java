package dataon.decimal;

import static dataon.decimal.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.AadhaarProperty;
import dataon.decimal.dataBase.DbMiddleware;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The form tasks of TaskExecutor (J15, J17, J23), from a login: the sample forms of
 * stubs/server/data/components-tasks.json run them from their on-create action group.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTasksTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    @Test
    public void webPageSuccessUrlHandsTheResultBackToTheFormWhichOpensTheDebugLogs() throws Exception {
        Activity form = openForm(loadedDashboard(), "401");
        Intent page = assertStarted(form, "dataon.decimal.view.activity.OpenWebViewActivity");
        assertEquals("https://pay.example.test/done", page.getStringExtra("SUCCESS_URL"));
        Activity web = launch(page);
        WebView webView = web.findViewById(R.id.wvWebView);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals("https://pay.example.test/start", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(webView, "https://pay.example.test/done");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(web).getResultCode());
        // The form goes on with its next task, the debug screen.
        Shadows.shadowOf(form).receiveResult(page, Activity.RESULT_OK, null);
        Intent debug = assertStarted(form, "dataon.decimal.Logs.DebugActivity");

        // The form's log record, written by the app's log thread, is listed.
        waitFor(() -> DbMiddleware.INSTANCE.getDebugLogs(form) != null);
        Activity logs = launch(debug);
        ExpandableListView list = logs.findViewById(R.id.expandListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<Object> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) groups.add(adapter.getGroup(i));
        assertTrue(groups.toString(), groups.contains("Payment (id=401)"));
    }

    @Test
    public void webPageFailureUrlStopsTheFormsTasks() throws Exception {
        Activity form = openForm(loadedDashboard(), "401");
        Intent page = assertStarted(form, "dataon.decimal.view.activity.OpenWebViewActivity");
        Activity web = launch(page);
        WebView webView = web.findViewById(R.id.wvWebView);
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://pay.example.test/failed");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(web).getResultCode());
        Shadows.shadowOf(form).receiveResult(page, Activity.RESULT_CANCELED, null);
        later(100);
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void logoutTaskEndsTheSessionAndReturnsToTheStart() throws Exception {
        Activity form = openForm(loadedDashboard(), "402");
        SharedPreferences prefs = form.getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isLoggedIn", false));
        // The task asks first; its confirm button sends LOGOUT to the server.
        shownDialog().findViewById(R.id.tv_text1).performClick();
        assertStarted(form, "dataon.decimal.view.activity.SplashActivity");
        assertFalse(prefs.getBoolean("isLoggedIn", false));
    }

    @Test
    public void languageTaskShowsTheFormInTheChosenLanguage() throws Exception {
        Activity form = openForm(loadedDashboard(), "403");
        // RELOAD "Y": the form starts again, now in Hindi.
        Activity reloaded = launch(assertStarted(form, FORMS));
        later(100);
        assertEquals("Mulakat", ((TextView) reloaded.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void calendarTaskWritesAnEventTheCalendarProviderHolds() throws Exception {
        Activity dashboard = loadedDashboard();
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        calendar.db.execSQL("INSERT INTO calendars (account_name, calendar_displayName, ownerAccount, isPrimary) VALUES ('agent@example.test', 'Work', 'agent@example.test', 1)");
        openForm(dashboard, "404");
        try (Cursor event = calendar.db.rawQuery("SELECT title, eventLocation, dtstart, dtend FROM events", null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Visit Mr Rao", event.getString(0));
            assertEquals("Pune", event.getString(1));
            assertEquals(60 * 60 * 1000L, event.getLong(3) - event.getLong(2));
        }
        try (Cursor attendee = calendar.db.rawQuery("SELECT attendeeEmail FROM attendees", null)) {
            assertTrue(attendee.moveToFirst());
            assertEquals("rao@example.test", attendee.getString(0));
        }
    }

    @Test
    public void callThenAPauseThenExitCloseTheApp() throws Exception {
        Activity form = openForm(loadedDashboard(), "405");
        Intent dial = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919876500000", dial.getDataString());
        // TASK_SLEEP holds the exit question back for its two seconds.
        assertNull(dialogText());
        later(2000);
        assertEquals("Do you want to close the app?", dialogText());
        shownDialog().findViewById(R.id.tv_text1).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void reloadAppConfigFetchesTheDeviceSettingsBeforeTheNextTask() throws Exception {
        Activity dashboard = loadedDashboard();
        List<AadhaarProperty> settings = CopManager.INSTANCE.getAadhaarPropertyList();
        int known = settings.size();
        Activity form = openForm(dashboard, "406");
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
        assertEquals(known + 1, settings.size());
        assertEquals("2.5", settings.get(known).getWadhVersion());
    }

    @Test
    public void exportDbSharesACopyOfTheDatabase() throws Exception {
        Activity form = openForm(loadedDashboard(), "407");
        Intent chooser = Shadows.shadowOf(form).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The copy stays in the app's own folder, not in the storage that other apps read; the
        // app that is picked reads it through the app's file provider, with a read grant.
        File copy = new File(form.getExternalFilesDir(null), "Cop_EA.sqlite");
        assertEquals(form.getDatabasePath("Cop_EA.sqlite").length(), copy.length());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = form.getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(copy.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void thirdPartyAppGetsItsValuesAndItsReturnResumesTheForm() throws Exception {
        Activity dashboard = loadedDashboard();
        // The partner app, installed on the device.
        Shadows.shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.partner", "com.example.partner.Main"));
        Shadows.shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.partner", "com.example.partner.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        Activity form = openForm(dashboard, "408");
        Intent partner = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals("com.example.partner", partner.getComponent().getPackageName());
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), partner.getStringExtra("visitYear"));
        Shadows.shadowOf(form).receiveResult(partner, Activity.RESULT_CANCELED, null);
        assertStarted(form, "dataon.decimal.Logs.DebugActivity");
    }

    /** The device's calendar provider: its tables in memory, rows as the app inserts and queries them. */
    public static class CalendarProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT, ownerAccount TEXT, isPrimary INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, eventStatus INTEGER, hasAlarm INTEGER, allDay INTEGER)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeEmail TEXT, attendeeRelationship INTEGER,"
                    + " attendeeType INTEGER, attendeeStatus INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
