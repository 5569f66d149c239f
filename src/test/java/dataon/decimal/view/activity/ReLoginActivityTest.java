package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dataon.decimal.AppDriver.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.KeyguardManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.dalnelix.pwc.activity.DialogActivity;

import dataon.decimal.AppDriver;
import dataon.decimal.AppStart;
import dataon.decimal.R;
import localserver.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Relogin (J3) and the session dialogs (J22) against the stand-in server: a user who logged in
 * before starts the app again from the launcher and the splash opens the relogin screen; password,
 * forgot password and OTP relogin; a login while the user's session is live on another phone (621)
 * and the session that the server ended for it (625); a mandatory newer version that the server
 * published while the user was away; the device credential, the idle timeout and the offline path.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest {
    static final String RELOGIN = "dataon.decimal.view.activity.ReLoginActivity";
    static final String SPLASH = "dataon.decimal.view.activity.SplashActivity";
    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    @Test
    public void rightPasswordOpensTheDashboard() throws Exception {
        Activity relogin = returningUser("9876543210", "Field@123");
        type(relogin, R.id.et_reLogin_password, "Field@123");
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertTrue(assertStarted(relogin, DASHBOARD).getBooleanExtra("isFromRelogin", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity relogin = returningUser("9876543210", "Field@123");
        type(relogin, R.id.et_reLogin_password, "wrong");
        relogin.findViewById(R.id.btn_re_login).performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Invalid user id or password", dialogText());
        assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedOnScreen() throws Exception {
        Activity relogin = returningUser("9876543210", "Field@123");
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertEquals(relogin.getString(R.string.err_enterPassword), dialogText());
        assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordGetsATemporaryPasswordThatLogsIn() throws Exception {
        Activity relogin = returningUser("supervisor1", "Super@123");
        String printed = serverOutput(() -> {
            relogin.findViewById(R.id.forgot_password).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_notificationItem);
        assertEquals("A temporary password has been sent to ******6780", toast.getText().toString());
        type(relogin, R.id.et_reLogin_password, printed("temporary password for supervisor1 is (\\w+)", printed));
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertStarted(relogin, DASHBOARD);
    }

    @Test
    public void otpReloginLogsIn() throws Exception {
        Activity relogin = returningUser("9876543210", "Field@123");
        Intent[] otpScreen = {null};
        String printed = serverOutput(() -> {
            relogin.findViewById(R.id.tv_relogin_otp).performClick();
            otpScreen[0] = assertStarted(relogin, OTP);
        });
        assertEquals("RE_LOGIN", otpScreen[0].getStringExtra("FROM"));
        Activity screen = launch(otpScreen[0]);
        View keypad = screen.findViewById(R.id.keyBoardView);
        for (char digit : printed("one-time password for 9876543210 is (\\d+)", printed).toCharArray()) {
            keypad.findViewById(screen.getResources().getIdentifier("t9_key_" + digit, "id", screen.getPackageName())).performClick();
        }
        assertStarted(screen, DASHBOARD);
    }

    @Test
    public void loginWhileLiveOnAnotherPhoneAsksAndItsConfirmLogsIn() throws Exception {
        loginToDashboard("9988776655", "Visit@123");
        leaveFor("second-phone");
        forcedLogin("9988776655", "Visit@123");
    }

    @Test
    public void cancelOnTheOtherDeviceDialogStaysOnTheLoginScreenAndSaysWhy() throws Exception {
        loginToDashboard("9988776633", "Visit@123");
        leaveFor("second-phone");
        Activity login = launch(startToLogin());
        otherDeviceDialog(login, "9988776633", "Visit@123").btnRight.performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Multiple session is not allowed", dialogText());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSessionTheServerEndedShowsTheSessionExpiredDialogWhichGoesBackToTheStart() throws Exception {
        loginToDashboard("9988776644", "Visit@123");
        Device firstPhone = leaveFor("second-phone");
        forcedLogin("9988776644", "Visit@123");
        // Back on the first phone, whose session the server ended when the second one took over.
        leaveFor(firstPhone.androidId);
        firstPhone.restore();
        Activity relogin = launch(assertStarted(launch(launcher()), RELOGIN));
        relogin.findViewById(R.id.tv_not_me).performClick();
        Intent expired = nextStarted(DialogActivity.class.getName());
        assertEquals(3, expired.getIntExtra("presenter", 0));
        DialogActivity dialog = (DialogActivity) launch(expired);
        assertEquals(dialog.getString(com.dalnelix.R.Strings.session_expired_dialog_message), dialog.textMessage.getText().toString());
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);
        while (Shadows.shadowOf(dialog).getNextStartedActivity() != null) {
            // what the logout started before the dialog's button is pressed
        }
        dialog.btnRight.performClick();
        Intent start = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(SPLASH, start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aMandatoryNewerVersionShowsTheNewVersionDialogAndGoesNoFurther() throws Exception {
        DialogActivity dialog = newerVersionAtTheNextStart("Y");
        assertTrue(dialog.textMessage.getText().toString().contains("9.0"));
        assertEquals(View.GONE, dialog.btnLeft.getVisibility());
        long settle = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settle);
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            assertTrue(name, !name.equals(LOGIN) && !name.equals(RELOGIN) && !name.equals(DASHBOARD));
        }
    }

    @Test
    public void laterOnAnOptionalNewerVersionGoesOnToTheRelogin() throws Exception {
        DialogActivity dialog = newerVersionAtTheNextStart("N");
        assertEquals("Later", dialog.btnLeft.getText().toString());
        dialog.btnLeft.performClick();
        nextStarted(RELOGIN);
    }

    @Test
    public void screenLockUserIsAskedForTheDeviceCredentialWhichOpensTheDashboard() throws Exception {
        Activity relogin = returningScreenLockUser("9876543210", "Field@123");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult ask = credentialAsked(relogin);
        assertNotNull(ask);
        Shadows.shadowOf(relogin).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertStarted(relogin, DASHBOARD);
    }

    @Test
    public void afterTheIdleTimeoutTheScreenLockIsNotOfferedAndThePasswordIsAsked() throws Exception {
        Activity relogin = returningScreenLockUser("9876543210", "Field@123", 31);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(credentialAsked(relogin));
        type(relogin, R.id.et_reLogin_password, "Field@123");
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertStarted(relogin, DASHBOARD);
    }

    @Test
    public void offlineReloginShowsTheNoInternetMessage() throws Exception {
        Activity relogin = returningUser("9876543210", "Field@123");
        type(relogin, R.id.et_reLogin_password, "Field@123");
        ConnectivityManager connectivity = (ConnectivityManager) relogin.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        relogin.findViewById(R.id.btn_re_login).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(relogin.getWindow().getDecorView(), relogin.getString(R.string.msg_internet)));
        assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Activity returningScreenLockUser(String userId, String password) throws Exception {
        return returningScreenLockUser(userId, password, 0);
    }

    /**
     * A phone with a secure lock screen: the login offers the lock screen for later logins and the
     * user takes it; minutesAway later the app starts again, up to the relogin screen.
     */
    private static Activity returningScreenLockUser(String userId, String password, int minutesAway) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        Shadows.shadowOf(keyguard).setIsKeyguardSecure(true);
        Shadows.shadowOf(keyguard).setIsDeviceSecure(true);
        Activity login = launch(startToLogin());
        type(login, R.id.et_username, userId);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launch(assertStarted(login, DASHBOARD)).finish();
        if (minutesAway > 0) {
            // The last activity that the login stored, as it reads minutesAway minutes later.
            SharedPreferences prefs = app.getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE);
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            long last = format.parse(prefs.getString("TODAY_DATE_TIME", "")).getTime();
            prefs.edit().putString("TODAY_DATE_TIME", format.format(new java.util.Date(last - minutesAway * 60_000L))).commit();
        }
        return launch(assertStarted(launch(launcher()), RELOGIN));
    }

    /** The screen's request for the device credential (the lock screen's confirm), if it made one. */
    private static ShadowActivity.IntentForResult credentialAsked(Activity screen) {
        ShadowActivity.IntentForResult next;
        while ((next = Shadows.shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL.equals(next.intent.getAction())) return next;
        }
        return null;
    }

    /** Whether a shown view of the tree (a snackbar's too) has the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Logs in, then starts the app again from the launcher, up to the relogin screen. */
    private static Activity returningUser(String userId, String password) throws Exception {
        loginToDashboard(userId, password).finish();
        return launch(assertStarted(launch(launcher()), RELOGIN));
    }

    /** The stand-in server of a test's own (newerVersionAtTheNextStart), stopped after the test. */
    private static StandInServer publishing;

    @After
    public void backToTheClassServer() {
        if (publishing != null) {
            publishing.stop();
            publishing = null;
            System.setProperty("cop.pwUrl", SERVER.server().url());
        }
    }

    /**
     * After a login the server (one of the test's own, on a copy of the sample data) publishes app
     * version 9.0, its upgrade mandatory (Y) or not (N), and the user comes back the next day: the
     * new-version dialog that the start shows.
     */
    private static DialogActivity newerVersionAtTheNextStart(String mandatory) throws Exception {
        Path data = Files.createTempDirectory("standin");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName()));
        }
        publishing = StandInServer.start(0, "/pw", data);
        System.setProperty("cop.pwUrl", publishing.url());
        loginToDashboard().finish();
        Path properties = data.resolve("properties.json");
        Files.writeString(properties, Files.readString(properties).replace("\"propertyValue\": \"1.0\"", "\"propertyValue\": \"9.0\"")
                .replace("\"IS_VERSION_UPGRADE_MANDATORY\", \"propertyValue\": \"N\"", "\"IS_VERSION_UPGRADE_MANDATORY\", \"propertyValue\": \"" + mandatory + "\""));
        SharedPreferences pwc = RuntimeEnvironment.getApplication().getSharedPreferences("pwc_preferences", Context.MODE_PRIVATE);
        pwc.edit().putLong("last_property_sync_time", System.currentTimeMillis() - 86_400_000L).commit();
        launch(launcher());
        Intent dialogIntent = nextStarted(DialogActivity.class.getName());
        assertEquals(1, dialogIntent.getIntExtra("presenter", 0));
        return (DialogActivity) launch(dialogIntent);
    }

    /** The login that the server refuses as the user is live elsewhere (621): the dialog that asks. */
    private static DialogActivity otherDeviceDialog(Activity login, String userId, String password) throws Exception {
        type(login, R.id.et_username, userId);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        Intent ask = nextStarted(DialogActivity.class.getName());
        assertEquals(2, ask.getIntExtra("presenter", 0));
        return (DialogActivity) launch(ask);
    }

    /** From a new install, a login that the server refuses as the user is live elsewhere (621); "Yes" forces it. */
    private static void forcedLogin(String userId, String password) throws Exception {
        DialogActivity dialog = otherDeviceDialog(launch(startToLogin()), userId, password);
        assertEquals(dialog.getString(com.dalnelix.R.Strings.kill_multi_session_error), dialog.textMessage.getText().toString());
        assertEquals("Yes", dialog.btnLeft.getText().toString());
        dialog.btnLeft.performClick();
        assertTrue(dialog.isFinishing());
        nextStarted(DASHBOARD);
    }

    /** Waits for an activity of the class to be started, passing over others. */
    private static Intent nextStarted(String className) {
        Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(className + " not started", found[0]);
        return found[0];
    }

    /** What the in-process stand-in server prints while the action runs (it has no SMS). */
    private static String serverOutput(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static String printed(String regex, String output) {
        Matcher m = Pattern.compile(regex).matcher(output);
        assertTrue(output, m.find());
        return m.group(1);
    }

    /** One phone's app data: its ANDROID_ID, the app's files and preferences. */
    private static final class Device {
        final String androidId;
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, Map<String, ?>> prefs = new HashMap<>();

        Device(String androidId) {
            this.androidId = androidId;
        }

        void restore() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            for (Map.Entry<String, byte[]> f : files.entrySet()) Files.write(new File(app.getFilesDir(), f.getKey()).toPath(), f.getValue());
            for (Map.Entry<String, Map<String, ?>> p : prefs.entrySet()) {
                SharedPreferences.Editor editor = app.getSharedPreferences(p.getKey(), Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, ?> e : p.getValue().entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                    else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                    else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                    else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                    else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
                    else editor.putString(e.getKey(), (String) v);
                }
                editor.commit();
            }
            AppStart.newInstall();
        }
    }

    /** Takes this phone's app data away and becomes another phone (ANDROID_ID), with none yet. */
    private static Device leaveFor(String androidId) throws Exception {
        // The phone left ends the calls it has under way (its dashboard's sync): an answer that came
        // back later would reach the next phone's install (one process and one main looper hold both).
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);
        Application app = RuntimeEnvironment.getApplication();
        Device left = new Device(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        File[] files = app.getFilesDir().listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile()) {
                left.files.put(f.getName(), Files.readAllBytes(f.toPath()));
                f.delete();
            }
        }
        for (String name : new String[] {"cop_ea_pref", "pwc_preferences"}) {
            SharedPreferences prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            left.prefs.put(name, new HashMap<>(prefs.getAll()));
            prefs.edit().clear().commit();
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        AppStart.newInstall();
        return left;
    }
}
