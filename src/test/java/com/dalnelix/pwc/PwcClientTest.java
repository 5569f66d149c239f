package com.dalnelix.pwc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnelix.R;

import com.dalnelix.pwc.activity.DialogActivity;
import com.dalnelix.pwc.model.InitParams;
import com.dalnelix.pwc.model.PWCClient;
import com.dalnelix.pwc.sync.syncUI.SyncActicity;

import dalteza.AppContainer;
import dalteza.FilePersistor;
import dalteza.RequestItem;
import dalteza.Response2;
import dalteza.ResponseCallback3;
import dalteza.ServiceRequests;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import localserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server client against the stand-in server, as the app joins it: PWCClient registers the
 * device at INIT, refuses a wrong password with the server's message, logs in, calls a service
 * whose answer the server builds from the session, and logs out; the forced-upgrade gate; and a
 * server that no longer knows the device (status 401/627: one retry, then the session ends and
 * the device registers again); the session-expired dialog that an invalid session opens, and the
 * sync screen with the server's sync groups.
 */
@RunWith(RobolectricTestRunner.class)
public class PwcClientTest {
    private StandInServer server;

    // AppContainer and FilePersistor hold the application: each test's gets its own, as each run of the app does.
    @Before
    public void newAppContainer() throws Exception {
        Field instance = AppContainer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FilePersistor.setInstance(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registersLogsInCallsAServiceAndLogsOut() throws Exception {
        server = StandInServer.startOnFreePort();
        Context context = RuntimeEnvironment.getApplication();

        Outcome init = call(context, ServiceRequests.createInitRequest(initParams()));
        assertNull(init.failure);
        assertEquals("PWSYNCCONFIG", init.responses.get(0).getServiceName());

        Outcome refused = call(context, login("not-it"));
        assertEquals("Invalid user id or password", refused.failure);

        Outcome login = call(context, login("Field@123"));
        assertNull(login.failure);
        assertEquals("Asha Rao", login.responses.get(0).getJsonList().get(0).optString("USER_NAME"));

        Outcome details = call(context, ServiceRequests.createJsonRequest("SPTBGETLOGINDETAILS"));
        assertEquals("9876543210", details.responses.get(0).getRecords().get(0).getData().optJSONObject(0).optString("LOGIN_ID"));

        Outcome logout = call(context, ServiceRequests.createDefaultRequest());
        assertEquals("SUCCESS", logout.responses.get(0).getJsonList().get(0).optString("status"));
        assertEquals("Invalid session. Please login again.", call(context, ServiceRequests.createJsonRequest("SPTBGETLOGINDETAILS")).failure);
    }

    @Test
    public void aMandatoryNewerAppVersionStopsTheCallsAndOffersTheUpgrade() throws Exception {
        assertUpgradeOffered("9.0");
    }

    @Test
    public void aVersionWithOneMoreDottedPartIsNewer() throws Exception {
        assertUpgradeOffered("1.0.1");
    }

    private void assertUpgradeOffered(String version) throws Exception {
        Path data = Files.createTempDirectory("standin");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName()));
        }
        Path properties = data.resolve("properties.json");
        Files.writeString(properties, Files.readString(properties).replace("\"propertyValue\": \"1.0\"", "\"propertyValue\": \"" + version + "\"")
                .replace("\"IS_VERSION_UPGRADE_MANDATORY\", \"propertyValue\": \"N\"", "\"IS_VERSION_UPGRADE_MANDATORY\", \"propertyValue\": \"Y\""));
        server = StandInServer.start(0, "/pw", data);
        Context context = RuntimeEnvironment.getApplication();
        assertNull(call(context, ServiceRequests.createInitRequest(initParams())).failure);

        assertEquals("Newer version available.", call(context, login("Field@123")).failure);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(version, dialog.getBundleExtra("bundle").getString("APPLICATION_VERSION"));
        assertEquals(1, dialog.getIntExtra("presenter", 0));
    }

    @Test
    public void aServerThatNoLongerKnowsTheDeviceEndsTheSessionAndTheDeviceRegistersAgain() throws Exception {
        server = StandInServer.startOnFreePort();
        int port = server.port();
        Context context = RuntimeEnvironment.getApplication();
        assertNull(call(context, ServiceRequests.createInitRequest(initParams())).failure);
        assertNull(call(context, login("Field@123")).failure);
        server.stop();
        server = StandInServer.start(port, "/pw", Paths.get("stubs/server/data"));

        assertEquals("Transaction key cannot be read; please register again",
                call(context, ServiceRequests.createJsonRequest("SPTBGETLOGINDETAILS")).failure);
        for (long end = System.currentTimeMillis() + 20000; !PWCClient.getInstance(context).isSessionExpired()
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertTrue(PWCClient.getInstance(context).isSessionExpired());

        assertNull(call(context, ServiceRequests.createInitRequest(initParams())).failure);
        assertNull(call(context, login("Field@123")).failure);
    }

    @Test
    public void anInvalidSessionOpensTheSessionExpiredDialog() throws Exception {
        server = StandInServer.startOnFreePort();
        Context context = RuntimeEnvironment.getApplication();
        assertNull(call(context, ServiceRequests.createInitRequest(initParams())).failure);
        assertEquals("Invalid session. Please login again.", call(context, ServiceRequests.createJsonRequest("SPTBGETLOGINDETAILS")).failure);

        Intent intent = nextStartedActivity();
        assertEquals(3, intent.getIntExtra("presenter", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals(context.getString(R.Strings.session_expired_dialog_message), dialog.textMessage.getText().toString());
        assertEquals(View.GONE, dialog.btnLeft.getVisibility());
        assertEquals("OK", dialog.btnRight.getText().toString());
        dialog.btnRight.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theSyncScreenOpensAndShowsTheSyncGroups() throws Exception {
        server = StandInServer.startOnFreePort();
        Context context = RuntimeEnvironment.getApplication();
        assertNull(call(context, ServiceRequests.createInitRequest(initParams())).failure);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PWCClient.getInstance(host).openSyncScreen("N", Color.BLUE, Color.BLACK);
        SyncActicity screen = Robolectric.buildActivity(SyncActicity.class, nextStartedActivity()).setup().get();
        RecyclerView groups = screen.findViewById(R.Id.rcl_inbound_List);
        for (long end = System.currentTimeMillis() + 5000; groups.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(2, groups.getChildCount());
        assertEquals("Visits", ((TextView) groups.getChildAt(0).findViewById(R.Id.txtgroupName)).getText().toString());
    }

    private static Intent nextStartedActivity() {
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; idle()) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private InitParams initParams() {
        InitParams params = new InitParams("DECIMAL", "COPEA", "dataon.decimal.view.activity.SplashActivity",
                server.url(), "cop-ea-local-app-secret-0123456789abcdef");
        params.setBackgroundSyncEnabled(true);
        params.setEncriptionMode("1");
        return params;
    }

    private static RequestItem login(String password) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("authType", "P");
        return ServiceRequests.createLoginRequest("9876543210", password, extra, null);
    }

    private static final class Outcome implements ResponseCallback3<ArrayList<Response2>> {
        volatile ArrayList<Response2> responses;
        volatile String failure;

        @Override
        public void onResponse(ArrayList<Response2> t) {
            responses = t;
        }

        @Override
        public void onFailure(String ex) {
            failure = ex;
        }
    }

    // Runs the main looper, where Volley and the client deliver, until the callback is called.
    private static Outcome call(Context context, RequestItem request) {
        Outcome outcome = new Outcome();
        PWCClient.getInstance(context).execute(outcome, request);
        long end = System.currentTimeMillis() + 20000;
        while (outcome.responses == null && outcome.failure == null && System.currentTimeMillis() < end) {
            idle();
        }
        return outcome;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
