package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dataon.decimal.AppDriver.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dataon.decimal.AppDriver;
import dataon.decimal.AppStart;
import dataon.decimal.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Login (J2) against the stand-in server, in-process: password, a refused password, the screen's
 * own check of the user id, OTP login, self-registration and Aadhaar login (the RD fingerprint app's
 * result handed in), each up to the dashboard's intent. The
 * app starts as Android starts it (the splash screen registers the device and opens login). Skipped
 * while LoginActivity is still out of the build (README, "Files still out").
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** One server for the class: the client keeps what it learnt of the server for its process. */
    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();
    private Application app;

    private Intent loginScreen;

    @Before
    public void startApp() throws Exception {
        loginScreen = startToLogin();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void knownUserLogsInWithPassword() throws Exception {
        Activity login = launch(loginScreen);
        type(login, R.id.et_username, "9876543210");
        type(login, R.id.et_password, "Field@123");
        login.findViewById(R.id.btn_login).performClick();
        Activity dashboard = launch(assertStarted(login, DASHBOARD));
        assertTrue(!dashboard.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        Activity login = launch(loginScreen);
        type(login, R.id.et_username, "9876543210");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Invalid user id or password", dialogText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyUserIdIsRefusedOnScreen() throws Exception {
        Activity login = launch(loginScreen);
        type(login, R.id.et_password, "Field@123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_enterUserName), dialogText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pickedCountryCodeSetsPrefixAndLength() throws Exception {
        Activity login = launch(loginScreen);
        TextView code = login.findViewById(R.id.et_mobile_no_otp_country_code);
        code.performClick();
        androidx.recyclerview.widget.RecyclerView list = login.findViewById(R.id.showCountryCode);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        assertEquals("+62", code.getText().toString());
        type(login, R.id.et_mobile_no_otp, "81234567890123");
        assertEquals(12, ((EditText) login.findViewById(R.id.et_mobile_no_otp)).length());
    }

    @Test
    public void otpLoginReachesOtpScreenAndLogsIn() throws Exception {
        Activity login = launch(loginScreen);
        type(login, R.id.et_mobile_no_otp, "9876543210");
        login.findViewById(R.id.btn_login_otp).performClick();
        Intent otpScreen = assertStarted(login, OTP);
        assertEquals("LOGIN", otpScreen.getStringExtra("FROM"));
        enterIssuedOtpAndExpectDashboard(otpScreen);
    }

    @Test
    public void selfRegistrationReachesOtpScreenAndLogsIn() throws Exception {
        Activity login = launch(loginScreen);
        login.findViewById(R.id.tv_register).performClick();
        Activity register = launch(assertStarted(login, "dataon.decimal.view.activity.SaarthiRegister"));
        type(register, R.id.et_username, "Meera Iyer");
        type(register, R.id.et_mobile_number, "9012345678");
        type(register, R.id.et_password, "Meera@123");
        type(register, R.id.et_email_id, "meera@example.com");
        type(register, R.id.et_address, "12 Lake Road");
        register.findViewById(R.id.btn_register).performClick();
        Intent otpScreen = assertStarted(register, OTP);
        assertEquals("REGISTER", otpScreen.getStringExtra("FROM"));
        enterIssuedOtpAndExpectDashboard(otpScreen);
    }

    @Test
    public void aadhaarLinkedUserLogsInWithFingerprintScan() throws Exception {
        PackageInfo rdApp = new PackageInfo();
        rdApp.packageName = "dataon.decimal.aadhaar";
        rdApp.versionName = "1.0";
        Shadows.shadowOf(app.getPackageManager()).installPackage(rdApp);
        Activity login = launch(loginScreen);
        type(login, R.id.et_username, "9876543210");
        login.findViewById(R.id.btn_login_aadhaar).performClick();
        Activity aadhaar = launch(assertStarted(login, "dataon.decimal.view.activity.LoginWithAadhaarActivity"));
        aadhaar.findViewById(R.id.img_scan_thumb).performClick();
        Intent rdScan = assertStarted(aadhaar, "dataon.decimal.aadhaar.MainActivity");
        // The RD app's PID block (its XML as the app reads it): a clean capture, errCode 0.
        String pid = "{\"PidData\":{\"Resp\":{\"errCode\":\"0\",\"fCount\":\"1\",\"qScore\":\"72\"},"
                + "\"Skey\":{\"ci\":\"20250922\",\"content\":\"c2tleQ==\"},\"Hmac\":\"aG1hYw==\",\"Data\":{\"type\":\"X\",\"content\":\"cGlk\"}}}";
        Shadows.shadowOf(aadhaar).receiveResult(rdScan, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid));
        assertStarted(aadhaar, DASHBOARD);
    }

    /** Types the one-time password that the server's answer carried on the OTP keypad. */
    private void enterIssuedOtpAndExpectDashboard(Intent otpScreen) throws Exception {
        String otp = app.getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE).getString("otp", "");
        assertEquals(6, otp.length());
        Activity screen = launch(otpScreen);
        View keypad = screen.findViewById(R.id.keyBoardView);
        for (char digit : otp.toCharArray()) {
            keypad.findViewById(app.getResources().getIdentifier("t9_key_" + digit, "id", app.getPackageName())).performClick();
        }
        assertStarted(screen, DASHBOARD);
    }
}
