package dataon.decimal;

import static dataon.decimal.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;

import decimal.notification.MyFirebaseMessagingService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Push messages (J20), from a login: a data message whose background tasks reach
 * NotificationTaskExecutor through the app's own broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    /** Hands a silent data message with these background tasks to the app's messaging service. */
    static void push(String backgroundTasks) {
        Bundle data = new Bundle();
        data.putString("title", "Admin");
        data.putString("configuration", "{\"controls\": [], \"notificationsTasks\": [], \"backgroundTasks\": " + backgroundTasks + "}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageThatIsNotSilentIsShownAsANotification() throws Exception {
        loadedDashboard();
        Bundle data = new Bundle();
        data.putString("title", "New visits");
        data.putString("message", "Three visits were added to your plan");
        data.putString("isSilent", "false");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New visits", Shadows.shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Three visits were added to your plan", Shadows.shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void logoutPushShowsItsMessageAndDisablesOfflineLogin() throws Exception {
        loadedDashboard();
        push("[{\"type\": \"LOGOUT\", \"data\": \"{\\\"msg\\\": \\\"Signed out by your admin\\\"}\"}]");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Signed out by your admin", ShadowToast.getTextOfLatestToast());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE)
                .getBoolean("IS_OFFLINE_LOGIN_DISABLED", false));
        // The app ends itself a second later only if its session is no longer valid by then (a
        // call met the session that the server ended); this one is still live, so the app goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void clearDataPushEmptiesTheAppsTablesAndSettings() throws Exception {
        loadedDashboard();
        push("[{\"type\": \"CLEAR_DATA\", \"data\": \"{}\"}]");
        assertEquals(0, count("SELECT count(*) FROM tb_bussiness_data_obj"));
        assertEquals(0, count("SELECT count(*) FROM tb_component_cfg"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cop_ea_pref", Context.MODE_PRIVATE)
                .getBoolean("isLoggedIn", false));
    }

    @Test
    public void corruptAppPushKeepsTheAppFromStartingAgain() throws Exception {
        loadedDashboard();
        push("[{\"type\": \"CORRUPT_APP\", \"data\": \"{\\\"is_enabled\\\": true}\"}]");
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(app.getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.invalid_user_msg), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void syncPushSendsTheGroupItNames() throws Exception {
        // The dashboard sent the logs it found as it opened; a form opened since writes its log
        // record (tb_debug_log_data), which no sync has sent yet.
        openForm(loadedDashboard(), "402");
        String unsent = "SELECT count(*) FROM tb_debug_log_data WHERE REC_SYNC_STATUS = 'N'";
        String sent = "SELECT count(*) FROM tb_debug_log_data WHERE REC_SYNC_STATUS = 'Y'";
        waitFor(() -> count(unsent) > 0);
        assertTrue(count(unsent) > 0);
        int sentBefore = count(sent);
        push("[{\"type\": \"SYNC\", \"data\": \"{\\\"action_type\\\": \\\"GROUP\\\", \\\"action\\\": \\\"LOGS\\\"}\"}]");
        waitFor(() -> count(sent) > sentBefore);
        assertTrue(count(sent) > sentBefore);
        assertEquals(0, count(unsent));
    }
}
