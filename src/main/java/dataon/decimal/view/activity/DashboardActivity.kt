/*
 * Drives the main dashboard screen. On create it binds views, builds the dashboard loader and form
 * presenter, then either runs the login and version-check flow or, when already logged in, loads
 * the dashboard directly. The login flow covers the content with a progress dialog or a
 * post-splash carousel, and its success callback calls loadDashboard, which loads actions,
 * navigation, restored state and per-component config from DbMiddleware. Connectivity changes
 * switch between a green connected banner and red offline states, each banner sliding away after a
 * delay. The banner and footer pagers are filled through the DashboardView callbacks, and views
 * used repeatedly are cached by id in getCachedView.
 */
package dataon.decimal.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import dataon.decimal.Api.APIV2
import dataon.decimal.CopApplication
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.DashBoardFooterDetail
import dataon.decimal.Model.Pojo.PostLoginRegisterScreen
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CustomTabLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import dalteza.ActivityLogger
import dalteza.AnalyticsTracker
import dalteza.AppUtils
import dalteza.AppUtils2
import dalteza.BaseDrawerActivity
import dalteza.BuildConfig
import dalteza.DebugLogger
import dalteza.ActionFilter
import dalteza.DashboardFragmentAdapter
import dalteza.DashboardLoader
import dalteza.DashboardView

import dalteza.FilterResultListener
import dalteza.FloatingButtonMenu
import dalteza.FooterPagerAdapter
import dalteza.FormViewPresenter
import dalteza.FormView
import dalteza.JsonStorage
import dalteza.LogBuffer
import dalteza.NotifyUtils
import dalteza.SchedulerUtil
import dalteza.SessionPrefs
import dalteza.SliderAdapter
import dalteza.StickyMenuManager
import dalteza.StringUtil
import dalteza.SyncRunner
import dalteza.SyncCallback
import dalteza.TextUtils2
import dalteza.Utils
import dalteza.ViewSlideAnimator
import dalteza.ActionTaskHandler2

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class DashboardActivity : BaseDrawerActivity(), DashboardView, FormView, FilterResultListener {

    private var pager: ViewPager? = null
    private var footerPager: ViewPager? = null
    private var dotsIndicator: DotsIndicator? = null
    private var scrollView: ScrollView? = null
    private var tabLayout: CustomTabLayout? = null
    private var emptyListLayout: LinearLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Replaced by a new instance in loadDashboard, so anything holding the instance from onCreate
     * keeps the older presenter.
     */
    private var formPresenter: FormViewPresenter? = null
    /**
     * Holds the DashboardLoader; loadDashboard drives it through init, load, restore and clear in
     * that order.
     */
    private var dashboardPresenter: JsonStorage? = null
    private var fragmentAdapter: DashboardFragmentAdapter? = null
    /**
     * Set by processDashboardConfig from the last config that loads a sticky menu, and read on
     * window focus to size the bottom spacer.
     */
    private var stickyMenuShown = false
    /**
     * Built in applyPostSplashScreen before any indicator is created; every indicator dot shares
     * this one params object.
     */
    private var indicatorLayoutParams: LinearLayout.LayoutParams? = null
    /**
     * Assigned in bindViews; the banner methods and startLoginFlow touch it, so bindViews must run
     * before them.
     */
    lateinit var noInternetView: LinearLayout
    private lateinit var noConnectionView:LinearLayout
    private lateinit var appBarLayout:AppBarLayout
    private var noInternetText: TextView? = null
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout


    /**
     * Order matters: views are bound before the presenters are built and before startLoginFlow or
     * loadDashboard, which use the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.ivHamburger).visibility = View.VISIBLE
        setToolbarTitle("CONNECTOR")

        LogBuffer.formId = "Dashboard"
        LogBuffer.log(LogBuffer.LogTag.FORM, baseContext, "")
        bindViews()
        dashboardPresenter = DashboardLoader(this, this)
        formPresenter = FormViewPresenterImpl(this, this, mainLayout)
        SchedulerUtil.scheduleImageSync(this, 20L)

        // On a relogin with offline access the session is marked logged in before the check below,
        // so that check takes the loadDashboard branch; the post-login form is requested here,
        // before the dashboard loads.
        if (intent.getBooleanExtra("isFromRelogin", false) && BuildConfig.OFFLINE_ACCESS_ENABLED) {
            CopManager.isLoggedIn = true
            CopApplication.getInstance().setReady(true)
            getCachedView(R.id.postScreenBg).visibility = View.GONE
            showPostLoginForm()
        }

        if (!CopManager.isLoggedIn) {
            startLoginFlow()
        } else {
            loadDashboard()
        }

        // Resets the offline-login-disabled flag to false on every dashboard creation.
        SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.isOfflineLoginDisabled, false)
        syncLogsOrPurge()
    }


    private fun bindViews() {
        pager = findViewById(R.id.pager)
        footerPager = findViewById(R.id.viewpager_footer)
        dotsIndicator = findViewById(R.id.dots_indicator)
        scrollView = findViewById(R.id.nestedScrollView)
        tabLayout = findViewById(R.id.tabLayout_dashboard)
        emptyListLayout = findViewById(R.id.ll_empty_list_dashboard)
        val etSearch = findViewById<EditText>(R.id.et_search_list)
        coordinatorLayout = findViewById(R.id.coordinateLayout)
        noInternetView = findViewById(R.id.noInternetView)
        appBarLayout = findViewById(R.id.appBarLayout)
        noInternetText = findViewById(R.id.txt_noInternet)
        noConnectionView = findViewById(R.id.noConnection)


        Utils.setSecureFlag(this)
        collapsingToolbarLayout = findViewById(R.id.collapse_toolbar)

        // Selecting a tab stores its position in the session object and reruns
        // processDashboardConfig; reselecting or unselecting only logs.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                Logger.logDebug("onTabReselected", "onTabReselected")

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Logger.logDebug("onTabUnselected", "onTabUnselected")
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                DbMiddleware.updateObjectPath("\$.USER_SESSION_OBJECT.SELECTED_TAB", tab.position, false, this@DashboardActivity)
                // The rerun is launched on the main dispatcher, so it happens after the listener
                // returns rather than inline.
                GlobalScope.launch(Dispatchers.Main) {
                    processDashboardConfig()
                }
                Logger.logDebug("onTabSelected", "onTabSelected")
            }

        })
    }


    /**
     * Runs its body at most once while CopManager.dashboardTaskExecuted stays false; the flag is
     * set even when the form is not opened because of a blank id or a failed rule.
     */
    private fun showPostLoginForm() {
        if (CopManager.loginModel != null && !CopManager.dashboardTaskExecuted) {
            // A missing POSTLOGIN_REGISTER_SCREEN returns before the flag is set, so a later call
            // checks again.
            val postLoginScreen: PostLoginRegisterScreen = CopManager.loginModel!!.POSTLOGIN_REGISTER_SCREEN
                ?: return

            val formId = postLoginScreen.FORM_ID
            val postLoginRegisterScreenVisibilityRule = postLoginScreen.FORM_VISIBILITY_RULE_ID

            // An empty or null rule passes checkVisibilityRule, so only a blank form id stops the
            // form here.
            if (!AppUtils2.isBlankValue(formId) && checkVisibilityRule(postLoginRegisterScreenVisibilityRule)) {
                Utils.openForm(
                    this,
                    this,
                    formId!!,
                    0,
                    "", true, false
                )
            }
            CopManager.dashboardTaskExecuted = true
        }
    }


    /**
     * DebugLogger.start runs in GlobalScope without a dispatcher, so it runs on
     * Dispatchers.Default, off the main thread.
     */
    private fun purgeLogs() {
        GlobalScope.launch {
            DebugLogger.start(applicationContext)
        }
    }

    /**
     * Replaces every scroll flag with SNAP alone; without the scroll flag the collapsing toolbar
     * no longer scrolls away with the content.
     */
    private fun setToolbarScrollFlags() {
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        collapsingToolbarLayout.layoutParams = params
    }

    /**
     * Applies each DASHBOARD component config in turn: scroll lock, business rules, sticky menu
     * and floating plus menu. A null query result is treated as an empty array, so nothing is
     * applied.
     */
    fun processDashboardConfig() {
        val jsonArray = DbMiddleware.queryComponentConfigs("DASHBOARD", this) ?: JSONArray()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i).optJSONObject("CURRENT_OBJECT")

            // Apply scroll flag setting if required
            if (jsonObject.optString("SET_SCROLLABLE") == "N") {
                setToolbarScrollFlags()
            }

            // Add business rules

            Utils.addBusinessRules(jsonObject.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            if (jsonObject.has("STICKY_MENU_GROUP_NAME")) {
                val stickyMenuGroupName = jsonObject.optString("STICKY_MENU_GROUP_NAME")
                val sticktMenuItem = jsonObject.optString("SELECTED_STICKY_MENU_ITEM")
                val stickyicon = jsonObject.optString("STICKY_ICON")
                // Only the exact string "2" picks template 2; a missing key defaults to "1", and
                // any other value such as "3" also gives 1.
                var template = 1
                val sticky = jsonObject.optString("STICKY_TEMPLATE", "1")
                if (sticky == "2") {
                    template = 2
                }

                if (!AppUtils2.isNullOrEmptyValue(stickyMenuGroupName)) {
                    // The sticky menu is loaded only once the post-splash background is hidden;
                    // otherwise stickyMenuShown keeps its previous value.
                    if (getCachedView(R.id.postScreenBg).visibility == View.GONE) {
                        val stickyMenuManager =
                            StickyMenuManager(getPresenter(), this, sticktMenuItem,template,stickyicon)
                        stickyMenuShown = stickyMenuManager.loadStickyMenu(stickyMenuGroupName, "DASHBOARD")
                    }
                }
            }
            if (jsonObject.has("PLUS_GROUP_NAME")){
                val stickyMenuGroupName = jsonObject.optString("PLUS_GROUP_NAME")
                if (!AppUtils2.isBlankValue(stickyMenuGroupName)){
                    // A new FloatingButtonMenu is built on rl_button for each config that names a
                    // non-blank plus group.
                    val floatingMenuManager=FloatingButtonMenu(findViewById<View>(R.id.rl_button),formPresenter,this)
                    floatingMenuManager.showFloatingMenu(stickyMenuGroupName,"DASHBOARD")
                }

            }

        }

    }

    /**
     * Sets up the dashboard after login: loader init, a new form presenter, create actions then
     * network actions, navigation from the first sorted config, restored state, component configs,
     * and finally clearing the loader and presenter.
     */
    private fun loadDashboard() {
        dashboardPresenter?.init(this)
        SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.keyMsessionDialog, true)
        formPresenter = FormViewPresenterImpl(this@DashboardActivity, this@DashboardActivity, mainLayout)
        dashboardPresenter?.load(formPresenter, CopManager.dashboardCreateActions)
        dashboardPresenter?.load(formPresenter, CopManager.networkActions)
        try {
            // A null config result or an empty array throws here; the catch only prints it, so
            // navigation is skipped and the rest of the load continues.
            val jsonArray = DbMiddleware.queryComponentConfigs("DASHBOARD", this)!!
            val jsonArray1 = Utils.sortJsonArray(jsonArray)
            // The drawer settings come only from the first element after sorting; a value of "N"
            // hides the header or icon bar.
            val drawerName = jsonArray1.optJSONObject(0).optString("DRAWER_NAME")
            val showNavigationHeader = jsonArray1.optJSONObject(0).optString("SHOW_NAV_HEADER")
            val showIconHeader = jsonArray1.optJSONObject(0).optString("SHOW_ICON_NAV_BAR")
            handleNavigation(formPresenter, this,
                "DASHBOARD",
                drawerName,
                showNavigationHeader == "N",
                showIconHeader == "N"
            )
        } catch (e: Exception) {
            e.printStackTrace()

        }
        try {
            // Restore runs before processDashboardConfig and clear, so configs are applied with
            // restored state and the loader is emptied afterwards.
            dashboardPresenter!!.restore(this)
        } catch (e: Exception) {
            Logger.logException(e)
        }

        processDashboardConfig()
        dashboardPresenter!!.clear()

        // After 500 ms, the unsynced-records prompt runs only if the session was not yet logged in. The relogin
        // path has already set the flag, so it is skipped there.
        Handler().postDelayed({
            if (!CopManager.isLoggedIn) {
                TextUtils2.showDialogforSyncingUnsyncedRecords(this@DashboardActivity)
            }
            CopManager.isLoggedIn = true
        }, 500)
        // Runs right away, before the delayed login-flag update above.
        formPresenter?.clearAll()
    }




    /**
     * When object, error and debug logging are all off, logs are purged at once. Otherwise the
     * SPMBINSERTLOGS process is synced first and the purge runs after either success or error.
     */
    fun syncLogsOrPurge() {
        if (!DebugLogger.isObjectEnabled() &&
            !DebugLogger.isErrorEnabled() &&
            !DebugLogger.isDebugEnabled()
        ) {
            purgeLogs()
        } else {
            val syncApi = SyncRunner(this)
            val processCodes = arrayListOf("SPMBINSERTLOGS")

            syncApi.syncProcesses(processCodes, object : SyncCallback {
                override fun onSuccess() {
                    purgeLogs()
                }

                override fun onError(error: String) {
                    purgeLogs()
                }

                override fun onResponse(response: String?) {
                }
            })
        }
    }

    /**
     * Returns true for a null or empty rule. Otherwise the rule is split into tokens, ActionFilter
     * substitutes them with an empty map, and the resulting condition is evaluated by
     * ActionFilter.
     */
    fun checkVisibilityRule(visibilityRule: String?): Boolean {
        if (visibilityRule == null || visibilityRule.isEmpty())
            return true
        // The two separators are "&& " and " ||" with their spaces, so "A && B || C" splits into
        // "A ", "B" and " C".
        val rs = Regex("&& | \\|\\|")
        val arraySplitted = rs.split(visibilityRule, 0)

        val businessRuleEvaluator = ActionFilter
        val condition =
            businessRuleEvaluator.replaceRuleTokens(visibilityRule, arraySplitted, HashMap(), this)


        return businessRuleEvaluator.evaluateExpression(
            condition,
            visibilityRule,
            this
        )
    }

    override fun getPresenter(): FormViewPresenter? {
        return formPresenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 reaches the presenter, with an empty string as the last argument;
        // other codes get only the superclass handling.
        if (requestCode == 1) {
            formPresenter?.handleActivityResult(requestCode, resultCode, data, "")
        }
    }

    /**
     * The first back press collapses an expanded floating menu; otherwise a WARN01 snackbar asks
     * for confirmation, and only its action calls finish.
     */
    override fun onBackPressed() {
        if (FloatingButtonMenu.getMenu() != null) {
            if (FloatingButtonMenu.getMenu()?.obtainRFALayout()?.isExpanded!!) {
                FloatingButtonMenu.getMenu()?.collapseContent()
                return
            }
        }
        val message=CopManager.getMessage("WARN01",this@DashboardActivity)
        Utils.showSnackBar(this@DashboardActivity, message, {
            finish()
        }, {}, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        // The coordinator layout and scroll view are disabled before the activity stops; onPause
        // also disables the footer pager.
        coordinatorLayout!!.isEnabled = false
        scrollView!!.isEnabled = false
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        coordinatorLayout!!.isEnabled = false
        scrollView!!.isEnabled = false
        footerPager!!.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.setScreenName(this, "DashboardActivity")

        // A new ActionTaskHandler2 is created only to clear the form state before the entity
        // objects are removed below.
        ActionTaskHandler2(). clearFormState()
        // Back at the dashboard no business object stays loaded, so a form opened from here starts a new one
        for (i in 0 until CopManager.entityDfn.length()) ActivityLogger.rootObject.remove(CopManager.entityDfn.optJSONObject(i).optString("ENTITY_NAME"))
    }

    /**
     * View heights are only known after layout, so the spacer is sized when the window gains focus
     * rather than during create.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (stickyMenuShown) {
            adjustSpaceViewHeight()
        }
    }

    /**
     * Copies the measured height of layout_sv_bottom onto space_view and shows it, so the content
     * ends with a gap as tall as that bottom layout.
     */
    private fun adjustSpaceViewHeight() {
        val layoutSpaceBottom = findViewById<View>(R.id.layout_sv_bottom)
        val layoutSpaceBottomHeight = layoutSpaceBottom.height

        val emptyBottomSpaceView = findViewById<View>(R.id.space_view)
        val layoutParams = emptyBottomSpaceView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = layoutSpaceBottomHeight
        findViewById<View>(R.id.space_view).layoutParams = layoutParams

        findViewById<View>(R.id.space_view).visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    /**
     * Shows the post-splash background with an optional color, then either an image carousel with
     * dots and timed rotation, or, when there are no images, a single logo.
     */
    private fun applyPostSplashScreen() {
        indicatorLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes pixels, so each dot gets 10 px on its left and right.
        indicatorLayoutParams!!.setMargins(10, 0, 10, 0)
        getCachedView(R.id.postScreenBg).visibility = View.VISIBLE
        val postSLASHSCREEN=CopManager.loginModel?.POST_SPLASH_SCREEN
        if (postSLASHSCREEN != null) {
            val defaultBGCOLOR = postSLASHSCREEN.DEFAULT_BG_COLOR
            if (!AppUtils2.isBlankValue(defaultBGCOLOR)) {
                (getCachedView(R.id.postScreenBg)).setBackgroundColor(Color.parseColor(defaultBGCOLOR))
            }

            val postdefaultimages: ArrayList<String>? = postSLASHSCREEN.DEFAULT_BACKGROUND_IMAGE_URL
            if (postdefaultimages != null && postdefaultimages.size > 0) {
                (getCachedView(R.id.viewPagerPostScreen) as ViewPager).adapter=SliderAdapter(
                    baseContext,
                    postdefaultimages
                )

                (getCachedView(R.id.viewPagerPostScreen) as ViewPager).addOnPageChangeListener(PageChangeListener(postdefaultimages,this@DashboardActivity))
                // A single image gets neither dots nor rotation.
                if (postdefaultimages.size > 1) {
                    createPageIndicators(postdefaultimages.size, (getCachedView(R.id.viewPagerPostScreen) as ViewPager))
                }
                val rotaion = postSLASHSCREEN.CAROUSEL_FRQ
                // Null, empty or "0" means no rotation; a non-numeric value parses to 0 in the
                // catch and a negative one fails the check below, so both also disable it. "5"
                // rotates every 5 seconds.
                if (rotaion == null || rotaion == "" || rotaion.length == 0 || rotaion == "0") {
                } else {
                    var rotaion_int = 0
                    try {
                        rotaion_int = rotaion.toInt()
                    } catch (e: java.lang.Exception) {
                    }
                    if (rotaion_int > 0) {
                        if (postdefaultimages.size > 1) {
                            scheduleCarousel(rotaion_int, (getCachedView(R.id.viewPagerPostScreen) as ViewPager), postdefaultimages.size)
                        }
                    }
                }
            } else {
                val defaultLOGOURL = postSLASHSCREEN.DEFAULT_LOGO_URL
                if (defaultLOGOURL != null && defaultLOGOURL.isNotEmpty()) {
                    // Any value containing "http" is loaded as a URL; anything else is read from
                    // assets as a bitmap first.
                    if (defaultLOGOURL.contains("http")) {
                        val requestCreator =
                            Glide.with(baseContext).load(
                                defaultLOGOURL
                            )
                        requestCreator.thumbnail(0.01f)
                        requestCreator.into(
                            (getCachedView(R.id.logoPostScreen)) as ImageView
                        )
                    } else {
                        val drawable = AppUtils2.loadAssetBitmap(
                            defaultLOGOURL,
                            baseContext
                        )
                        val requestCreator =
                            Glide.with(
                                baseContext
                            ).load(drawable)
                        requestCreator.thumbnail(0.01f)
                        requestCreator.into(
                            (getCachedView(R.id.logoPostScreen)) as ImageView
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts a login session: tags the debug log with a LOGIN id, hides the content and banners,
     * shows either a progress dialog or the post-splash carousel, then calls
     * APIV2.checkVersionAndSync. The first callback receives a message and ends in the offline
     * state; the second loads the dashboard.
     */
    fun startLoginFlow() {
        DebugLogger.setObject(this, "LOGIN-" + SessionPrefs.buildLoginId(this), "DEFAULT")
        // Ready is set to true before the check; the failure callback sets it back to false, so a
        // later onConnectionChanged restarts this flow.
        CopApplication.getInstance().setReady(true)
        // Dashboard content and both connection banners stay hidden until fetchConfiguration
        // (APIV2.checkVersionAndSync) reports back through one of its two callbacks.
        scrollView!!.visibility = View.GONE
        appBarLayout.visibility = View.GONE
        noInternetView.visibility = View.GONE
        noConnectionView.visibility = View.GONE

        val postSplashVisibilityRule = CopManager.loginModel?.POST_SPLASH_SCREEN?.POST_SPLASH_VISIBILITY_RULE_ID
        // The rule result is computed once and reused in both callbacks, so each undoes whichever
        // cover, progress or post-splash, was shown.
        val isPostSplashVisible = checkVisibilityRule(postSplashVisibilityRule)
        // The carousel post-splash screen is shown only for splash template 6
        if (BuildConfig.SPLASH_TEMPLATE != 6 || !isPostSplashVisible) {
            getCachedView(R.id.postScreenBg).visibility = View.GONE
            AppUtils.showProgress(Utils.getMessage(R.string.loading, "DEF103", this), this)
        } else {
            applyPostSplashScreen()
        }

        // On failure the offline state uses the config-unavailable message, the red banner slides
        // away after 3 seconds, and the message is shown as an error dialog.
        APIV2.checkVersionAndSync(this, { message ->
            if (BuildConfig.SPLASH_TEMPLATE != 6 || !isPostSplashVisible) {
                AppUtils.hideProgress()
            } else {
                getCachedView(R.id.postScreenBg).visibility = View.GONE
            }
            showOfflineState(true)
            CopApplication.getInstance().setReady(false)
            Handler().postDelayed({
                ViewSlideAnimator().slideDown(noInternetView)
            }, 3000)
            showMessage("ERROR", message)
        }, {
            showConnectedState()
            Handler().postDelayed({
                ViewSlideAnimator().slideDown(noInternetView)
            }, 3000)
            CopApplication.getInstance().setReady(true)
            loadDashboard()
            // When the AOF data arrives, the loader is cleared and restored again so the dashboard
            // reflects the new data.
            APIV2.fetchAofObjectData(this) {
                dashboardPresenter!!.clear()
                try {
                    dashboardPresenter!!.restore(this)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
            showPostLoginForm()
            APIV2.reloadImages(this)
            if (BuildConfig.SPLASH_TEMPLATE != 6 || !isPostSplashVisible) {
                AppUtils.hideProgress()
            } else {
                // With the carousel, the post-splash screen stays 2 seconds after success; hiding
                // it also stops scheduleCarousel from rescheduling.
                Handler().postDelayed({
                    getCachedView(R.id.postScreenBg).visibility = View.GONE
                }, 2000)
            }
        })
    }




    /**
     * Shows a green banner, reveals the dashboard content and hides the no-connection view;
     * clearAnimation stops any running slide so the banner stays visible.
     */
    fun showConnectedState() {
        noInternetView.setBackgroundColor(ContextCompat.getColor(baseContext, android.R.color.holo_green_light))
        noInternetText!!.text= Utils.getMessage(R.string.internet_connection, "DEF120",this)
        noInternetView.visibility=View.VISIBLE

        scrollView!!.visibility=View.VISIBLE
        appBarLayout.visibility=View.VISIBLE
        noConnectionView.visibility=View.GONE

        noInternetView.clearAnimation()
    }

    /**
     * Always uses a red banner and hides the content. True shows only the banner with the
     * config-unavailable text; false shows the no-internet text and also the no-connection view.
     */
    fun showOfflineState(shouldShowOfflineMessage: Boolean) {
        noInternetView.setBackgroundColor(ContextCompat.getColor(baseContext, android.R.color.holo_red_light))
        if (shouldShowOfflineMessage) {
            noConnectionView.visibility=View.GONE
            noInternetText!!.text= Utils.getMessage(R.string.no_config_available, "DEF125",this)
            noInternetView.visibility=View.VISIBLE
        } else {
            noInternetText!!.text= Utils.getMessage(R.string.no_internet_connection, "DEF124",this)
            noInternetView.visibility=View.VISIBLE
            noConnectionView.visibility=View.VISIBLE
        }

        scrollView!!.visibility = View.GONE
        appBarLayout.visibility = View.GONE
        noInternetView.clearAnimation()
    }

    /**
     * Three cases. Offline without offline access shows the offline state. Otherwise, once ready,
     * the connected banner is shown and network actions reload on reconnect. Before ready, the
     * login flow restarts.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        if (!isConnected && !BuildConfig.OFFLINE_ACCESS_ENABLED) {
            showOfflineState(false)
            Handler().postDelayed({
                ViewSlideAnimator().slideDown(noInternetView)
            }, 3000)
        } else if (CopApplication.getInstance().isReady) {
            showConnectedState()
            if (isConnected) {

                Handler().postDelayed({
                    ViewSlideAnimator().slideDown(noInternetView)
                }, 3000)

                dashboardPresenter?.load(formPresenter, CopManager.networkActions)
            } else {
                // Offline with offline access still flashes the green banner, but it slides away
                // after 3 ms instead of 3 seconds.
                Handler().postDelayed({
                    ViewSlideAnimator().slideDown(noInternetView)
                }, 3)
            }
        } else {
            startLoginFlow()
        }
    }

    /**
     * Rebuilds every dot from scratch on each call, marking only the pager's current item as
     * selected; PageChangeListener calls it on each page change.
     */
    fun createPageIndicators(count: Int, customViewPager: ViewPager) {
        (getCachedView(R.id.pagerContainerPostScreen) as LinearLayout).removeAllViews()
        for (i in 0 until count) {
            val mImageView = ImageView(baseContext)
            if (customViewPager.currentItem == i) {
                mImageView.setBackgroundResource(R.drawable.select_indicator)
            } else {
                mImageView.setBackgroundResource(R.drawable.non_select_indicator)
            }
            mImageView.layoutParams = indicatorLayoutParams
            (getCachedView(R.id.pagerContainerPostScreen) as LinearLayout).addView(mImageView)
        }
    }

    /**
     * Each tick moves forward one page, wrapping to 0 at the end, and schedules the next tick only
     * while the post-splash background is visible. With a frequency of 5 and 3 images the pages go
     * 0, 1, 2, 0 every 5000 ms.
     */
    private fun scheduleCarousel(rotation_frequency: Int, customViewPager: ViewPager, size: Int) {
        val h = Handler()

        h.postDelayed({
            if (customViewPager.currentItem + 1 < size) {
                customViewPager.setCurrentItem(customViewPager.currentItem + 1, true)
            } else {
                customViewPager.setCurrentItem(0, true)
            }
            if ((getCachedView(R.id.postScreenBg)).visibility == View.VISIBLE) {
                scheduleCarousel(rotation_frequency, customViewPager, size)
            }
        }, rotation_frequency * 1000.toLong())
    }

    /**
     * Created on first use; entries are only ever added, so a view is looked up once and then
     * reused for the life of the activity.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun getCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cache = viewCache!!
        var selectedView = cache[viewId]
        if (selectedView == null) {
            selectedView = findViewById(viewId)
            cache[viewId] = selectedView
        }
        return selectedView
    }




    /**
     * An empty list hides the footer pager and shows the empty-list layout; any other size does
     * the reverse.
     */
    override fun updateFooterVisibility(listSize: Int) {
        if (listSize == 0) {
            footerPager!!.visibility = View.GONE
            emptyListLayout!!.visibility = View.VISIBLE
        } else {
            footerPager!!.visibility = View.VISIBLE
            emptyListLayout!!.visibility = View.GONE
        }
    }

    override fun setBannerFragments(fragments: ArrayList<Fragment>) {
        fragmentAdapter = DashboardFragmentAdapter(supportFragmentManager, fragments)
        pager!!.adapter = fragmentAdapter
        // Keeps up to five pages on each side of the current one alive.
        pager!!.offscreenPageLimit = 5
        dotsIndicator!!.setViewPager(pager!!)
        // Each call posts a further AutoScrollTask with its own Handler; nothing here removes one
        // started by an earlier call.
        autoScroll(pager!!, 6000L)
    }

    /**
     * Each footer fragment is added with its title localized through its language entries; the tab
     * layout then builds its tabs from the adapter's page titles.
     */
    override fun setFooterFragments(fragments: ArrayList<DashBoardFooterDetail>) {
        val adapter =  FooterPagerAdapter(supportFragmentManager, this)
        for (detail in fragments) {


            val title=detail.title
            val localized = Utils.getLocalizedValue(title,detail.languages)
            adapter.addFragment(detail.fragment, localized)
        }

        footerPager!!.adapter = adapter
        tabLayout!!.setupWithViewPager(footerPager)
    }

    // Auto scroll task
    private fun autoScroll(pager: ViewPager, interval: Long) {
        val handler = Handler()
        // post runs the first step at once, so with 3 pages and 6000 ms the pager shows pages 0,
        // 1, 2 and 0 at 0, 6, 12 and 18 seconds.
        handler.post(
            AutoScrollTask(
                pager,
                handler,
                interval
            )
        )
    }

    /**
     * Hides any progress dialog before opening the form, and passes false where showPostLoginForm
     * passes true.
     */
    override fun openForm(formId: String, formInstance: Int, displayMessage: String, onlyView: Boolean, formType: String, previousFormTask: String) {
        AppUtils.hideProgress()
        Utils.openForm(
            this,
            this,
            formId,
            formInstance,
            displayMessage,
            false,
            onlyView,
            formType,
            previousFormTask
        )
    }

    override fun showMessage(type: String, message: String) {
        // ERROR shows a dialog, INFO shows a toast only for a non-blank message, and any other
        // type is ignored.
        when (type) {
            "ERROR" ->
                NotifyUtils.showDialogWithView(
                    this, message, { },
                    true
                )

            "INFO" -> {
                if (!AppUtils2.isBlankValue(message)) {
                    NotifyUtils.showToast(message, this)
                }
            }

        }
    }

    override fun showStatus(status: Int, message: String) {
    }
}
