package dalteza;

import static dataon.decimal.AppDriver.launch;
import static dataon.decimal.AppDriver.loginToDashboard;
import static dataon.decimal.AppDriver.nextStarted;
import static dataon.decimal.AppDriver.openForm;
import static dataon.decimal.AppDriver.viewWithText;
import static dataon.decimal.AppDriver.assertStarted;
import static dataon.decimal.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnelix.R;
import com.dalnelix.pwc.model.PWCClient;
import com.dalnelix.pwc.model.RecordSyncBO;
import com.dalnelix.pwc.sync.NotifService;
import com.dalnelix.pwc.sync.SyncJobService;
import com.dalnelix.pwc.sync.syncUI.SyncActicity;

import dataon.decimal.AppDriver;
import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.dataBase.DbMiddleware;
import dataon.decimal.syncImage.SyncJobImage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sync (J7) and the image upload (J8) against the stand-in server, from a login: saved records go
 * out from the sync screen and the server holds them, the one it refuses shows in the error list
 * with its message, the counts before and after; the inbound group brings the server's rows into
 * the local table; a stored image goes up through the dashboard's image job, and its signed URL
 * downloads the same bytes until the picture is deleted; the unsynced-records reminder's Sync
 * sends the records; the background sync job sends them when the app is in the background and the
 * battery allows it; the form tasks SYNC, SYNC_GROUP, SYNC_TABLE, RECORD_SYNC, CHANGE_SYNC_STATUS
 * and UPLOAD_IMAGE do their work from a form.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    @Test
    public void savedRecordsGoOutFromTheSyncScreenAndARefusedOneShowsInTheErrorList() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-1", "{\"VISIT\":{\"ID\":\"VISIT-1\",\"OUTCOME\":\"Met\"}}");
        save(dashboard, "VISIT-2", "{\"VISIT\":{\"ID\":\"VISIT-2\",\"OUTCOME\":\"Closed\"}}");
        save(dashboard, "VISIT-3", "");

        SyncActicity screen = openSyncScreen(dashboard);
        SyncHomeFragment home = (SyncHomeFragment) screen.getFragmentManager().findFragmentById(R.Id.main_layout);
        // the counts take in every outbound table (the login's own log rows too)
        waitFor(() -> Integer.parseInt(text(home.unsyncedRecordCountView)) >= 3);
        int before = Integer.parseInt(text(home.unsyncedRecordCountView));
        assertEquals("0", text(home.errorCountView));

        groupRow(screen, "Visits").findViewById(R.Id.imgRefresh).performClick();
        waitFor(() -> "1".equals(text(home.errorCountView)));
        assertEquals(String.valueOf(before - 3), text(home.unsyncedRecordCountView));
        assertEquals("1", text(home.errorCountView));
        List<String> held = new ArrayList<>();
        for (Map<String, Object> row : received("SPMBSAVEOBJECTDATA")) held.add(String.valueOf(row.get("OBJECT_PRI_KEY_1")));
        assertTrue(held.containsAll(List.of("VISIT-1", "VISIT-2")));
        assertFalse(held.contains("VISIT-3"));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-1"));

        // the error count opens the groups, a group its tables with their counts, a table its
        // errors with the server's message
        home.unsyncedErrorView.performClick();
        screen.getFragmentManager().executePendingTransactions();
        RecyclerView groups = screen.findViewById(R.Id.listGroup);
        row(groups, "Visits").performClick();
        waitFor(() -> "1".equals(text(row(groups, "TB_BUSSINESS_DATA_OBJ").findViewById(R.Id.txtErrorCount))));
        assertEquals("1", text(row(groups, "TB_BUSSINESS_DATA_OBJ").findViewById(R.Id.txtErrorCount)));
        assertEquals("1", text(row(groups, "Visits").findViewById(R.Id.txtErrorCount)));
        row(groups, "TB_BUSSINESS_DATA_OBJ").performClick();
        screen.getFragmentManager().executePendingTransactions();
        RecyclerView errors = screen.findViewById(R.Id.listGroup);
        // the list lays its rows out on the next frame
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return errors.getChildCount() > 0;
        });
        assertEquals("Record VISIT-3 is refused: OBJECT_DATA is not a JSON object",
                text(errors.getChildAt(0).findViewById(R.Id.txtError)));
        assertEquals("1", text(errors.getChildAt(0).findViewById(R.Id.txtErrorCount)));
    }

    @Test
    public void aRecordTheServerStillProcessesStaysSentAndTheOthersTakeTheirAnswer() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-1", "{\"VISIT\":{\"ID\":\"VISIT-1\"}}");
        save(dashboard, "VISIT-2", "{\"VISIT\":{\"ID\":\"VISIT-2\"}}");
        SyncDatabase db = AppContainer.Companion.getInstance(dashboard).getDatabase();
        // as a send leaves them (SyncRunner): written out, waiting for the server's answer
        ContentValues sent = new ContentValues();
        sent.put("REC_SYNC_STATUS", "W");
        db.updateRows("tb_bussiness_data_obj", sent, null, null);
        List<RecordSyncBO> answer = new ArrayList<>();
        for (String[] result : new String[][]{{"VISIT-1", "process"}, {"VISIT-2", "Y"}}) {
            RecordSyncBO record = new RecordSyncBO();
            record.setTablename("tb_bussiness_data_obj");
            record.setPrimaryKeyColumnName("OBJECT_PRI_KEY_1");
            record.setPrimaryKeyValue(result[0]);
            record.setSyncFlagColumnName("REC_SYNC_STATUS");
            record.setSyncFlagValue(result[1]);
            answer.add(record);
        }
        assertEquals(1, db.syncRecords(answer));
        assertEquals("W", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-1"));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-2"));
    }

    @Test
    public void theInboundGroupBringsTheServersRowsAndKeepsTheUnsyncedLocalOnes() throws Exception {
        Activity dashboard = loginToDashboard();
        // a local edit of a record that the server also sends stays until it has gone out
        CopManager.setObjectType("CUSTOMER");
        ActivityLogger.INSTANCE.getRootObject().put("CUSTOMER", new JSONObject().put("ID", "CUST-2"));
        DbMiddleware.insertObjectData("{\"CUSTOMER\":{\"ID\":\"CUST-2\",\"CUSTOMER_NAME\":\"Kiran Stores (edited)\"}}", dashboard);

        SyncActicity screen = openSyncScreen(dashboard);
        groupRow(screen, "Customer records").findViewById(R.Id.imgRefresh).performClick();
        waitFor(() -> value(dashboard, "tb_bussiness_data_obj", "OBJECT_DATA", "OBJECT_PRI_KEY_1", "CUST-1") != null);

        assertEquals("Meena Traders", new JSONObject(value(dashboard, "tb_bussiness_data_obj", "OBJECT_DATA", "OBJECT_PRI_KEY_1", "CUST-1"))
                .getJSONObject("CUSTOMER").getString("CUSTOMER_NAME"));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "CUST-1"));
        assertEquals("N", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "CUST-2"));
    }

    @Test
    public void aStoredImageGoesUpAndItsSignedUrlDownloadsTheSameBytes() throws Exception {
        Activity dashboard = loginToDashboard();
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File photo = storeImage(dashboard, "shop-front.jpg", bytes);

        // the dashboard scheduled the image job; the system runs it
        JobScheduler jobs = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(SchedulerUtil.INSTANCE.getJOB_ID());
        assertNotNull(job);
        assertEquals(SyncJobImage.class.getName(), job.getService().getClassName());
        Robolectric.setupService(SyncJobImage.class).onStartJob(null);
        waitFor(() -> "url".equals(value(dashboard, "tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", photo.getName())));
        assertEquals("url", value(dashboard, "tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", photo.getName()));

        // the stored file's metadata asks the server for its signed URL, as the camera's preview does
        JSONObject metadata = new JSONObject(value(dashboard, "tb_image_data_obj", "FILE_PATH", "IMAGE_NAME", photo.getName()));
        JSONArray input = new JSONArray().put(new JSONObject()
                .put("metadataList", new JSONArray().put(metadata)).put("expiryTimeInMins", "10"));
        String[] url = {null};
        PWCClient.getInstance(dashboard).execute(new ResponseCallback3<ArrayList<Response2>>() {
            @Override
            public void onResponse(ArrayList<Response2> t) {
                url[0] = t.get(0).getJsonList().get(0).optJSONArray("response").optString(0);
            }

            @Override
            public void onFailure(String ex) {
                url[0] = "failed: " + ex;
            }
        }, new JsonRequest(AppConstants.SERVICE_GET_SIGNED_URL, input));
        waitFor(() -> url[0] != null);
        try (InputStream in = new URL(url[0]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // the picture deleted in its form (ImageFileSaver keeps a server file's row, flagged) goes
        // from the server on the next run of the job
        HashMap<String, String> key = new HashMap<>();
        key.put("IMAGE_NAME", photo.getName());
        HashMap<String, String> deleted = new HashMap<>();
        deleted.put("IS_ACTIVE", "N");
        deleted.put("FILE_DELETED", "Y");
        LovRegistry.getInstance(dashboard).storeMerged("tb_image_data_obj", key, deleted);
        Robolectric.setupService(SyncJobImage.class).onStartJob(null);
        // the server's confirmation clears the flag (blank reads as null)
        waitFor(() -> value(dashboard, "tb_image_data_obj", "FILE_DELETED", "IMAGE_NAME", photo.getName()) == null);
        assertEquals("url", value(dashboard, "tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", photo.getName()));
        assertEquals(null, value(dashboard, "tb_image_data_obj", "FILE_DELETED", "IMAGE_NAME", photo.getName()));
        HttpURLConnection gone = (HttpURLConnection) new URL(url[0]).openConnection();
        assertEquals(400, gone.getResponseCode());
    }

    @Test
    public void theUnsyncedReminderOffersASyncThatSendsTheRecords() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-21", "{\"VISIT\":{\"ID\":\"VISIT-21\"}}");
        // the dashboard's start scheduled the reminder job; the system runs it
        JobScheduler jobs = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(102) != null);
        assertEquals(NotifService.class.getName(), jobs.getPendingJob(102).getService().getClassName());
        Robolectric.setupService(NotifService.class).onStartJob(jobParameters());

        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(666) != null);
        Notification reminder = shadowOf(notifications).getNotification(666);
        assertNotNull(reminder);
        assertEquals("Sync", reminder.actions[0].title.toString());
        reminder.actions[0].actionIntent.send();
        waitFor(() -> "Y".equals(value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-21")));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-21"));
        assertTrue(received("SPMBSAVEOBJECTDATA").stream().anyMatch(r -> "VISIT-21".equals(r.get("OBJECT_PRI_KEY_1"))));
    }

    @Test
    public void theBackgroundSyncSendsRecordsOnlyInTheBackgroundAndAboveTheBatteryThreshold() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-31", "{\"VISIT\":{\"ID\":\"VISIT-31\"}}");
        // the dashboard's start scheduled the periodic sync job; the app goes to the background
        JobScheduler jobs = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(101) != null);
        assertEquals(SyncJobService.class.getName(), jobs.getPendingJob(101).getService().getClassName());
        shadowOf((ActivityManager) dashboard.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of());

        // the Visits group wants 15% battery
        battery(dashboard, 10);
        SyncJobService low = Robolectric.setupService(SyncJobService.class);
        low.onStartJob(jobParameters());
        waitFor(() -> shadowOf(low).getIsJobFinished());
        assertTrue(shadowOf(low).getIsJobFinished());
        assertEquals("N", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-31"));

        battery(dashboard, 80);
        Robolectric.setupService(SyncJobService.class).onStartJob(jobParameters());
        waitFor(() -> "Y".equals(value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-31")));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-31"));
    }

    // The form tasks that run sync (TaskExecutor, ActionTaskHandler2), each from the on-create
    // action group of a sample form in stubs/server/data/components-sync.json.

    @Test
    public void theSyncTaskOpensTheSyncScreen() throws Exception {
        Activity form = openForm(loginToDashboard(), "201");
        Intent started = nextStarted(form);
        assertEquals(SyncActicity.class.getName(), started.getComponent().getClassName());
        assertNotNull(groupRow((SyncActicity) launch(started), "Visits"));
    }

    @Test
    public void theSyncGroupTaskBringsTheGroupsRows() throws Exception {
        Activity dashboard = loginToDashboard();
        openForm(dashboard, "202");
        waitFor(() -> value(dashboard, "tb_bussiness_data_obj", "OBJECT_DATA", "OBJECT_PRI_KEY_1", "CUST-1") != null);
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "CUST-1"));
    }

    @Test
    public void theSyncTableTaskSendsTheTableThenTheFormGoesOnToItsNextTask() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-51", "{\"VISIT\":{\"ID\":\"VISIT-51\"}}");
        Activity form = openForm(dashboard, "203");
        waitFor(() -> "Y".equals(value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-51")));
        assertTrue(received("SPMBSAVEOBJECTDATA").stream().anyMatch(r -> "VISIT-51".equals(r.get("OBJECT_PRI_KEY_1"))));
        // the sequential sync's end runs the next task, the debug screen
        assertEquals("dataon.decimal.Logs.DebugActivity", nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void anOfflineSequentialSyncTaskStopsTheFormsTasksAndSaysWhy() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-52", "{\"VISIT\":{\"ID\":\"VISIT-52\"}}");
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity form = openForm(dashboard, "203");
        waitFor(() -> viewWithText(form, "No internet connection. Please try again.") != null);
        assertNotNull(viewWithText(form, "No internet connection. Please try again."));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("N", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-52"));
    }

    @Test
    public void theRecordSyncTaskSendsOnlyTheRecordItsWhereClauseNames() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-42", "{\"VISIT\":{\"VISIT_ID\":\"VISIT-42\"}}");
        save(dashboard, "VISIT-41", "{\"VISIT\":{\"VISIT_ID\":\"VISIT-41\"}}");
        openForm(dashboard, "204");
        waitFor(() -> "Y".equals(value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-41")));
        assertEquals("Y", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-41"));
        assertEquals("N", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-42"));
        assertFalse(received("SPMBSAVEOBJECTDATA").stream().anyMatch(r -> "VISIT-42".equals(r.get("OBJECT_PRI_KEY_1"))));
    }

    @Test
    public void theChangeSyncStatusTaskSetsTheCurrentRecordsStatus() throws Exception {
        Activity dashboard = loginToDashboard();
        save(dashboard, "VISIT-61", "{\"VISIT\":{\"ID\":\"VISIT-61\"}}");
        // the form writes to the record first (its session writes make another the current object)
        openForm(dashboard, "205");
        waitFor(() -> "H".equals(value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-61")));
        assertEquals("H", value(dashboard, "tb_bussiness_data_obj", "REC_SYNC_STATUS", "OBJECT_PRI_KEY_1", "VISIT-61"));
    }

    @Test
    public void theUploadImageTaskSendsTheStoredPictures() throws Exception {
        Activity dashboard = loginToDashboard();
        File photo = storeImage(dashboard, "counter.jpg", new byte[] {1, 2, 3, 4});
        openForm(dashboard, "206");
        waitFor(() -> "url".equals(value(dashboard, "tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", photo.getName())));
        assertEquals("url", value(dashboard, "tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", photo.getName()));
    }

    /** A picture that a form's image control stored: its file and its row, not yet uploaded. */
    private static File storeImage(Context context, String name, byte[] bytes) throws Exception {
        File photo = new File(context.getFilesDir(), name);
        Files.write(photo.toPath(), bytes);
        HashMap<String, String> row = new HashMap<>();
        row.put("IMAGE_NAME", photo.getName());
        row.put("OBJECT_TYPE", "VISIT");
        row.put("OBJECT_PRI_KEY_1", "VISIT-7");
        row.put("FILE_PATH", photo.getAbsolutePath());
        row.put("FILE_TYPE", "file");
        row.put("DMS_UPLOAD_STATUS", "N");
        row.put("DOC_BUNDLE_ID", "VISIT_PHOTOS");
        row.put("DOC_TYPE", "image");
        row.put("FILE_CAPTION", "Shop front");
        row.put("KEEP_DELETED_IMAGE", "N");
        LovRegistry.getInstance(context).update("tb_image_data_obj", row);
        return photo;
    }

    /** The device's battery state, as the system's sticky broadcast gives it: discharging at percent. */
    private static void battery(Context context, int percent) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private static SyncActicity openSyncScreen(Activity dashboard) throws Exception {
        PWCClient.getInstance(dashboard).openSyncScreen("N", Color.BLUE, Color.BLACK);
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return (SyncActicity) launch(started[0]);
    }

    /** A form's record saved as DbMiddleware saves it: the current object's type and id, unsynced. */
    private static void save(Context context, String id, String data) throws Exception {
        CopManager.setObjectType("VISIT");
        ActivityLogger.INSTANCE.getRootObject().put("VISIT", new JSONObject().put("ID", id));
        DbMiddleware.insertObjectData(data, context);
    }

    private static View groupRow(SyncActicity screen, String name) {
        return row(screen.findViewById(R.Id.rcl_inbound_List), name);
    }

    /** The list's row whose name (txtgroupName) is the one given, once the list shows it. */
    private static View row(RecyclerView groups, String name) {
        View[] row = {null};
        waitFor(() -> {
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (name.equals(text(groups.getChildAt(i).findViewById(R.Id.txtgroupName)))) row[0] = groups.getChildAt(i);
            }
            return row[0] != null;
        });
        assertNotNull(name, row[0]);
        return row[0];
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String value(Context context, String table, String column, String keyColumn, String key) {
        return LovRegistry.getInstance(context).findValue(table, column, keyColumn, key);
    }

    /** The parameters the system hands a job (no public constructor): all fields empty. */
    private static JobParameters jobParameters() throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length == 1 && types[0] == Parcel.class) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false : types[i] == long.class ? (Object) 0L : null;
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new IllegalStateException("no JobParameters constructor");
    }

    /** The rows that the server took from outbound sync for a process. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> received(String process) {
        try {
            Field services = StandInServer.class.getDeclaredField("services");
            services.setAccessible(true);
            Object held = services.get(SERVER.server());
            Field received = held.getClass().getDeclaredField("received");
            received.setAccessible(true);
            return ((Map<String, List<Map<String, Object>>>) received.get(held)).getOrDefault(process, List.of());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
