package dataon.decimal.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import dataon.decimal.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Manage space (J16), opened as the system's app settings open it: the application's
 * manageSpaceActivity. This build keeps BuildConfig.ENABLECLEARDATA off, so the screen closes
 * at once, before its clear-data button can be used.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void manageSpaceClosesAtOnceWhileClearDataIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = app.getApplicationInfo().manageSpaceActivityName;
        assertEquals("dataon.decimal.view.activity.ManageSpaceActivity", screen);
        Activity manageSpace = AppDriver.launch(new Intent().setClassName(app, screen));
        assertTrue(manageSpace.isFinishing());
    }
}
