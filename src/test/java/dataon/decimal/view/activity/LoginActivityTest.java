package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dalteza.SessionPrefs;
import dataon.decimal.Api.APIV2;
import dataon.decimal.R;
import localserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import kotlin.Unit;

/**
 * Login (J2) against the stand-in server, in-process: password, a refused password, the screen's
 * own check of the user id, OTP login and self-registration, each up to the dashboard's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void registerDevice() throws Exception {
        server = StandInServer.startOnFreePort();
        System.setProperty("cop.pwUrl", server.url());
        app = RuntimeEnvironment.getApplication();
        boolean[] registered = {false};
        APIV2.syncWithServer(app, () -> { registered[0] = true; return Unit.INSTANCE; }, message -> Unit.INSTANCE);
        waitFor(() -> registered[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void knownUserLogsInWithPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "9876543210");
        type(login, R.id.et_password, "Field@123");
        login.findViewById(R.id.btn_login).performClick();
        assertStarted(login, DashboardActivityName);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "9876543210");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Invalid user id or password", dialogText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyUserIdIsRefusedOnScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_password, "Field@123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.err_enterUserName), dialogText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otpLoginReachesOtpScreenAndLogsIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile_no_otp, "9876543210");
        login.findViewById(R.id.btn_login_otp).performClick();
        Intent otpScreen = assertStarted(login, OneTimeOtpActivity.class.getName());
        assertEquals("LOGIN", otpScreen.getStringExtra("FROM"));
        enterIssuedOtpAndExpectDashboard(otpScreen);
    }

    @Test
    public void selfRegistrationReachesOtpScreenAndLogsIn() {
        Activity register = Robolectric.buildActivity(SaarthiRegister.class).setup().get();
        type(register, R.id.et_username, "Meera Iyer");
        type(register, R.id.et_mobile_number, "9012345678");
        type(register, R.id.et_password, "Meera@123");
        type(register, R.id.et_email_id, "meera@example.com");
        type(register, R.id.et_address, "12 Lake Road");
        register.findViewById(R.id.btn_register).performClick();
        Intent otpScreen = assertStarted(register, OneTimeOtpActivity.class.getName());
        assertEquals("REGISTER", otpScreen.getStringExtra("FROM"));
        enterIssuedOtpAndExpectDashboard(otpScreen);
    }

    private static final String DashboardActivityName = "dataon.decimal.view.activity.DashboardActivity";

    /** Types the one-time password that the server's answer carried on the OTP keypad. */
    private void enterIssuedOtpAndExpectDashboard(Intent otpScreen) {
        String otp = SessionPrefs.getString2(app, SessionPrefs.instance.getOtp(), "");
        assertEquals(6, otp.length());
        Activity screen = Robolectric.buildActivity(OneTimeOtpActivity.class, otpScreen).setup().get();
        View keypad = screen.findViewById(R.id.keyBoardView);
        for (char digit : otp.toCharArray()) {
            keypad.findViewById(app.getResources().getIdentifier("t9_key_" + digit, "id", app.getPackageName())).performClick();
        }
        assertStarted(screen, DashboardActivityName);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent assertStarted(Activity activity, String className) {
        Intent[] started = {null};
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(className, started[0].getComponent().getClassName());
        return started[0];
    }

    /** The message of the dialog shown last (NotifyUtils), or null. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message_info);
        return message == null ? null : message.getText().toString();
    }

    /** Runs the main looper until the condition holds: the server's answers come back on it. */
    private static void waitFor(BooleanSupplier condition) {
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
