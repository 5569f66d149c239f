package dataon.decimal.view.activity;

import static dataon.decimal.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.textfield.TextInputLayout;

import dalteza.Barcode;
import dalteza.FrameDetector;
import dalteza.IdCardExtractor;
import dalteza.PicDetail;
import dataon.decimal.AppDriver;
import dataon.decimal.LocationTrackingService;
import dataon.decimal.R;
import dataon.decimal.dataBase.DbMiddleware;
import dataon.decimal.videoutils.VideoRecorderActivity;
import dataon.decimal.view.Presenter.FormViewPresenterImpl;
import decimal.com.cameradataon.view.CameraActivity;
import decimal.dataon.ocr.CameraActivityOcr;
import decimal.qrcode.activity.BarcodeCaptureActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device and media jobs (J9-J14, J18, J19, J21) from a form opened after a login, with the
 * sample forms 301-399 of stubs/server/data/components-device.json. Devices are Robolectric's
 * shadows; other apps' answers are the result intents handed in here.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    @Test
    public void drawnSignatureIsSavedOnTheControl() throws Exception {
        Activity form = openForm(loginToDashboard(), "301");
        View control = form.findViewById(3011);
        control.findViewById(R.id.img_record_audio).performClick();
        ShadowActivity.IntentForResult started = nextForResult(form);
        assertEquals(SignaturePadActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity pad = launch(started.intent);
        View signature = pad.findViewById(R.id.signature_pad_view);
        stroke(signature, 10, 10, 120, 80);
        pad.findViewById(R.id.signature_save).performClick();
        Shadows.shadowOf(form).receiveResult(started.intent, Shadows.shadowOf(pad).getResultCode(), Shadows.shadowOf(pad).getResultIntent());

        waitFor(() -> !rows(form, "select IMAGE_NAME from tb_image_data_obj").isEmpty());
        String name = rows(form, "select IMAGE_NAME from tb_image_data_obj").get(0).get("IMAGE_NAME");
        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.SIGNATURE", "", form).contains(name));
        assertTrue(DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.SIGNATURE", "", form).contains(name));
        View shown = control.findViewById(R.id.img_record_audio);
        waitFor(() -> Shadows.shadowOf(shown.getBackground()).getCreatedFromResId() == R.drawable.bg_audio_captured);
        assertEquals(R.drawable.bg_audio_captured, Shadows.shadowOf(shown.getBackground()).getCreatedFromResId());
    }

    @Test
    public void signaturePreviewClosesWhenTheScreenIsRecreated() throws Exception {
        loginToDashboard();
        ActivityController<SignaturePadActivity> pad = Robolectric.buildActivity(SignaturePadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignaturePadActivity.class).putExtra("data", new HashMap<String, Integer>())).setup();
        stroke(pad.get().findViewById(R.id.signature_pad_view), 10, 10, 120, 80);
        pad.get().findViewById(R.id.signature_save).performClick();
        idle();
        assertNotNull(pad.get().getSupportFragmentManager().findFragmentByTag("signature_preview"));
        // the system recreates the screen and its dialog, without the dialog's pad and callbacks
        pad.recreate();
        idle();
        assertNull(pad.get().getSupportFragmentManager().findFragmentByTag("signature_preview"));
    }

    @Test
    public void importedContactLandsInTheForm() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity form = openForm(loginToDashboard(), "302");
        ShadowActivity.IntentForResult started = nextForResult(form);
        Activity picker = launch(started.intent);
        picker.onRequestPermissionsResult(1987, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = picker.findViewById(R.id.rv_contacts);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.bt_import).performClick();
        Shadows.shadowOf(form).receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        idle();
        String stored = DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.CONTACTS", "", form);
        assertTrue(stored, stored.contains("Asha Rao") && stored.contains("9123456780"));
    }

    @Test
    public void locationTaskWritesThePositionAndStoresThePoint() throws Exception {
        Activity dashboard = loginToDashboard();
        LocationManager locationManager = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity form = openForm(dashboard, "303");
        Shadows.shadowOf(locationManager).simulateLocation(at(19.076, 72.8777));

        idle();
        assertEquals("19.076", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.GEO.LATITUDE", "", form));
        assertEquals("72.8777", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.GEO.LONGITUDE", "", form));
        // The point is stored off the main thread.
        waitFor(() -> !rows(form, "select LATITUDE from tb_user_loc_txn").isEmpty());
        List<HashMap<String, String>> points = rows(form, "select LATITUDE, LONGITUDE from tb_user_loc_txn");
        assertEquals(1, points.size());
        assertEquals("19.076", points.get(0).get("LATITUDE"));
    }

    @Test
    public void printSendsThePacketWithTheFormsValues() throws Exception {
        Activity dashboard = loginToDashboard();
        ComponentName printer = new ComponentName("com.example.printer", "com.example.printer.PrintActivity");
        ShadowPackageManager packages = Shadows.shadowOf(dashboard.getPackageManager());
        packages.addActivityIfNotPresent(printer);
        IntentFilter postAuth = new IntentFilter("in.gov.uidai.rdservice.POSTAUTH");
        postAuth.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(printer, postAuth);
        Activity form = openForm(dashboard, "304");
        ShadowActivity.IntentForResult started = nextForResult(form);
        assertEquals("in.gov.uidai.rdservice.POSTAUTH", started.intent.getAction());
        StringBuilder printed = new StringBuilder();
        Matcher packet = Pattern.compile("<Param name=\"\\d+\" value=\"([^\"]+)\"").matcher(started.intent.getStringExtra("PrinterText"));
        while (packet.find()) printed.append(new String(Base64.decode(packet.group(1), Base64.DEFAULT), StandardCharsets.ISO_8859_1));
        assertTrue(printed.toString(), printed.toString().contains("Asha Rao") && printed.toString().contains("Field Visits"));

        Shadows.shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(shows(form.getWindow().getDecorView(), "Printing done."));
    }

    @Test
    public void printWithoutAPrinterAppSendsNothing() throws Exception {
        Activity form = openForm(loginToDashboard(), "304");
        idle();
        for (ShadowActivity.IntentForResult started; (started = Shadows.shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("in.gov.uidai.rdservice.POSTAUTH", started.intent.getAction());
        }
    }

    @Test
    public void scannedCodeLandsInTheQrControl() throws Exception {
        Activity form = openForm(loginToDashboard(), "305");
        form.findViewById(3051).findViewById(R.id.ivQrImage).performClick();
        ShadowActivity.IntentForResult started = nextForResult(form);
        BarcodeCaptureActivity scanner = (BarcodeCaptureActivity) launch(started.intent);
        SparseArray<Barcode> codes = new SparseArray<>();
        codes.put(7, new Barcode(new Rect(20, 20, 220, 220), "CARD-4821-ASHA"));
        scanner.detector.processor.receiveDetections(new FrameDetector.Detections<>(codes, null, true));
        assertTrue(scanner.isFinishing());
        Shadows.shadowOf(form).receiveResult(started.intent, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());

        idle();
        assertEquals("CARD-4821-ASHA", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.QR", "", form));
    }

    @Test
    public void capturedPhotoIsStoredInTheImageTable() throws Exception {
        Activity form = openForm(loginToDashboard(), "306");
        ShadowActivity.IntentForResult started = nextForResult(form);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The lens: one picture, as the camera screen hands back what it took.
        File picture = new File(form.getFilesDir(), "9876543210_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PicDetail> taken = new ArrayList<>();
        taken.add(new PicDetail(picture.getName(), picture.getPath()));
        Intent result = new Intent().putExtra(CameraActivity.getDataName(), taken).putExtra("isWaterMark", false);
        Shadows.shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);

        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.PHOTO", "", form).contains(picture.getName()));
        List<HashMap<String, String>> stored = rows(form, "select IMAGE_NAME, IMAGE_STREAM from tb_image_data_obj");
        assertEquals(1, stored.size());
        assertEquals(picture.getName(), stored.get(0).get("IMAGE_NAME"));
        assertFalse(stored.get(0).get("IMAGE_STREAM").isEmpty());
        assertEquals("1", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.PHOTO_COUNT", "", form));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordedClipIsStoredOnTheAudioControl() throws Exception {
        Activity form = openForm(loginToDashboard(), "307");
        View sheet = recorderSheet(form, 3071);
        sheet.findViewById(R.id.iv_recording_start).performClick();
        sheet.findViewById(R.id.iv_recording_stop).performClick();
        sheet.findViewById(R.id.bt_done).performClick();

        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.REMARKS_AUDIO", "", form).endsWith(".aac"));
        String clip = DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.REMARKS_AUDIO", "", form);
        List<HashMap<String, String>> stored = rows(form, "select IMAGE_NAME, IMAGE_STREAM from tb_image_data_obj");
        assertEquals(clip, stored.get(0).get("IMAGE_NAME"));
        assertEquals("c291bmQ=", stored.get(0).get("IMAGE_STREAM").trim());
    }

    @Test
    public void recordedVideoIsStoredOnItsControl() throws Exception {
        Activity form = openForm(loginToDashboard(), "321");
        View control = form.findViewById(3211);
        control.findViewById(R.id.img_record_audio).performClick();
        ShadowActivity.IntentForResult started = nextForResult(form);
        assertEquals(VideoRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity recorder = launch(started.intent);
        // The camera: the recording is at the path that the recorder hands back.
        String clip = Shadows.shadowOf(recorder).getResultIntent().getStringExtra("result_data");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("video".getBytes(StandardCharsets.US_ASCII));
        }
        Shadows.shadowOf(form).receiveResult(started.intent, Shadows.shadowOf(recorder).getResultCode(), Shadows.shadowOf(recorder).getResultIntent());

        String name = new File(clip).getName();
        assertTrue(name, name.startsWith("9876543210") && name.endsWith(".mp4"));
        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.SITE_VIDEO", "", form).contains(name));
        List<HashMap<String, String>> stored = rows(form, "select IMAGE_NAME, IMAGE_STREAM from tb_image_data_obj");
        assertEquals(name, stored.get(0).get("IMAGE_NAME"));
        assertEquals("dmlkZW8=", stored.get(0).get("IMAGE_STREAM").trim());
        View shown = control.findViewById(R.id.img_record_audio);
        waitFor(() -> Shadows.shadowOf(shown.getBackground()).getCreatedFromResId() == R.drawable.bg_audio_captured);
        assertEquals(R.drawable.bg_audio_captured, Shadows.shadowOf(shown.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aDismissedPermissionDialogLeavesTheFormAsItWas() throws Exception {
        Activity form = openForm(loginToDashboard(), "321");
        // the system hands back no results when the dialog is dismissed
        form.onRequestPermissionsResult(12315, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[0]);
        assertFalse(form.isFinishing());
    }

    @Test
    public void cancelledRecordingKeepsNoVideo() throws Exception {
        Activity form = openForm(loginToDashboard(), "321");
        form.findViewById(3211).findViewById(R.id.img_record_audio).performClick();
        Shadows.shadowOf(form).receiveResult(nextForResult(form).intent, Activity.RESULT_CANCELED, null);

        assertTrue(rows(form, "select IMAGE_NAME from tb_image_data_obj").isEmpty());
        assertEquals("", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.SITE_VIDEO", "", form));
    }

    @Test
    public void videoRecorderOpensOnceCameraAndMicAreAllowed() throws Exception {
        Activity form = openForm(loginToDashboard(), "321");
        Shadows.shadowOf(form.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        form.findViewById(3211).findViewById(R.id.img_record_audio).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextForResult(form).intent.getAction());

        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(form).getLastRequestedPermission();
        Shadows.shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoRecorderActivity.class.getName(), nextForResult(form).intent.getComponent().getClassName());
    }

    @Test
    public void liveStreamSnapshotsAreStoredOnTheCallControl() throws Exception {
        Activity form = openForm(loginToDashboard(), "322");
        // The call's camera: a snapshot taken in the call, in the SDK's folder of the case (the login id).
        File snapshots = new File(form.getFilesDir(), "rzlivestreaming/" + DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.USER.LOGIN_ID", "", form));
        snapshots.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(snapshots, "front.jpg"))) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        View control = form.findViewById(3221);
        control.findViewById(R.id.img_open_video).performClick();

        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.CALL_SNAPSHOTS", "", form).contains("front.jpg"));
        assertEquals("1", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.CALL_SNAPSHOT_COUNT", "", form));
        TextView count = control.findViewById(R.id.tv_count);
        waitFor(() -> "1".contentEquals(count.getText()));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void routeTrackingHandsBackThePathAndItsLength() throws Exception {
        Activity dashboard = loginToDashboard();
        LocationManager gps = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openForm(dashboard, "308");
        Intent tracking = Shadows.shadowOf(dashboard.getApplication()).getNextStartedService();
        ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class, tracking).create().startCommand(0, 1);
        Shadows.shadowOf(gps).simulateLocation(at(19.0760, 72.8777));
        Shadows.shadowOf(gps).simulateLocation(at(19.0860, 72.8877));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(dashboard, LocationTrackingService.class);
        Shadows.shadowOf((ActivityManager) dashboard.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Activity end = openForm(dashboard, "309");
        service.withIntent(Shadows.shadowOf(dashboard.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle();
        String route = DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.ROUTE", "", end);
        assertTrue(route, route.contains("19.076,72.8777") && route.contains("19.086,72.8877"));
        double km = Double.parseDouble(DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.ROUTE_KM", "", end));
        assertTrue(String.valueOf(km), km > 1.4 && km < 1.7);

        // the next route holds its own points only
        openForm(dashboard, "308");
        ServiceController<LocationTrackingService> next = Robolectric.buildService(LocationTrackingService.class,
                Shadows.shadowOf(dashboard.getApplication()).getNextStartedService()).create().startCommand(0, 3);
        Shadows.shadowOf(gps).simulateLocation(at(19.0960, 72.8977));
        Activity nextEnd = openForm(dashboard, "309");
        next.withIntent(Shadows.shadowOf(dashboard.getApplication()).getNextStartedService()).startCommand(0, 4);
        idle();
        String nextRoute = DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.ROUTE", "", nextEnd);
        assertTrue(nextRoute, nextRoute.contains("19.096,72.8977") && !nextRoute.contains("19.076,72.8777"));
    }

    @Test
    public void aadhaarCaptureShowsTheKycDataOfTheNumberTyped() throws Exception {
        Activity form = openForm(loginToDashboard(), "341");
        captureFingerprint(form, "499118665246");

        waitFor(() -> "Suresh Kumar Patil".contentEquals(kycField(form, 3412).getText()));
        assertEquals("Suresh Kumar Patil", kycField(form, 3412).getText().toString());
        assertEquals("7 Station Road Nashik", kycField(form, 3413).getText().toString());
        assertEquals("499118665246", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.KYC.AADHAAR_NUMBER", "", form));
    }

    @Test
    public void aadhaarCaptureOfAnUnknownNumberShowsWhyAndStoresNothing() throws Exception {
        Activity form = openForm(loginToDashboard(), "341");
        captureFingerprint(form, "234567890124");

        waitFor(() -> dialogText() != null);
        assertEquals("Aadhaar number 234567890124 is not known", dialogText());
        assertEquals("", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.KYC", "", form));
        assertEquals("", kycField(form, 3412).getText().toString());
    }

    @Test
    public void openMapHandsTheDestinationToTheMapsApp() throws Exception {
        Activity form = openForm(loginToDashboard(), "342");
        Intent maps = nextStarted(form);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=18.5195,73.8553", maps.getDataString());
    }

    @Test
    public void routeTaskDrawsTheDirectionsFromTheDevicesPlace() throws Exception {
        openMapForm("343");
        waitFor(() -> MapsSdk.drawn("addMarker").size() == 2);
        List<LatLng> route = ((PolylineOptions) MapsSdk.drawn("addPolyline").get(0)).getPoints();
        assertAt(18.5195, 73.8553, route.get(0));
        assertAt(18.5286, 73.8743, route.get(route.size() - 1));
        assertAt(18.5286, 73.8743, ((MarkerOptions) MapsSdk.drawn("addMarker").get(1)).getPosition());
    }

    @Test
    public void markerTaskPinsTheGeocodedAddress() throws Exception {
        openMapForm("344");
        waitFor(() -> !MapsSdk.drawn("addMarker").isEmpty());
        assertAt(18.5195, 73.8553, ((MarkerOptions) MapsSdk.drawn("addMarker").get(0)).getPosition());
    }

    @Test
    public void circleTaskDrawsTheAreaAroundTheGeocodedAddress() throws Exception {
        openMapForm("345");
        waitFor(() -> !MapsSdk.drawn("addCircle").isEmpty());
        CircleOptions area = (CircleOptions) MapsSdk.drawn("addCircle").get(0);
        assertAt(18.5195, 73.8553, area.getCenter());
        assertEquals(500, area.getRadius(), 0);
    }

    @Test
    public void trackingOnAMapDrawsTheRouteSnappedToRoads() throws Exception {
        openMapForm("346");
        waitFor(() -> MapsSdk.drawn("addMarker").size() == 2);
        List<LatLng> route = ((PolylineOptions) MapsSdk.drawn("addPolyline").get(0)).getPoints();
        assertAt(18.5195, 73.8553, route.get(0));
        assertAt(18.5286, 73.8743, route.get(route.size() - 1));
    }

    /** Types the number into the Aadhaar control, taps its scan and hands in the RD app's clean capture. */
    static void captureFingerprint(Activity form, String number) {
        PackageInfo rdApp = new PackageInfo();
        rdApp.packageName = "dataon.decimal.aadhaar";
        rdApp.versionName = "1.0";
        Shadows.shadowOf(form.getPackageManager()).installPackage(rdApp);
        View control = form.findViewById(3411);
        ((TextView) control.findViewById(R.id.et_aadhaar_number)).setText(number);
        control.findViewById(R.id.iv_scan_aadhar).performClick();
        // The RD app's start, past the form's own start (for a result too).
        ShadowActivity.IntentForResult[] rdScan = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult started = Shadows.shadowOf(form).getNextStartedActivityForResult();
            if (started != null && "dataon.decimal.aadhaar.MainActivity".equals(started.intent.getComponent().getClassName())) rdScan[0] = started;
            return rdScan[0] != null;
        });
        String pid = "{\"PidData\":{\"Resp\":{\"errCode\":\"0\",\"fCount\":\"1\",\"qScore\":\"72\"},"
                + "\"Skey\":{\"ci\":\"20250922\",\"content\":\"c2tleQ==\"},\"Hmac\":\"aG1hYw==\",\"Data\":{\"type\":\"X\",\"content\":\"cGlk\"}}}";
        Shadows.shadowOf(form).receiveResult(rdScan[0].intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid));
    }

    static TextView kycField(Activity form, int controlId) {
        return ((TextInputLayout) form.findViewById(controlId)).getEditText();
    }

    /** A form with a map control (its id the form's and 1), its map ready, the device at Shaniwar Wada, the maps web APIs on the stand-in server. */
    static Activity openMapForm(String formId) throws Exception {
        MapsSdk.added.clear();
        Activity form = openForm(loginToDashboard(), formId);
        LocationManager gps = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(gps).simulateLocation(at(18.5195, 73.8553));
        MapsSdk.mapReady(form, Integer.parseInt(formId + "1"));
        return form;
    }

    static void assertAt(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-6);
        assertEquals(longitude, point.longitude, 1e-6);
    }

    /**
     * The Maps SDK, which needs Google Play services to draw (none here): it hands a map control
     * the map once ready, a map whose delegate keeps what the app adds, each part answering from
     * the options it was added with.
     */
    static class MapsSdk {
        static final List<Object[]> added = new CopyOnWriteArrayList<>();

        /** The map handed to the form's map control, as the SDK's OnMapReadyCallback gets it. */
        static void mapReady(Activity form, int controlId) throws Exception {
            java.lang.reflect.Field presenter = FormsActivity.class.getDeclaredField("mFormViewPresenter");
            presenter.setAccessible(true);
            Object control = ((FormViewPresenterImpl) presenter.get(form)).getWidgetMap().get(String.valueOf(controlId));
            CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, null));
            ((OnMapReadyCallback) control).onMapReady(new GoogleMap(delegate(IGoogleMapDelegate.class, null)));
        }

        static List<Object> drawn(String call) {
            List<Object> options = new ArrayList<>();
            for (Object[] add : added) if (add[0].equals(call)) options.add(add[1]);
            return options;
        }

        static <T> T delegate(Class<T> type, Object options) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                Class<?> answer = method.getReturnType();
                if (type == IGoogleMapDelegate.class && method.getName().startsWith("add")) added.add(new Object[]{method.getName(), args[0]});
                if (answer.isInterface()) return delegate(answer, args != null && args.length == 1 ? args[0] : null);
                if (options != null && (args == null || args.length == 0)) {
                    try {
                        return options.getClass().getMethod(method.getName()).invoke(options);
                    } catch (NoSuchMethodException e) {
                        // a member that the options do not hold
                    }
                }
                return answer.isPrimitive() && answer != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(answer, 1), 0) : null;
            }));
        }
    }

    @Test
    public void cardTextReadByOcrFillsTheForm() throws Exception {
        Activity form = openForm(loginToDashboard(), "310");
        Intent reader = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(CameraActivityOcr.class.getName(), reader.getComponent().getClassName());
        CameraActivityOcr ocr = (CameraActivityOcr) launch(reader);
        // The text recognizer: the card's lines as it reads them from a frame.
        IdCardExtractor extractor = new IdCardExtractor(ocr, new ArrayList<>(), ocr.defaultSave, new ArrayList<>());
        extractor.texts.add("INCOME TAX DEPARTMENT\nGOVT. OF INDIA\nASHA RAO\nFather's Name\nRAMESH RAO\n12/03/1990\n"
                + "Permanent Account Number\nABCPR1234K\n");
        ocr.results = extractor.extract(ocr.imageRequired);
        ocr.finishWithResults(true);

        idle();
        assertEquals("ABCPR1234K", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.PAN_CARD.DOC_NUMBER", "", form));
        assertEquals("ASHA RAO", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.PAN_CARD.NAME", "", form));
    }

    @Test
    public void importNeedsTheMinimumOfContacts() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity form = openForm(loginToDashboard(), "302");
        Activity picker = launch(nextForResult(form).intent);
        picker.onRequestPermissionsResult(1987, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        picker.findViewById(R.id.bt_import).performClick();

        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please select atlease 1 contacts"));
        assertFalse(picker.isFinishing());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void clipShorterThanTheMinimumIsNotKept() throws Exception {
        Activity form = openForm(loginToDashboard(), "311");
        View sheet = recorderSheet(form, 3111);
        sheet.findViewById(R.id.iv_recording_start).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sheet.findViewById(R.id.iv_recording_stop).performClick();
        sheet.findViewById(R.id.bt_done).performClick();

        idle();
        assertTrue(rows(form, "select IMAGE_NAME from tb_image_data_obj").isEmpty());
        assertEquals("", DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.REMARKS_AUDIO", "", form));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void pausedRecordingGoesOnInTheSameClip() throws Exception {
        Activity form = openForm(loginToDashboard(), "311");
        View sheet = recorderSheet(form, 3111);
        sheet.findViewById(R.id.iv_recording_start).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sheet.findViewById(R.id.iv_recording_pause).performClick();
        sheet.findViewById(R.id.iv_recording_start).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 2 s and 2 s of one clip pass the 3 s minimum.
        sheet.findViewById(R.id.iv_recording_stop).performClick();
        sheet.findViewById(R.id.bt_done).performClick();

        waitFor(() -> DbMiddleware.getJsonString("$.USER_SESSION_OBJECT.VISIT.REMARKS_AUDIO", "", form).endsWith(".aac"));
        assertEquals(1, rows(form, "select IMAGE_NAME from tb_image_data_obj").size());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void pausedPlaybackGoesOnWhereItStopped() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity form = openForm(loginToDashboard(), "307");
        View sheet = recorderSheet(form, 3071);
        sheet.findViewById(R.id.iv_recording_start).performClick();
        sheet.findViewById(R.id.iv_recording_stop).performClick();
        sheet.findViewById(R.id.iv_playing_start).performClick();
        idle();
        assertTrue(players.get(0).isPlaying());

        sheet.findViewById(R.id.iv_playing_pause).performClick();
        assertFalse(players.get(0).isPlaying());
        sheet.findViewById(R.id.iv_playing_start).performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    /** Taps the audio control's mic and returns the recorder sheet that it opens. */
    static View recorderSheet(Activity form, int controlId) {
        form.findViewById(controlId).findViewById(R.id.img_record_audio).performClick();
        idle();
        return ((AppCompatActivity) form).getSupportFragmentManager().findFragmentByTag("AR").requireView();
    }

    /** The form is drawn 50 ms after onCreate: the paused main looper runs its clock forward. */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] started = {null};
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Every row a query gives on the app's database, read beside the app. */
    static List<HashMap<String, String>> rows(Activity activity, String query) {
        idle();
        List<HashMap<String, String>> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("Cop_EA.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) row.put(cursor.getColumnName(i), cursor.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Whether a text view under the view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finger drawn across the view. */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The phone's contacts: one person with one number, as the contacts provider answers. */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Asha Rao", "+91 91234 56780"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The microphone: what the recorder took down is in its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("sound".getBytes(StandardCharsets.US_ASCII));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            super.stop();
        }
    }
}
