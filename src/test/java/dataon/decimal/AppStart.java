package dataon.decimal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import localserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app's start command (README): Robolectric creates CopApplication from the manifest, this
 * launches the manifest's launcher activity as Android does, follows the activities it starts for
 * a while, and prints the view tree of the screen shown. The stand-in server runs in-process and
 * native-lib's URL setting (cop.pwUrl) points at it, the maps setting (cop.mapsUrl) at its maps web
 * APIs; the permissions that the manifest asks for are
 * granted, as the user would. Not part of the test suite (no "Test" in the name); run it with
 * -Dtest=AppStart. -Dapp.seconds sets how long it follows the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startOnFreePort();
        System.setProperty("cop.pwUrl", server.url());
        System.setProperty("cop.mapsUrl", server.mapsUrl());
        try {
            grantRequestedPermissions();
            run();
        } finally {
            server.stop();
        }
    }

    /** The permissions that the manifest asks for, granted as the user would. */
    public static void grantRequestedPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null) Shadows.shadowOf(app).grantPermissions(requested);
    }

    static void run() throws Exception {
        Activity activity = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 10);
        while (activity != null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next.getComponent());
                Activity launched = launch(next);
                if (launched == null) break;
                activity = launched;
            } else {
                Thread.sleep(100);
            }
        }
        if (activity != null) {
            System.out.println("screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "");
        }
    }

    static Activity launch(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            System.out.println("no activity to launch: " + intent);
            return null;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build: " + intent.getComponent().getClassName());
            return null;
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Prints class, id name, text and visibility of each view, indented by depth. */
    public static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + visibility);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The app keeps these for its process; each test is a new install. */
    public static void newInstall() throws Exception {
        String[][] singletons = {{"dalteza.AppContainer", "instance"}, {"dalteza.LovRegistry", "instance"}, {"dalteza.SQLiteDao", "instance"},
                {"dalteza.FilePersistor", "instance"}, {"dalteza.VolleyQueues", "instance"},
                {"dataon.decimal.Model.Manager.CopManager", "mLocationUtil"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
