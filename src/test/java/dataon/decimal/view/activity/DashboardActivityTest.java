package dataon.decimal.view.activity;

import static dataon.decimal.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import dalteza.FloatingButtonMenu;
import dalteza.LovRegistry;
import dalteza.SchedulerUtil;
import dataon.decimal.AppDriver;
import dataon.decimal.R;
import dataon.decimal.syncImage.SyncJobImage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The dashboard (J4) after a login from the app's start: the tabs, cards and counts that the
 * server's configs and the stored records give, a card's list view and a row's form, the drawer,
 * the sticky and floating menus, the offline banners, the image-sync schedule and the log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /** One stand-in server for the class, where the app's cop.pwUrl points. */
    @ClassRule
    public static final AppDriver.StandInServerRule SERVER = new AppDriver.StandInServerRule();

    /** Logs in and waits until the count tiles show the two visits the server holds for the user. */
    private static Activity dashboard() throws Exception {
        return countsShown(loginToDashboard());
    }

    private static Activity countsShown(Activity dashboard) {
        // The refreshed tiles are laid out in frames: the clock moves on while waiting.
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            TextView count = dashboard.findViewById(R.id.tv_one);
            return count != null && "2".contentEquals(count.getText());
        });
        return dashboard;
    }

    private static ConnectivityManager connectivity(Activity activity) {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void dashboardShowsTabsCardsAndCounts() throws Exception {
        Activity dashboard = dashboard();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.appBarLayout).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.tv_one)).getText().toString());
        assertEquals("Visits", ((TextView) dashboard.findViewById(R.id.tv_two)).getText().toString());
        assertEquals("0", ((TextView) dashboard.findViewById(R.id.tv_three)).getText().toString());
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout_dashboard);
        assertEquals("Visits", tabs.getTabAt(0).getText().toString());
        assertNotNull(viewWithText(dashboard, "My visits"));
        assertNotNull(viewWithText(dashboard, "New visit"));
    }

    @Test
    public void cardsOpenTheirListAndForm() throws Exception {
        Activity dashboard = dashboard();
        Activity list = openCard(dashboard, "My visits");
        assertTrue(list instanceof DashboardListviewActivity);
        assertEquals("1", list.getIntent().getStringExtra("listView"));
        RecyclerView rows = list.findViewById(R.id.recycler_dashboard_listview);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertNotNull(viewWithText(list, "Meena Stores"));
        assertNotNull(viewWithText(list, "Kiran Agencies"));

        SearchView search = list.findViewById(R.id.searchView);
        search.setQuery("nobody", false);
        waitFor(() -> list.findViewById(R.id.tv_noRecFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
        search.setQuery("kiran", false);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        Activity form = openListRow(list, 0);
        assertTrue(form instanceof FormsActivity);
        assertEquals("101", form.getIntent().getStringExtra("formId"));

        assertEquals("101", openForm(dashboard, "101").getIntent().getStringExtra("formId"));
    }

    @Test
    public void drawerShowsItemsUserAndVersion() throws Exception {
        Activity dashboard = dashboard();
        dashboard.findViewById(R.id.ivHamburger).performClick();
        DrawerLayout drawerLayout = dashboard.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            // Frames: the drawer slides in as its parent draws it (computeScroll).
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        assertEquals(3, menu.size());
        assertEquals("New visit", menu.getItem(0).getTitle().toString());
        assertEquals("Logout", menu.getItem(2).getTitle().toString());
        View header = drawer.getHeaderView(0);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("Ver- 1.1", ((TextView) header.findViewById(R.id.tv_versionNumer)).getText().toString());

        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("101", assertStarted(dashboard, FORMS).getStringExtra("formId"));
    }

    @Test
    public void stickyMenuShowsItsItemsAndOpensItsForm() throws Exception {
        Activity dashboard = dashboard();
        assertNotNull(viewWithText(dashboard, "Sync"));
        View item = viewWithText(dashboard, "Add visit");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        assertEquals("101", assertStarted(dashboard, FORMS).getStringExtra("formId"));
    }

    @Test
    public void floatingMenuOpensItsForm() throws Exception {
        Activity dashboard = dashboard();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.rl_button).getVisibility());
        dashboard.findViewById(R.id.activity_main_rfab).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FloatingButtonMenu.Companion.getMenu().obtainRFALayout().isExpanded());
        viewWithText(dashboard, "Plan a visit").performClick();
        assertEquals("101", assertStarted(dashboard, FORMS).getStringExtra("formId"));
    }

    @Test
    public void offlineBannerShowsWhenNetworkIsGone() throws Exception {
        Activity dashboard = dashboard();
        Shadows.shadowOf(connectivity(dashboard)).setActiveNetworkInfo(null);
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> dashboard.findViewById(R.id.noConnection).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noInternetView).getVisibility());
        assertEquals(dashboard.getString(R.string.no_internet_connection),
                ((TextView) dashboard.findViewById(R.id.txt_noInternet)).getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.nestedScrollView).getVisibility());
    }

    @Test
    public void dashboardStartedOfflineLoadsWhenTheNetworkReturns() throws Exception {
        Activity login = launch(startToLogin());
        type(login, R.id.et_username, "9876543210");
        type(login, R.id.et_password, "Field@123");
        login.findViewById(R.id.btn_login).performClick();
        Intent toDashboard = assertStarted(login, DASHBOARD);
        NetworkInfo network = connectivity(login).getActiveNetworkInfo();
        Shadows.shadowOf(connectivity(login)).setActiveNetworkInfo(null);

        Activity dashboard = launch(toDashboard);
        waitFor(() -> dialogText() != null);
        assertNotNull(dialogText());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.noInternetView).getVisibility());
        assertEquals(dashboard.getString(R.string.no_config_available),
                ((TextView) dashboard.findViewById(R.id.txt_noInternet)).getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.appBarLayout).getVisibility());

        Shadows.shadowOf(connectivity(dashboard)).setActiveNetworkInfo(network);
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        countsShown(dashboard);
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.tv_one)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.appBarLayout).getVisibility());
    }

    @Test
    public void dashboardSchedulesTheImageSync() throws Exception {
        Activity dashboard = loginToDashboard();
        JobInfo job = ((JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(SchedulerUtil.INSTANCE.getJOB_ID());
        assertNotNull(job);
        assertEquals(SyncJobImage.class.getName(), job.getService().getClassName());
    }

    @Test
    public void dashboardUploadsTheLogsWhenLoggingIsOn() throws Exception {
        Activity dashboard = dashboard();
        // The app's configs turn the exception log on (APP_DEFN_FORM): the dashboard's next start
        // sends the stored logs (SPMBINSERTLOGS) and flags them as synced.
        String status = "select REC_SYNC_STATUS from tb_debug_log_data where FORM_ID = 'Dashboard'";
        assertNotNull(LovRegistry.getInstance(dashboard).getValue(status, "REC_SYNC_STATUS"));
        Activity again = launch(new Intent(dashboard, DashboardActivity.class));
        waitFor(() -> "Y".equals(LovRegistry.getInstance(again).getValue(status, "REC_SYNC_STATUS")));
        assertEquals("Y", LovRegistry.getInstance(again).getValue(status, "REC_SYNC_STATUS"));
    }
}
