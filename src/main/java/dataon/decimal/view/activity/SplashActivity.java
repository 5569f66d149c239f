/*
 * Runs the app's launch screen. onCreate fills the shared login model for client type 6, picks the
 * layout from it, then stops the launch if the intent check, the root check, the integrity check
 * or the stored corrupt flag fails. Otherwise it registers a connectivity receiver and opens the
 * database. When the presenter reports ready, it styles the pre-splash carousel and runs the
 * network check and version sync. The sync's ready callback sets apiReady, which the Proceed
 * button and the auto-scroll timer both test before navigateToLogin opens the re-login or login
 * screen. Permission results for request code 1 rejoin the same path.
 */
package dataon.decimal.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dalnelix.pwc.model.PWCClient;

import dataon.decimal.Api.APIV2;
import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.Device_Info_Details;
import dataon.decimal.Model.Pojo.LoginModel;
import dataon.decimal.Model.Pojo.PreSplashScreen;
import dataon.decimal.R;
import dataon.decimal.Utility.LocationService;
import dataon.decimal.Utility.Logger;
import dataon.decimal.view.Presenter.SplashPresenterImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import dalteza.SplashPresenter;
import dalteza.BuildConfig;
import com.bumptech.glide.Glide;
import dalteza.SliderAdapter;
import dalteza.SessionPrefs;
import dalteza.NotifyUtils;
import dalteza.Utils;
import dalteza.AppUtils2;
import com.bumptech.glide.RequestBuilder;
import androidx.core.content.ContextCompat;
import dalteza.BaseFormActivity;
import com.google.gson.Gson;
import dalteza.DatabaseHelper;
import dalteza.ConnectivityReceiver;

public class SplashActivity extends BaseFormActivity {
    /**
     * Created in onCreate before any launch check, because hasMissingCredentials, isDeviceRooted
     * and isAppIntegral are all asked through it.
     */
    public SplashPresenter presenter;
    /**
     * Held statically, so onDestroy clears it only when the view belongs to the instance being
     * destroyed.
     */
    public static RelativeLayout decimalLogo;
    /**
     * Becomes true only in the ready callback of checkVersionAndSync; until then the Proceed
     * button shows statusMessage, and the end of auto-scroll does not navigate.
     */
    public Boolean apiReady = false;
    /**
     * Replaced by each progress message from the sync, so a Proceed tap before the API is ready
     * shows the latest step.
     */
    public String statusMessage = "Verifying and Registering Device..";

    /**
     * Built in applyPreSplashScreen and shared by every dot that updateIndicators creates;
     * updateIndicators is only reached after it is set.
     */
    public LinearLayout.LayoutParams indicatorParams;


    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // library cannot be loaded, UnsatisfiedLinkError stops the class from initialising.
        System.loadLibrary("native-lib");
    }

    /**
     * Stays null until onCreate has passed every launch check; it is then assigned a
     * ConnectivityReceiver and registered.
     */
    public BroadcastReceiver networkReceiver;

    /**
     * Both API-level branches register for the same connectivity-change action, so exactly one
     * registration is made per call.
     */
    public final void registerNetworkReceiver() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    /**
     * onDestroy calls this even when onCreate returned before registration. unregisterReceiver
     * then throws IllegalArgumentException, which is logged so onDestroy still completes.
     */
    public void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }

    }

    /**
     * Stores IMEI, model, OS version and make in SessionPrefs under key names that SessionPrefs
     * supplies. It is called only from permission-result branches where phone state, or every
     * requested result, was granted.
     */
    public final void sendDeviceInfo() {
        SessionPrefs.instance.saveString(this, SessionPrefs.instance.getImeiNumber(), Device_Info_Details.getImei(this));
        SessionPrefs.instance.saveString(this, SessionPrefs.instance.getDeviceModel(), Device_Info_Details.getDeviceModel());
        // The OS version is converted with String.valueOf because saveString takes text.
        SessionPrefs.instance.saveString(this, SessionPrefs.instance.getOsModel(), String.valueOf(Device_Info_Details.getOsversion()));
        SessionPrefs.instance.saveString(this, SessionPrefs.instance.getDeviceMake(), Device_Info_Details.getDeviceMake());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoginModel();
        setContentView(chooseLayout());
        decimalLogo = findViewById(R.id.ll_decimalLogo);
        // INVISIBLE keeps the logo's space in the layout, whereas GONE would let other views move
        // into it.
        if (!BuildConfig.hideBranding) {
            decimalLogo.setVisibility(View.VISIBLE);
        } else {
            decimalLogo.setVisibility(View.INVISIBLE);
        }
        presenter = new SplashPresenterImpl(this);
        // hasMissingCredentials is only asked when the validateLaunchIntent build flag is set.
        // Returning here skips receiver registration, so the unregister in onDestroy relies on its
        // catch.
        if (BuildConfig.validateLaunchIntent && presenter.hasMissingCredentials(getIntent())) {
            return;
        }


        // Each failing check shows a toast, closes this task's activities with finishAffinity and
        // returns, so nothing below runs.
        if (presenter.isDeviceRooted(this)) {
            AppUtils2.showToast(this, getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.device_rooted));
            finishAffinity();
            return;
        }

        if (!presenter.isAppIntegral(this)) {
            AppUtils2.showToast(this, getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.app_tempered));
            finishAffinity();
            return;
        }
        // checkInvalidUser posts its finish 500 ms later, so this return is what stops the rest of
        // onCreate straight away.
        if (checkInvalidUser()){
            return;
        }


        // Registered only once every check has passed, so an early return leaves no receiver to
        // leak.
        networkReceiver = new ConnectivityReceiver();
        registerNetworkReceiver();

        DatabaseHelper.getInstance(this).initDatabase();
        // When this is false, the presenter registers the device or asks for the permissions, and the
        // screen goes on from its callback or from onRequestPermissionsResult for request code 1.
        if (presenter.proceedWhenReady()) {
            // Pre-splash views are styled before the sync starts, so the carousel and Proceed
            // button are already in place when the ready callback decides whether to wait on them.
            loadPreSplashConfig();
            checkConnectionAndProceed();
            CopManager.startLocationUtils(this);
            // Both callbacks return null, so any result or failure of this location request is
            // dropped here.
            CopManager.mLocationUtil.requestLocation(this, () -> null, location -> null);
        }
        /// initialise pwc ///////////
        PWCClient.getInstance(getApplicationContext());

        Utils.setSecureFlag(this);

    }

    @Override
    public void onDestroy() {
        // unregisterNetworkReceiver is called every time, even when onCreate returned before
        // registering.
        super.onDestroy();
        unregisterNetworkReceiver();
        // Example: a second SplashActivity is created before the first is destroyed, so
        // decimalLogo already points at the second one's view; the context check keeps that
        // reference when the first is destroyed.
        if (decimalLogo != null && decimalLogo.getContext() == this) {
            decimalLogo = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // With three results, the grants are re-read through checkSelfPermission rather than
            // by index, so the order of the requested permissions does not matter.
            if (grantResults.length == 3) {
                boolean phoneStateAccepted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                boolean phoneLocationAccepted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean writeAccepted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // Full grant: store device info, start location, then run the same pre-splash and
                // sync steps as onCreate.
                if (phoneStateAccepted && phoneLocationAccepted && writeAccepted) {
                    Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneStatePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                    Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneLocationPermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                    Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.writePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                    sendDeviceInfo();
                    CopManager.startLocationUtils(this);
                    CopManager.mLocationUtil.requestLocation(this, () -> null, location -> null);
                    loadPreSplashConfig();
                    checkConnectionAndProceed();
                } else {
                    // With a partial grant only the first matching branch runs, in the order phone
                    // state, then location, then write. Example: phone state denied with location
                    // and write granted takes the location branch only.
                    if (phoneStateAccepted) {
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneStatePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                        sendDeviceInfo();
                        loadPreSplashConfig();
                        checkConnectionAndProceed();
                    } else if (phoneLocationAccepted) {
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneLocationPermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                        // Starts LocationService, then hands control back to the presenter instead
                        // of going on to the sync directly.
                        startService(new Intent(this, LocationService.class));
                        presenter.proceedWhenReady();
                    } else if (writeAccepted) {
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.writePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.accepted));
                        presenter.proceedWhenReady();
                    } else {
                        // Nothing was granted: each denial is logged and the presenter decides
                        // what happens next.
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneStatePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.denied));
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.phoneLocationPermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.denied));
                        Logger.logDebug(getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.writePermission), getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.denied));
                        presenter.proceedWhenReady();
                    }
                }
            } else if (grantResults.length == 2) {
                // With two results, the grants are read straight from grantResults by index, and
                // both must be granted to take the full path.
                boolean allAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (allAccepted) {
                    sendDeviceInfo();
                    loadPreSplashConfig();
                    checkConnectionAndProceed();
                } else {
                    presenter.proceedWhenReady();
                }
            } else {
                // Any other count, including the empty array returned when the request is
                // interrupted, goes back to the presenter.
                presenter.proceedWhenReady();
            }
            // Runs after every branch for request code 1, so in the full-grant branch location
            // utilities are started a second time.
            CopManager.startLocationUtils(this);
        }
    }



    /**
     * Parses two fixed strings and combines the date of the first with the time of day of the
     * second into a single Date, which it logs. The "aa" pattern parses the AM/PM marker in the
     * default locale; a ParseException passes up to navigateToLogin.
     */
    public final void logParsedDateTime() throws ParseException {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa");
        Date dateValue = sdf2.parse("2018-06-21");
        Date dateValueTime = sdf.parse("11:11 AM");
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateValue);
        Calendar calTime = Calendar.getInstance();
        calTime.setTime(dateValueTime);
        // Copies hour of day, minute, second and millisecond from the parsed time, so the date
        // part of cal stays unchanged. Example: "11:11 AM" gives hour 11, minute 11, and zero
        // seconds and milliseconds.
        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));
        Date formattedDateTime = cal.getTime();
        Logger.logDebug("result: ", "" + formattedDateTime);
    }

    public int chooseLayout() {
        // The login model is only read for client type 6 because && short-circuits; every other
        // client type always gets activity_splash.
        if (BuildConfig.clientType == 6 && CopManager.getLoginModel().getPRE_SPLASH_SCREEN() != null)
            return dataon.decimal.jsfconnectorapp.connector_prod.R.layout.pre_splash_screen;
        return dataon.decimal.jsfconnectorapp.connector_prod.R.layout.activity_splash;
    }

    /**
     * For client type 6, parses the same configuration as initLoginModel into a new LoginModel,
     * replaces the shared one with it and applies its pre-splash section to the views. For other
     * client types it does nothing.
     */
    public void loadPreSplashConfig() {
        if (BuildConfig.clientType == 6) {
            String configJson = "{\"PRE_SPLASH_SCREEN\":{\"DEFAULT_BACKGROUND_IMAGE_URL\":[\"splash_screen_image.png\"],\"DEFAULT_LOGO_URL\":\"\",\"DEFAULT_BG_COLOR\":\"#666666\",\"CAROUSEL_FRQ\":\"10\",\"CAROUSEL_SHOW_TYPE\":\"FIRST_LOGIN\",\"SHOW_PROCEED_BUTTON\":\"Y\",\"PROCEED_BUTTON_LABEL\":\"PROCEED\",\"PROCEED_BUTTON_BG_COLOR\":\"#D8107B\",\"PROCEED_BUTTON_TEXT_COLOR\":\"#ffffff\"},\"POST_SPLASH_SCREEN\":{\"DEFAULT_BACKGROUND_IMAGE_URL\":[\"splash_loader.gif\"],\"POST_SPLASH_VISIBILITY_RULE_ID\":\"$.USER_SESSION_OBJECT.USER.USER_STATUS=INVITE\",\"DEFAULT_LOGO_URL\":\"\",\"DEFAULT_MESSAGE\":\"Please wait while we are fetching details...\",\"DEFAULT_BG_COLOR\":\"#ffffff\",\"CAROUSEL_FRQ\":\"5\"},\"LOGIN_SCREEN\":{\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"login_screen_logo.png\",\"HEADING\":\"Login\",\"SUB_HEADING\":\"Please enter your Mobile Number, we will send you an OTP\",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"USER_ID_LABEL\":\"Mobile Number\",\"USER_ID_MANDATORY_MSG\":\"1\",\"USER_ID_REGEX_MSG\":\"2\",\"RESGISTRATION_SCHEME\":\"POST\",\"REGISTER_SIGN_UP_LABEL\":\"Registration\",\"DEFAULT_REGEX\":\"^[6789]([0-9]{9})$\",\"MAX_LNGTH\":\"10\",\"DEFAULT_COUNTY_CODE\":\"+91\",\"COUNTRY_CODE_EDITABLE\":\"N\",\"COUNTRY_CODE_SERVICE_NAME\":\"SPGETCOUNTRYMST\",\"OTPGENERATE_SERVICE\":\"SPTBGENERATEOTP\"},\"OTP_SCREEN\":{\"SHOW_OTP_SENT_DIALOG\":\"N\",\"RESEND_OTP_BUTTON_CAPTION\":\"Forgot MPIN/Resend OTP\",\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"login_screen_logo.png\",\"HEADING\":\"Enter OTP/MPIN\",\"SHOW_TIMER\":\"N\",\"SUB_HEADING\":\"Please enter the verification code sent to <MOB_NUMBER> or Enter the MPIN\",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"OTP_LENGTH\":\"6\",\"RESEND_TIMER\":\"90\",\"PHONE_LOCK_PATTERN\":\"DEFAULT/USER_INPUT\"},\"POSTLOGIN_REGISTER_SCREEN\":{\"FORM_ID\":\"141252\",\"FORM_VISIBILITY_RULE_ID\":\"$.USER_SESSION_OBJECT.USER.MPIN=N\"},\"RELOGIN_SCREEN\":{\"OTP_RELOGIN_BUTON_CAPTION\":\"Continue with OTP/MPIN\",\"SCREEN_LOCK_RELOGIN_BUTTON_CAPTION\":\"Continue with screen lock\",\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"\",\"HEADING\":\"Welcome Back \",\"SUB_HEADING\":\"Hi <$.USER_SESSION_OBJECT.USER.USER_NAME>! We are here to help you, please login. \",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"USER_CHANGE_LABEL\":\"Not <$.USER_SESSION_OBJECT.USER.USER_NAME>\",\"OTPGENERATE_SERVICE\":\"\"},\"MSG_MASTER\":[{\"CODE\":\"1\",\"VALUE\":\"Please enter mobile number\"},{\"CODE\":\"2\",\"VALUE\":\"Please enter valid 10 digit mobile number\"}]}";
            // Gson fills LoginModel fields by matching top-level keys; keys with no matching field
            // are skipped by Gson's defaults.
            LoginModel loginModel = new Gson().fromJson(configJson, LoginModel.class);
            CopManager.setLoginModel(loginModel);
            applyPreSplashScreen(loginModel);

        }
    }

    public final Boolean checkInvalidUser() {
        // Reads a stored flag that defaults to false when it was never written, so a fresh install
        // passes this check.
        Boolean isAppCorrupt = SessionPrefs.instance.getBoolean2(this, SessionPrefs.instance.isAppCorrupt(), false);
        if (isAppCorrupt) {

            AppUtils2.showToast(this, getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.invalid_user_msg));

            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // so the finish happens 500 ms after the toast is shown.
            new Handler().postDelayed(this::finishAffinity, 500);
        }

        return isAppCorrupt;
    }

    //initialize loginModel
    public final void initLoginModel() {
        // Fills CopManager's login model early enough for chooseLayout; for other client types
        // CopManager's model is left as it was.
        if (BuildConfig.clientType == 6) {
            String configJson = "{\"PRE_SPLASH_SCREEN\":{\"DEFAULT_BACKGROUND_IMAGE_URL\":[\"splash_screen_image.png\"],\"DEFAULT_LOGO_URL\":\"\",\"DEFAULT_BG_COLOR\":\"#666666\",\"CAROUSEL_FRQ\":\"10\",\"CAROUSEL_SHOW_TYPE\":\"FIRST_LOGIN\",\"SHOW_PROCEED_BUTTON\":\"Y\",\"PROCEED_BUTTON_LABEL\":\"PROCEED\",\"PROCEED_BUTTON_BG_COLOR\":\"#D8107B\",\"PROCEED_BUTTON_TEXT_COLOR\":\"#ffffff\"},\"POST_SPLASH_SCREEN\":{\"DEFAULT_BACKGROUND_IMAGE_URL\":[\"splash_loader.gif\"],\"POST_SPLASH_VISIBILITY_RULE_ID\":\"$.USER_SESSION_OBJECT.USER.USER_STATUS=INVITE\",\"DEFAULT_LOGO_URL\":\"\",\"DEFAULT_MESSAGE\":\"Please wait while we are fetching details...\",\"DEFAULT_BG_COLOR\":\"#ffffff\",\"CAROUSEL_FRQ\":\"5\"},\"LOGIN_SCREEN\":{\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"login_screen_logo.png\",\"HEADING\":\"Login\",\"SUB_HEADING\":\"Please enter your Mobile Number, we will send you an OTP\",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"USER_ID_LABEL\":\"Mobile Number\",\"USER_ID_MANDATORY_MSG\":\"1\",\"USER_ID_REGEX_MSG\":\"2\",\"RESGISTRATION_SCHEME\":\"POST\",\"REGISTER_SIGN_UP_LABEL\":\"Registration\",\"DEFAULT_REGEX\":\"^[6789]([0-9]{9})$\",\"MAX_LNGTH\":\"10\",\"DEFAULT_COUNTY_CODE\":\"+91\",\"COUNTRY_CODE_EDITABLE\":\"N\",\"COUNTRY_CODE_SERVICE_NAME\":\"SPGETCOUNTRYMST\",\"OTPGENERATE_SERVICE\":\"SPTBGENERATEOTP\"},\"OTP_SCREEN\":{\"SHOW_OTP_SENT_DIALOG\":\"N\",\"RESEND_OTP_BUTTON_CAPTION\":\"Forgot MPIN/Resend OTP\",\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"login_screen_logo.png\",\"HEADING\":\"Enter OTP/MPIN\",\"SHOW_TIMER\":\"N\",\"SUB_HEADING\":\"Please enter the verification code sent to <MOB_NUMBER> or Enter the MPIN\",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"OTP_LENGTH\":\"6\",\"RESEND_TIMER\":\"90\",\"PHONE_LOCK_PATTERN\":\"DEFAULT/USER_INPUT\"},\"POSTLOGIN_REGISTER_SCREEN\":{\"FORM_ID\":\"141252\",\"FORM_VISIBILITY_RULE_ID\":\"$.USER_SESSION_OBJECT.USER.MPIN=N\"},\"RELOGIN_SCREEN\":{\"OTP_RELOGIN_BUTON_CAPTION\":\"Continue with OTP/MPIN\",\"SCREEN_LOCK_RELOGIN_BUTTON_CAPTION\":\"Continue with screen lock\",\"BACKGROUND_IMAGE_URL\":\"\",\"BACLGROUND_COLOR\":\"\",\"LOGO_URL\":\"\",\"HEADING\":\"Welcome Back \",\"SUB_HEADING\":\"Hi <$.USER_SESSION_OBJECT.USER.USER_NAME>! We are here to help you, please login. \",\"HEADING_FONT_SIZE\":\"24\",\"SUB_HEADING_FONT_SIZE\":\"16\",\"USER_CHANGE_LABEL\":\"Not <$.USER_SESSION_OBJECT.USER.USER_NAME>\",\"OTPGENERATE_SERVICE\":\"\"},\"MSG_MASTER\":[{\"CODE\":\"1\",\"VALUE\":\"Please enter mobile number\"},{\"CODE\":\"2\",\"VALUE\":\"Please enter valid 10 digit mobile number\"}]}";
            LoginModel loginModel = new Gson().fromJson(configJson, LoginModel.class);
            CopManager.setLoginModel(loginModel);

        }

    }



    public void navigateToLogin() {
        // A failure while logging the combined date is printed and ignored, so navigation always
        // goes ahead.
        try {
            logParsedDateTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A stored logged-in flag opens ReLoginActivity, otherwise LoginActivity; finish removes
        // the splash screen so Back does not return to it.
        if (SessionPrefs.instance.getBoolean2(this, SessionPrefs.instance.isLoggedIn(), false)) {
            AppUtils2.startActivityWithTransition(this, ReLoginActivity.class, this, false);
            finish();
        } else {
            AppUtils2.startActivityWithTransition(this, LoginActivity.class, this, false);
            finish();
        }
    }

    /**
     * Loads the message master first, because CopManager.getMessage reads it just below. When
     * offline and the network check is not skipped, it shows a retry snackbar; otherwise it starts
     * the version check and sync.
     */
    public void checkConnectionAndProceed() {
        AppUtils2.loadMessageMaster(this);
        if (!AppUtils2.isNetworkAvailable(SplashActivity.this) && !BuildConfig.skipNetworkCheck) {
            String message = CopManager.getMessage("INT001", SplashActivity.this);
            // Getting the code itself back means no message was found for it, so the bundled
            // string is used instead. Example: getMessage returns "INT001", so the text comes from
            // _internet_not_Available.
            if ("INT001".equalsIgnoreCase(message)) {
                message = getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string._internet_not_Available);

            }

            NotifyUtils.showSnackbarWithButtons(this, findViewById(R.id.ll_splash),
                    message, this, () -> {
                        // Retry runs this whole method again, including reloading the message
                        // master and testing the network once more.
                        checkConnectionAndProceed();
                        return null;
                    }
                    , new String[]{getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.exit),
                            getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.retrieve)});

        } else {
            // The first callback receives each progress message and keeps it in statusMessage; the
            // second runs once the API is ready.
            APIV2.checkVersionAndSync(getApplicationContext(), message -> {
                        statusMessage = message;
                        NotifyUtils.showSnackbar(SplashActivity.this, findViewById(R.id.ll_splash), message);
                        return null;
                    },
                    () -> {
                        apiReady = true;
                        presenter.onApiReady(SplashActivity.this);
                        // For client type 6, a carousel not yet recorded as shown keeps the user
                        // on the splash screen and leaves navigation to Proceed or auto-scroll.
                        // Example: on a first launch the key is unset, getBoolean2 returns false,
                        // and nothing navigates here.
                        if (BuildConfig.clientType == 6 && !SessionPrefs.instance.getBoolean2(getBaseContext(), "CAROUSEL_SHOW_TYPE", false)) {
                            ////Carousel settings for splash
                        } else {
                            navigateToLogin();
                        }
                        return null;
                    });
        }
    }


    /**
     * A missing pre-splash section marks the carousel as shown, so the ready callback navigates
     * directly. Otherwise the method fills either the image carousel or the logo, then sets the
     * background colour and the Proceed button.
     */
    public void applyPreSplashScreen(LoginModel loginModel) {
        // margin of pager dots
        indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each dot gets 10 px on its left and its right.
        indicatorParams.setMargins(10,0,10,0);

        PreSplashScreen preSplashScreen = loginModel.getPRE_SPLASH_SCREEN();
        if (preSplashScreen == null) {
            saveCarouselShown(true);
            return;
        }
        boolean showProceedButton = false;
        String showProceedButtonConfig = preSplashScreen.getSHOW_PROCEED_BUTTON();
        if (showProceedButtonConfig != null && !showProceedButtonConfig.isEmpty()) {
            // Only an exact "Y" turns the button on; "y" or any other value counts as off.
            showProceedButton = showProceedButtonConfig.equals("Y");
        }
        ArrayList<String> imagesList = preSplashScreen.getDEFAULT_BACKGROUND_IMAGE_URL();
        // A non-empty image list builds the carousel; only when it is null or empty is the single
        // logo shown instead.
        if (imagesList != null && imagesList.size() > 0) {
            ViewPager viewPager = findViewById(dataon.decimal.jsfconnectorapp.connector_prod.R.id.viewPager);
            SliderAdapter sliderAdapter = new SliderAdapter(getBaseContext(), imagesList);
            viewPager.setAdapter(sliderAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {

                    // Dots are rebuilt on every page change, and only when there is more than one
                    // image; a single image gets no dots.
                    if (imagesList.size() > 1)
                        updateIndicators(imagesList.size(), viewPager);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            if (imagesList.size() > 1)
                updateIndicators(imagesList.size(), viewPager);
            ///// get carousels value of frequency
            String freq = preSplashScreen.getCAROUSEL_FRQ();
            // A null, empty or "0" frequency turns auto-scroll off. Text that is not a number is
            // logged and leaves freqi at 0, which also turns it off. Example: "10" gives one page
            // every 10 seconds.
            if (freq != null && !freq.isEmpty() && !freq.equals("0")) {
                int freqi = 0;
                try {
                    freqi = Integer.parseInt(freq);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (freqi > 0 && imagesList.size() > 1) {
                    scheduleAutoScroll(freqi, viewPager, imagesList.size(), showProceedButton);
                }
            }

        } else {
            String logoUrl = preSplashScreen.getDEFAULT_LOGO_URL();
            if (logoUrl != null && !logoUrl.isEmpty()) {
                ImageView image = findViewById(dataon.decimal.jsfconnectorapp.connector_prod.R.id.logo);
                // A value containing "http" is loaded by Glide as a URL; any other value is
                // treated as an asset name and decoded to a bitmap first. thumbnail(0.01f) shows a
                // 1% size version while the full image loads.
                if (logoUrl.contains("http")) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(getBaseContext())
                            .load(logoUrl);
                    requestBuilder.thumbnail(0.01f);
                    requestBuilder.into(image);
                } else {
                    Bitmap bitmap = AppUtils2.loadAssetBitmap(logoUrl, getBaseContext());
                    RequestBuilder<Drawable> requestBuilder = Glide.with(getBaseContext())
                            .load(bitmap);
                    requestBuilder.thumbnail(0.01f);
                    requestBuilder.into(image);
                }
            }
        }
        ///background color

        String bgColor = preSplashScreen.getDEFAULT_BG_COLOR();
        if (bgColor != null && !bgColor.isEmpty()) {
            // Color.parseColor throws on an unknown colour string; the exception is logged and the
            // layout's own background stays.
            FrameLayout layout = (FrameLayout) findViewById(R.id.background);
            try {
                layout.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        //// show proceed button
        if (showProceedButtonConfig != null && !showProceedButtonConfig.isEmpty()) {
            Button btnProceed = findViewById(R.id.btnProceed);
            if (showProceedButtonConfig.equals("Y")) {
                btnProceed.setVisibility(View.VISIBLE);
            } else {
                btnProceed.setVisibility(View.GONE);
            }

            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap before the API is ready only shows the latest status message and does
                    // not navigate.
                    if (apiReady) {
                        String showType = preSplashScreen.getCAROUSEL_SHOW_TYPE();
                        // Only FIRST_LOGIN records the carousel as shown. Any other show type
                        // leaves the flag unset, so later launches wait on the carousel again.
                        if (showType != null && !showType.isEmpty() && showType.equals("FIRST_LOGIN")) {
                            saveCarouselShown(true);
                        }
                        navigateToLogin();
                    } else {
                        NotifyUtils.showSnackbar(SplashActivity.this, findViewById(R.id.ll_splash), statusMessage);
                    }
                }
            });
            //// set label for button
            String buttonLabel = preSplashScreen.getPROCEED_BUTTON_LABEL();
            if (buttonLabel != null && !buttonLabel.isEmpty()) {
                // The label is set as the button's hint, so its colour is applied with
                // setHintTextColor to match.
                btnProceed.setHint(buttonLabel);
                ////// apply text color for button
                String text_color = preSplashScreen.getPROCEED_BUTTON_TEXT_COLOR();
                // The text and background colours are only applied when a label is configured,
                // because these blocks sit inside the label check.
                if (text_color != null && !text_color.isEmpty()) {
                    try {
                        btnProceed.setHintTextColor(Color.parseColor(text_color));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                /////// apply background for button
                String proceedBg = preSplashScreen.getPROCEED_BUTTON_BG_COLOR();
                if (proceedBg != null && !proceedBg.isEmpty()) {
                    @SuppressLint("ResourceType")
                    GradientDrawable drawable = (GradientDrawable) btnProceed.getBackground();
                    try {
                        drawable.setColor(Color.parseColor(proceedBg));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }


    public final void scheduleAutoScroll(final int freqi, final ViewPager viewPager, final int size, final boolean showProceedButton) {
        // Each call posts one delayed step, which moves forward one page and posts the next, so
        // the steps form a chain that stops on the last page. It reads getCurrentItem each time,
        // so it carries on from any page the user swiped to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() + 1 < size) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    scheduleAutoScroll(freqi, viewPager, size, showProceedButton);
                } else {
                    // On the last page the user is sent on only when there is no Proceed button
                    // and the API is ready; otherwise the chain just stops. Example: 3 images
                    // every 10 s reach the last page at 20 s, and that check runs at 30 s.
                    if (!showProceedButton && apiReady) {
                        saveCarouselShown(true);
                        navigateToLogin();
                    }
                }
            }
        }, freqi * 1000);
    }


    /**
     * Clears the dot container and adds one dot per page, using the selected drawable only at the
     * pager's current index.
     */
    public final void updateIndicators(int size, ViewPager viewPager) {
        ((LinearLayout) findViewById(R.id.pagerContainer)).removeAllViews();
        for (int i = 0; i < size; i++) {

            ImageView imgCircle = new ImageView(getBaseContext());
            if (viewPager.getCurrentItem() == i) {
                imgCircle.setBackgroundResource(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.select_indicator);
            } else {
                imgCircle.setBackgroundResource(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.non_select_indicator);
            }
            imgCircle.setLayoutParams(indicatorParams);
            ((LinearLayout) findViewById(R.id.pagerContainer)).addView(imgCircle);
        }
    }

    public final void saveCarouselShown(Boolean status) {
        // Writes the same key that checkConnectionAndProceed reads; once it is true, the ready
        // callback on later launches goes straight to navigateToLogin.
        SessionPrefs.instance.saveBoolean(getBaseContext(), "CAROUSEL_SHOW_TYPE", status);
    }
}
