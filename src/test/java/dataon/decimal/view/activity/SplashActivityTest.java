package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import dataon.decimal.AppDriver;
import dataon.decimal.AppStart;
import localserver.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The splash screen (J1) as the app starts it: the launcher activity, against the stand-in server.
 * Skipped while SplashActivity is still out of the build (README, "Files still out").
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** One server for the class: the client keeps what it learnt of the server for its process. */
    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.grantRequestedPermissions();
        AppStart.newInstall();
    }

    @Test
    public void freshInstallRegistersStoresTheConfigAndOpensLogin() throws Exception {
        Intent next = startedBy(launchSplash());
        assertEquals("dataon.decimal.view.activity.LoginActivity", next.getComponent().getClassName());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Cop_EA.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // every row the server holds, with its object and version
            assertEquals(serverRows("components"), count(db, "select count(*) from tb_component_cfg where (CURRENT_OBJECT like '{%' or CURRENT_OBJECT like '[%') and CURRENT_VERSION <> '0'"));
            assertEquals(serverRows("lovs"), count(db, "select count(*) from tb_lov_mst where DATA_OBJECT like '[%' and VERSION <> '0'"));
        }
    }

    @Test
    public void aStoredLoginOpensRelogin() throws Exception {
        app.getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit();
        Intent next = startedBy(launchSplash());
        assertEquals("dataon.decimal.view.activity.ReLoginActivity", next.getComponent().getClassName());
        Activity relogin = Robolectric.buildActivity(ReLoginActivity.class, next).setup().get();
        assertTrue(!relogin.isFinishing());
    }

    @Test
    public void withoutNetworkItSaysSoAndStays() throws Exception {
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = launchSplash();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView message = splash.getWindow().getDecorView().findViewById(
                app.getResources().getIdentifier("tv_message_info", "id", app.getPackageName()));
        assertNotNull(message);
        assertEquals(app.getString(app.getResources().getIdentifier("_internet_not_Available", "string", app.getPackageName())),
                message.getText().toString());
        assertTrue(Shadows.shadowOf(splash).getNextStartedActivity() == null);
    }

    /** Leaves no install behind for the next test class. */
    @After
    public void tearDown() throws Exception {
        AppStart.newInstall();
    }

    private Activity launchSplash() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    /** The activity that the screen starts, waiting for the server's answers. */
    private static Intent startedBy(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    /** The rows of the server's data file and of its parts (components.json, components-*.json). */
    private static long serverRows(String file) throws Exception {
        long rows = 0;
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                String name = path.getFileName().toString();
                if (!name.equals(file + ".json") && !(name.startsWith(file + "-") && name.endsWith(".json"))) continue;
                String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                rows += ((List<?>) Json.object(text).get("rows")).size();
            }
        }
        return rows;
    }

    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

}
