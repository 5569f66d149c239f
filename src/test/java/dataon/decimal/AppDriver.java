package dataon.decimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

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

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the next activity that the screen starts and checks its class. */
    public static Intent assertStarted(Activity activity, String className) {
        Intent[] started = {null};
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(className, started[0].getComponent().getClassName());
        return started[0];
    }

    /** The message of the dialog shown last (NotifyUtils), or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message_info);
        return message == null ? null : message.getText().toString();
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
