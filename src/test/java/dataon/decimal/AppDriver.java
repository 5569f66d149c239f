package dataon.decimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dalteza.DashboardAdapter;
import dalteza.FormView;
import dalteza.Utils;
import dataon.decimal.Model.Manager.CopManager;

import localserver.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tests' one driver of the app: a new install started from the launcher, a login with a user
 * that the stand-in server knows, and the taps and waits that the screens need.
 */
public final class AppDriver {

    public static final String LOGIN = "dataon.decimal.view.activity.LoginActivity";
    public static final String OTP = "dataon.decimal.view.activity.OneTimeOtpActivity";
    public static final String DASHBOARD = "dataon.decimal.view.activity.DashboardActivity";
    public static final String FORMS = "dataon.decimal.view.activity.FormsActivity";

    private AppDriver() {
    }

    /** A new install launched from the launcher, up to the login screen's intent. */
    public static Intent startToLogin() throws Exception {
        AppStart.newInstall();
        // A coroutine that an earlier test's app left behind may end in this test's looper. The
        // JVM prints what no handler takes; Crashlytics' handler (the default one since the app's
        // start) hands it on to the handler it found, none in a test JVM, and so fails instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        // A new process starts logged out (the dashboard then syncs its configs and records).
        CopManager.INSTANCE.setLoggedIn(false);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.grantRequestedPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return assertStarted(launch(launcher), LOGIN);
    }

    /** From a new install, logs in with the password and returns the dashboard shown. */
    public static Activity loginToDashboard(String userId, String password) throws Exception {
        Activity login = launch(startToLogin());
        type(login, R.id.et_username, userId);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return launch(assertStarted(login, DASHBOARD));
    }

    /** The sample field agent of stubs/server/data/users.json, logged in. */
    public static Activity loginToDashboard() throws Exception {
        return loginToDashboard("9876543210", "Field@123");
    }

    /**
     * Logs the sample field agent in and waits until the dashboard has made the calls it makes as it opens, as a user sees
     * it before opening a form: its configs checked and loaded (the LANGUAGE_MANAGER languages among
     * them) and the user's records fetched (SPMBGETAOFOBJDATA, the two visits of visits.json).
     */
    public static Activity loadedDashboard() throws Exception {
        Activity dashboard = loginToDashboard();
        waitFor(() -> !CopManager.INSTANCE.getLanguageManager().isEmpty()
                && count("SELECT count(*) FROM tb_bussiness_data_obj WHERE OBJECT_TYPE = 'VISIT'") == 2);
        return dashboard;
    }

    /** How many rows of the app's database the query counts. */
    public static int count(String query) {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Cop_EA.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(query, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the next activity that the screen starts and checks its class. */
    public static Intent assertStarted(Activity activity, String className) {
        Intent started = nextStarted(activity);
        assertEquals(className, started.getComponent().getClassName());
        return started;
    }

    /** The dialog with a message (NotifyUtils) shown last and still showing, or null. */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.tv_message_info) != null) return dialogs.get(i);
        }
        return null;
    }

    /** The message of that dialog, or null. */
    public static String dialogText() {
        Dialog dialog = shownDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_message_info)).getText().toString();
    }

    /** Taps the dashboard card with this title and returns the screen it opens. */
    public static Activity openCard(Activity dashboard, String title) throws Exception {
        View card = viewWithText(dashboard, title);
        assertNotNull("no card " + title, card);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        return launch(nextStarted(dashboard));
    }

    /** Taps the row at this position of a list view (DashboardListviewActivity) and returns the screen it opens. */
    public static Activity openListRow(Activity list, int position) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recycler_dashboard_listview);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the rows out
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return launch(nextStarted(list));
    }

    /**
     * Opens a form from the dashboard once it has loaded the app's definitions (DashboardLoader.init,
     * after its sync): taps the card that names it (ACTION_TYPE FORM_ID); a form that no card names
     * opens through the call that the cards make (Utils.openForm). Returns the form, drawn.
     */
    public static Activity openForm(Activity dashboard, String formId) throws Exception {
        waitFor(() -> CopManager.INSTANCE.getEntityDfn().length() > 0);
        RecyclerView cards = dashboard.findViewById(R.id.recycler_cards);
        DashboardAdapter adapter = cards == null ? null : (DashboardAdapter) cards.getAdapter();
        int card = -1;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if ("FORM_ID".equals(adapter.filteredItems.get(i).actionType) && formId.equals(adapter.filteredItems.get(i).formId)) card = i;
        }
        if (card >= 0) {
            cards.findViewHolderForAdapterPosition(card).itemView.performClick();
        } else {
            Utils.openForm(dashboard, (FormView) dashboard, formId, 0, "", false, false);
        }
        Activity form = launch(assertStarted(dashboard, FORMS));
        // The form draws its controls 50 ms after onCreate: the paused main looper's clock runs on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return form;
    }

    /** The stand-in server on a free port of this machine for a test class (a @ClassRule); the app's cop.pwUrl and cop.mapsUrl point at it. */
    public static final class StandInServerRule extends ExternalResource {
        private StandInServer server;

        public StandInServer server() {
            return server;
        }

        @Override
        protected void before() throws Exception {
            server = StandInServer.startOnFreePort();
            System.setProperty("cop.pwUrl", server.url());
            System.setProperty("cop.mapsUrl", server.mapsUrl());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Taps the form's bottom button with this caption. */
    public static Button tap(Activity form, String caption) {
        for (View v : form.findViewById(R.id.mFormsLowerButtonLayout).getTouchables()) {
            if (v instanceof Button && caption.equals(((Button) v).getText().toString())) {
                v.performClick();
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + caption);
    }

    /** Runs the main looper's tasks that fall due within the next millis (delayed posts, timers). */
    public static void later(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next activity that the screen starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] started = {null};
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("nothing started", started[0]);
        return started[0];
    }

    /** The shown view whose text is the given one, depth first, or null. */
    public static View viewWithText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds: the server's answers come back on it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
