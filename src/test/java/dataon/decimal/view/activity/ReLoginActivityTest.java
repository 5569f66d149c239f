package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static dataon.decimal.AppDriver.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import dataon.decimal.R;
import localserver.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Relogin (J3) and the session dialogs (J22): a user who logged in before starts the app again,
 * and the splash opens the relogin screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest {
    static final String RELOGIN = "dataon.decimal.view.activity.ReLoginActivity";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startOnFreePort();
        System.setProperty("cop.pwUrl", server.url());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** Logs in, then starts the app again from the launcher, up to the relogin screen. */
    private static Activity returningUser() throws Exception {
        Activity dashboard = loginToDashboard();
        dashboard.finish();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(assertStarted(launch(launcher), RELOGIN));
    }

    @Test
    public void rightPasswordOpensTheDashboard() throws Exception {
        Activity relogin = returningUser();
        type(relogin, R.id.et_reLogin_password, "Field@123");
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertStarted(relogin, DASHBOARD);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity relogin = returningUser();
        type(relogin, R.id.et_reLogin_password, "wrong");
        relogin.findViewById(R.id.btn_re_login).performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Invalid user id or password", dialogText());
        assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedOnScreen() throws Exception {
        Activity relogin = returningUser();
        relogin.findViewById(R.id.btn_re_login).performClick();
        assertEquals(relogin.getString(R.string.err_enterPassword), dialogText());
        assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
    }
}
