/*
 * Runs the re-login screen shown to a returning user, building one of several layout templates
 * chosen by build settings and wiring each template's controls to an authentication presenter.
 * onCreate sets the theme and layout, finds and fills the views, then attaches click listeners;
 * after 800 ms it may start biometric or pattern login, and it also submits any pending token at
 * once. Password, OTP, Aadhaar, switch-account and screen-lock actions all go through the shared
 * authHandler. The handler reports back through handleStatusCode, onFallbackError and
 * requestDeviceCredential, which either show a message or open the dashboard.
 */
package dataon.decimal.view.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.pwc.model.PWCClient;

import dataon.decimal.Api.APIV2;
import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.Device_Info_Details;
import dataon.decimal.Model.Pojo.LoginModel;
import dataon.decimal.Model.Pojo.ReloginScreen;
import dataon.decimal.Utility.Logger;
import dataon.decimal.jsfconnectorapp.connector_prod.R;

import com.example.dataonsdkinterface.R.Strings;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import dalteza.BuildConfig;
import dalteza.AppUtils;
import dalteza.AppUtils2;
import dalteza.AppConstants;
import dalteza.BaseFormActivity;
import dalteza.BiometricReloginPresenter;
import androidx.core.content.ContextCompat;
import dalteza.CardActionListener;
import dalteza.FingerprintReloginPresenter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bumptech.glide.Glide;
import com.squareup.picasso.RequestCreator;
import com.bumptech.glide.RequestBuilder;
import dalteza.ActionTaskHandler2;
import dalteza.NotifyUtils;
import dalteza.UserDisplayNameResolver;
import dalteza.ReloginView;
import dalteza.SessionPrefs;
import dalteza.StatusBarTinter;
import dalteza.TextInputFilters;
import dalteza.Utils;

/**
 * Serves as both the ReloginView that the presenter calls back and the click listener for every
 * button on each template, so one onClick switch handles all of them.
 */
public class ReLoginActivity extends BaseFormActivity implements ReloginView, View.OnClickListener {
    // ── Fields ────────────────────────────────────────────────────────────────
    public static int CREDENTIAL_REQUEST_CODE = 241;

    /**
     * The password-template views below are only found when layoutType is not 3 or 6, so they stay
     * null in those templates.
     */
    public Button          reLoginButton;
    public TextView        reLoginOtpView;
    public TextView        usernameHeaderView;
    public EditText        passwordField;
    public TextView        notMeView;
    public TextView        versionView;
    public ImageView       showPasswordIcon;
    public TextView        forgotPasswordView;
    public TextView        usernameOtpView;
    public TextView        mobileNoOtpView;
    public Button          generateOtpButton;
    /**
     * Set in initViews to the biometric presenter on API 23 and up, or the fingerprint one below
     * it. Login, OTP, refresh and dismiss actions all run through it, so it must be set before any
     * click or delayed callback fires.
     */
    public CardActionListener authHandler;
    /**
     * An empty value means the server settings gave no OTP service; requestOtpForRelogin then
     * replaces it with the default process name.
     */
    public String          otpGenerateService = "";

    // ── Selection ActionMode callback (blocks copy/paste in password field) ───
    public ActionMode.Callback selectionActionCallback = new ActionMode.Callback() {
        // Returning false here stops the selection action mode from starting, so the password
        // field shows no cut, copy or paste menu.
        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu)  { return false; }
        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
        @Override public void    onDestroyActionMode(ActionMode mode) { }
    };

    // =========================================================================
    // Public API
    // =========================================================================
    @Override
    public void handleStatusCode(byte statusCode, String message) {
        // Status codes not listed here are ignored. Code 6 (the login and its details fetched)
        // opens the dashboard; code 8 re-runs the presenter's refresh instead of showing a message.
        switch (statusCode) {
            // Hides the progress shown by the actions that started the login, then opens the
            // dashboard.
            case 6:  AppUtils.hideProgress(); AppUtils2.openDashboard(this, false, true); break;
            case 1:
                // Shows the message with a single OK button and this activity as the listener, so
                // the button press comes back through onDialogAction.
                NotifyUtils.showSnackbarWithButtons(ReLoginActivity.this,
                        findViewById(dataon.decimal.R.id.rl_relogin), message,
                        ReLoginActivity.this,null,
                        new String[]{getString(Strings.ok)});
                break;
            case 4:
                // Shows the message in a dialog whose result callback does nothing.
                NotifyUtils.showDialogWithView(ReLoginActivity.this, message,
                        result -> null, true, findViewById(dataon.decimal.R.id.rl_relogin));
                break;
            // Repeats the presenter's refresh, the same step the screen-lock button takes, instead
            // of telling the user anything.
            case 8:  authHandler.onRefresh();               break;
            case 9:  case 10: case 15: case 16:
                NotifyUtils.showSnackbar(ReLoginActivity.this,
                        findViewById(dataon.decimal.R.id.rl_relogin), message);
                break;
            case 14: case 17:
                NotifyUtils.showSnackbar(ReLoginActivity.this,
                        findViewById(dataon.decimal.R.id.rl_relogin), message);
                break;
        }
    }

    @Override
    public void onFallbackError(byte errorCode, String errorMessage) {
        // Every fallback error is shown the same way; errorCode does not change the outcome.
        Logger.logDebug("case 1", "case 1");
        NotifyUtils.showSnackbar(ReLoginActivity.this,
                findViewById(dataon.decimal.R.id.rl_relogin), errorMessage);
    }

    @Override
    public void requestDeviceCredential(boolean isQuestionAnswerFlow) {
        // Only the question-and-answer flow asks for the device credential, and only on API 21 and
        // up, where the confirm-credential intent exists.
        if (isQuestionAnswerFlow && Build.VERSION.SDK_INT >= 21) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // KeyguardManager returns null from this call when the device has no secure lock
            // screen set, so that case needs its own branch.
            Intent intent      = km.createConfirmDeviceCredentialIntent("Authentication required", "password");
            if (intent != null) {
                // The result comes back in onActivityResult under CREDENTIAL_REQUEST_CODE.
                startActivityForResult(intent, CREDENTIAL_REQUEST_CODE);
            } else if (BuildConfig.OFFLINE_ACCESS_ENABLED && !AppUtils2.isNetworkAvailable(this)) {
                // With no lock screen to confirm, the dashboard opens only when offline access is
                // built in and there is no network. In every other case nothing happens and the
                // user stays here.
                AppUtils2.openDashboard(this, false, true);
            }
        }
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before inflation so it applies to the
        // inflated views. resolveLayoutId may replace it for template two.
        setTheme(R.style.MyMaterialTheme);
        super.onCreate(savedInstanceState);
        setContentView(resolveLayoutId());
        // Marks the user as logged out while this screen is showing.
        CopManager.INSTANCE.setLoggedIn(false);
        // initViews must run before setClickListeners, because the listeners are attached to views
        // that initViews finds.
        initViews();
        setClickListeners();

        // After 800 ms, auto-login is tried only when the client reports a live session and
        // offline login has not been disabled in preferences.
        new Handler().postDelayed(() -> {
            if (!PWCClient.getInstance(ReLoginActivity.this).isSessionExpired()) {
                SessionPrefs prefs = SessionPrefs.instance;
                if (!prefs.getBoolean2(ReLoginActivity.this, prefs.getIsOfflineLoginDisabled(), false))
                    tryAutoLogin();
            }
        }, 800);

        // Runs right away, without waiting for the delayed auto-login, so a passed-in token is
        // submitted first.
        loadPendingToken();
    }

    /**
     * Maps BuildConfig.layoutType to a layout. 1, 3, 5 and 6 have their own layouts; every other
     * value falls through to template two.
     */
    public final int resolveLayoutId() {
        if (BuildConfig.layoutType == 1) return R.layout.relogin_activity;
        if (BuildConfig.layoutType == 3) return R.layout.activity_relogin_temp_three;
        if (BuildConfig.layoutType == 5) return R.layout.relogin_template_five;
        if (BuildConfig.layoutType == 6) return R.layout.relogin_saarthi;
        // Only the fallback template changes the theme. This runs inside onCreate before
        // setContentView, so it takes effect for the inflated layout.
        setTheme(R.style.LoginActivity);
        return R.layout.activity_relogin_temp_two;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the locally stored login time rather than the client check in onCreate, so both must
     * say the session is live before this runs.
     */
    public final void tryAutoLogin() {
        if (!isSessionExpired2()) {
            SessionPrefs prefs = SessionPrefs.instance;
            // Starts the presenter's pattern or fingerprint flow only when the user has turned
            // that option on; otherwise the screen waits for input.
            if (prefs.getBoolean2(this, prefs.getIsPatternFingerEnable(), false))
                authHandler.onDismiss();
        }
    }

    // =========================================================================
    // Initialisation
    // =========================================================================

    public final void initViews() {
        ViewGroup rootLayout = findViewById(dataon.decimal.R.id.rl_relogin);
        // Only flavours 1 and 6 replace the root background, using an image or a plain colour
        // depending on USE_BG_IMAGE.
        if (rootLayout != null && (BuildConfig.APP_FLAVOR == 1 || BuildConfig.APP_FLAVOR == 6)) {
            if (BuildConfig.USE_BG_IMAGE)
                rootLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background));
            else
                rootLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_color));
        }

        versionView = findViewById(dataon.decimal.R.id.txt_version);
        notMeView   = findViewById(dataon.decimal.R.id.tv_not_me);
        versionView.setText(Utils.formatVersion("CONNECTOR_PROD", "1.1"));

        // The display name is resolved from the stored username together with the device IMEI. It
        // fills the "Not … ?" label and the headers below.
        String username = new UserDisplayNameResolver(this).resolve(
                SessionPrefs.getString2(this, SessionPrefs.instance.getUserName(), ""),
                Device_Info_Details.getImei(this));
        // The same login id is built again for every server request on this screen.
        String mobileNumber = SessionPrefs.buildLoginId(this);
        notMeView.setText("Not " + username + " ?");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            authHandler = new BiometricReloginPresenter(this, this);
        } else {
            authHandler = new FingerprintReloginPresenter(this, this);
        }

        // Applied to every template, before any template-specific view setup.
        Utils.setSecureFlag(this);

        // ── OTP template (layoutTemplate == 3) ────────────────────────────────
        if (BuildConfig.layoutType == 3) {
            // The OTP template has no password field. Only its generate button is wired here,
            // because setClickListeners skips layoutType 3.
            usernameOtpView   = findViewById(dataon.decimal.R.id.tv_username_otp);
            mobileNoOtpView   = findViewById(dataon.decimal.R.id.tv_mobile_no_otp);
            generateOtpButton = findViewById(dataon.decimal.R.id.bt_generate_otp);
            usernameOtpView.setText(username);
            mobileNoOtpView.setText(mobileNumber);
            generateOtpButton.setOnClickListener(this);

            // ── Saarthi template (layoutTemplate == 6) ────────────────────────
        } else if (BuildConfig.layoutType == 6) {
            // The screen-lock button is hidden once the locally stored session has timed out,
            // leaving only the OTP route.
            if (isSessionExpired2())
                findViewById(dataon.decimal.R.id.continueWithScreenLock).setVisibility(View.GONE);
            else
                findViewById(dataon.decimal.R.id.continueWithScreenLock).setVisibility(View.VISIBLE);
            findViewById(dataon.decimal.R.id.tv_switchAccount).setOnClickListener(this);
            // Resets the dashboard-task flag so the dashboard work runs again after this re-login.
            CopManager.setDashboardTaskExecuted(false);
            // The login model may be null, for example when no login response is held; then the
            // layout keeps its default texts and images.
            LoginModel loginModel = CopManager.getLoginModel();

            // Fill the screen from the server-provided relogin screen settings
            if (loginModel != null) {
                ReloginScreen relogin = loginModel.getRELOGIN_SCREEN();
                if (relogin != null) {
                    // A configured service name overrides the default generate-OTP process used
                    // later by requestOtpForRelogin.
                    String otpGenSvc = relogin.getOTPGENERATE_SERVICE();
                    if (!AppUtils2.isBlankValue(otpGenSvc))
                        otpGenerateService = otpGenSvc;

                    String bgUrl = relogin.getBACKGROUND_IMAGE_URL();
                    if (!AppUtils2.isBlankValue(bgUrl)) {
                        // Any value containing "http" is loaded as a remote URL. Anything else is
                        // treated as an asset name and decoded to a bitmap first. thumbnail(0.01f)
                        // shows a copy at 1% size while the full image loads.
                        if (bgUrl.contains("http")) {
                            RequestBuilder<Drawable> req = Glide.with(getBaseContext()).load(bgUrl);
                            req.thumbnail(0.01f);
                            req.into((ImageView) findViewById(R.id.bgImg));
                        } else {
                            Bitmap bmp = AppUtils2.loadAssetBitmap(bgUrl, getBaseContext());
                            RequestBuilder<Drawable> req = Glide.with(getBaseContext()).load(bmp);
                            req.thumbnail(0.01f);
                            req.into((ImageView) findViewById(R.id.bgImg));
                        }
                    }

                    String logoUrl = relogin.getLOGO_URL();
                    if (!AppUtils2.isBlankValue(logoUrl)) {
                        // Uses the same remote-or-asset rule as the background image.
                        if (logoUrl.contains("http")) {
                            RequestBuilder<Drawable> req = Glide.with(getBaseContext()).load(logoUrl);
                            req.thumbnail(0.01f);
                            req.into((ImageView) findViewById(R.id.logo));
                        } else {
                            Bitmap bmp = AppUtils2.loadAssetBitmap(logoUrl, getBaseContext());
                            RequestBuilder<Drawable> req = Glide.with(getBaseContext()).load(bmp);
                            req.thumbnail(0.01f);
                            req.into((ImageView) findViewById(R.id.logo));
                        }
                    }

                    String heading = relogin.getHEADING();
                    if (!AppUtils2.isBlankValue(heading)) {
                        TextView tv = findViewById(R.id.txtHead);
                        tv.setText(heading);
                        String headingSize = relogin.getHEADING_FONT_SIZE();
                        if (!AppUtils2.isBlankValue(headingSize)) {
                            // The size comes as text from the server. An unparseable value is
                            // logged, and the layout's own size stays in place.
                            try { tv.setTextSize(Float.parseFloat(headingSize)); }
                            catch (Exception e) { Logger.logException(e); }
                        }
                    }

                    String subHeading = relogin.getSUB_HEADING();
                    if (!AppUtils2.isBlankValue(subHeading)) {
                        TextView tv = findViewById(R.id.txtSubHead);
                        // Only the first <...> placeholder is evaluated. For "Hi <name>" the
                        // expression "name" is evaluated with an empty variable map, and every
                        // copy of "<name>" is replaced by the result.
                        if (subHeading.contains("<") && subHeading.contains(">")) {
                            String expr = subHeading.substring(subHeading.indexOf("<"), subHeading.indexOf(">") + 1);
                            subHeading  = subHeading.replace(expr,
                                    Utils.evaluateExpression(expr.replace("<", "").replace(">", ""), new HashMap<>(), this));
                        }
                        tv.setText(subHeading);
                        String subHeadingSize = relogin.getSUB_HEADING_FONT_SIZE();
                        if (!AppUtils2.isBlankValue(subHeadingSize)) {
                            try { tv.setTextSize(Float.parseFloat(subHeadingSize)); }
                            catch (Exception e) { Logger.logException(e); }
                        }
                    }

                    String notMeLabel = relogin.getUSER_CHANGE_LABEL();
                    if (!AppUtils2.isBlankValue(notMeLabel)) {
                        // Same placeholder rule as the sub-heading. The result overrides the "Not
                        // … ?" text set earlier.
                        if (notMeLabel.contains("<") && notMeLabel.contains(">")) {
                            String expr = notMeLabel.substring(notMeLabel.indexOf("<"), notMeLabel.indexOf(">") + 1);
                            notMeLabel  = notMeLabel.replace(expr,
                                    Utils.evaluateExpression(expr.replace("<", "").replace(">", ""), new HashMap<>(), this));
                        }
                        notMeView.setText(notMeLabel);
                    }
                }
                // The captions are set as hints, not as button text.
                if (relogin != null && !AppUtils2.isBlankValue(relogin.getOTP_RELOGIN_BUTON_CAPTION()))
                    ((Button) findViewById(dataon.decimal.R.id.continueWithOtp)).setHint(relogin.getOTP_RELOGIN_BUTON_CAPTION());
                if (relogin != null && !AppUtils2.isBlankValue(relogin.getSCREEN_LOCK_RELOGIN_BUTTON_CAPTION()))
                    ((Button) findViewById(dataon.decimal.R.id.continueWithScreenLock)).setHint(relogin.getSCREEN_LOCK_RELOGIN_BUTTON_CAPTION());
            }

            // ── Password templates (all other layouts) ────────────────────────
        } else {
            reLoginButton       = findViewById(dataon.decimal.R.id.btn_re_login);
            reLoginOtpView      = findViewById(dataon.decimal.R.id.tv_relogin_otp);
            usernameHeaderView  = findViewById(dataon.decimal.R.id.txt_username_header_relogin);
            showPasswordIcon    = findViewById(dataon.decimal.R.id.txt_reLogin_show_pwd);
            // The eye icon is visible only when the build turns the toggle on; its tag drives
            // togglePasswordVisibility.
            if (BuildConfig.showPasswordToggle) showPasswordIcon.setVisibility(View.VISIBLE);
            passwordField       = findViewById(dataon.decimal.R.id.et_reLogin_password);
            usernameHeaderView.setText("WELCOME BACK " + username.toUpperCase());

            // Passwords are filtered through the space filter and capped at 20 characters; longer
            // pasted or typed input is cut off.
            passwordField.setFilters(new InputFilter[]{TextInputFilters.INSTANCE.getSpaceFilter(), new InputFilter.LengthFilter(20)});
            // On API 26 and up, autofill is turned off for the app and the field is marked not
            // important for autofill, so saved passwords are neither offered nor stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(AutofillManager.class).disableAutofillServices();
                passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            passwordField.setCustomSelectionActionModeCallback(selectionActionCallback);

            // Each disabled login option also hides the divider. It is looked up with a null
            // check, because not every template has it, except in template 1, where it is hidden
            // directly.
            if (!BuildConfig.aadhaarLoginEnabled) {
                if (BuildConfig.layoutType == 1) findViewById(dataon.decimal.R.id.divider).setVisibility(View.GONE);
                findViewById(dataon.decimal.R.id.loginWithAadhar).setVisibility(View.GONE);
                if (findViewById(dataon.decimal.R.id.divider) != null)
                    findViewById(dataon.decimal.R.id.divider).setVisibility(View.GONE);
            }
            if (!BuildConfig.otpLoginEnabled) {
                reLoginOtpView.setVisibility(View.GONE);
                if (findViewById(dataon.decimal.R.id.divider) != null)
                    findViewById(dataon.decimal.R.id.divider).setVisibility(View.GONE);
                if (BuildConfig.layoutType == 1) findViewById(dataon.decimal.R.id.divider).setVisibility(View.GONE);
            }
            if (!BuildConfig.noPasswordOptionEnabled) findViewById(dataon.decimal.R.id.doesntHavePassword).setVisibility(View.GONE);
            // In template 2 this view is a plain click that disables password entry for good.
            // Elsewhere it is a CheckBox whose state switches password entry off and on.
            if (BuildConfig.layoutType == 2)
                findViewById(dataon.decimal.R.id.doesntHavePassword).setOnClickListener(this);
            else
                ((CheckBox) findViewById(dataon.decimal.R.id.doesntHavePassword))
                        .setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            if (isChecked) {
                                reLoginButton.setVisibility(View.GONE);
                                passwordField.setEnabled(false);
                                showPasswordIcon.setEnabled(false);
                            } else {
                                reLoginButton.setVisibility(View.VISIBLE);
                                passwordField.setEnabled(true);
                                showPasswordIcon.setEnabled(true);
                            }
                        });

            // When template 2 offers neither Aadhaar nor OTP, the label and the "or" separator are
            // hidden as well, leaving only the password route.
            if (!BuildConfig.aadhaarLoginEnabled && !BuildConfig.otpLoginEnabled && BuildConfig.layoutType == 2) {
                findViewById(dataon.decimal.R.id.textView2).setVisibility(View.GONE);
                findViewById(dataon.decimal.R.id.loginWithAadhar).setVisibility(View.GONE);
                findViewById(dataon.decimal.R.id.tv_relogin_otp).setVisibility(View.GONE);
                if (findViewById(dataon.decimal.R.id.divider) != null)
                    findViewById(dataon.decimal.R.id.divider).setVisibility(View.GONE);
            }

            if (BuildConfig.layoutType == 2) {
                // On failure the launcher icon stays in place and onError does nothing.
                RequestCreator imgRequest = Picasso.get().load("https://assets.example/image/bg_image.png");
                imgRequest.placeholder(R.mipmap.ic_launcher);
                imgRequest.error(R.mipmap.ic_launcher);
                imgRequest.into((ImageView) findViewById(dataon.decimal.R.id.imageView), new Callback() {
                    @Override
                    public void onSuccess() {
                        // Once the image has loaded, the status bar is tinted from it. Both the
                        // view and the activity are passed as weak references, so the tinter does
                        // not keep them alive.
                        new StatusBarTinter().tintStatusBar(
                                new WeakReference<>(ReLoginActivity.this.findViewById(dataon.decimal.R.id.imageView)),
                                new WeakReference<>(ReLoginActivity.this));
                    }

                    @Override
                    public void onError(Exception e) { }
                });
            }

            if (BuildConfig.layoutType == 1) {
                forgotPasswordView = findViewById(dataon.decimal.R.id.forgot_password);
                // The forgot-password link exists only in template 1 and is shown only when the
                // build turns it on.
                if (BuildConfig.forgotPasswordEnabled) { forgotPasswordView.setVisibility(View.VISIBLE); forgotPasswordView.setOnClickListener(this); }
                else   { forgotPasswordView.setVisibility(View.GONE); }
            }

            // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift.
            if (BuildConfig.hideLogo && findViewById(dataon.decimal.R.id.ll_decimalLogo) != null)
                findViewById(dataon.decimal.R.id.ll_decimalLogo).setVisibility(View.INVISIBLE);
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    public final boolean isSessionExpired2() {
        // The stored login time must use the dd/MM/yyyy HH:mm:ss pattern below. A missing or
        // differently formatted value makes parsing throw, and the session counts as expired.
        String loginDateTime  = SessionPrefs.getString2(this, SessionPrefs.instance.getTodayDateTime(), "");
        String timeoutSetting = PWCClient.getInstance(this).getPropertyValue("USER_SESSION_TIMEOUT");
        SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            Date loginDate = sdf.parse(loginDateTime);
            Date nowDate   = new Date();
            int          timeoutInMin = Integer.parseInt(
                    AppUtils2.isNullOrEmptyValue(timeoutSetting) ? AppConstants.SESSION_TIMEOUT : timeoutSetting);
            Date expiryDate = Utils.addMinutes(loginDate, timeoutInMin);
            // Valid only strictly before expiry. If Utils.addMinutes gives 10:30:00 for a 10:00:00
            // login with 30 minutes, 10:29:59 returns false, while 10:30:00 compares equal and
            // returns true.
            if (expiryDate != null && nowDate.compareTo(expiryDate) < 0)
                return false;
            // fall through to true
        } catch (Exception e) {
            // Any failure, whether parsing, number format or a null result, falls through to the
            // expired answer.
            Logger.logException(e);
        }
        return true;
    }

    public final void loadPendingToken() {
        // A token left in the shared bundle is submitted as the password, as if the user had typed
        // it.
        if (Utils.getBundle() != null && Utils.getBundle().getString("token") != null) {
            String pendingToken = Utils.getBundle().getString("token");
            if (passwordField != null) passwordField.setText(pendingToken);
            // The token is removed before the login attempt, so a later onCreate cannot submit it
            // again.
            Utils.getBundle().remove("token");
            attemptLogin(pendingToken);
        }
    }

    public final void setClickListeners() {
        // Runs after initViews. The "not me" label is wired in every template; template 3's
        // generate button was already wired in initViews.
        notMeView.setOnClickListener(this);
        if (BuildConfig.layoutType == 6) {
            findViewById(dataon.decimal.R.id.continueWithOtp).setOnClickListener(this);
            findViewById(dataon.decimal.R.id.continueWithScreenLock).setOnClickListener(this);
        } else if (BuildConfig.layoutType != 3) {
            // These password-template views were found in initViews for every layout other than 3
            // and 6.
            showPasswordIcon.setOnClickListener(this);
            reLoginButton.setOnClickListener(this);
            reLoginOtpView.setOnClickListener(this);
            findViewById(dataon.decimal.R.id.loginWithAadhar).setOnClickListener(this);
        }
    }

    @Override
    public void onDialogAction(String source, int action) {
        // Action 13 from a dialog retries the presenter's refresh; every other action is ignored.
        if (action == 13) authHandler.onRefresh();
    }

    public final void requestOtpForRelogin(View anchorView) {
        // Differs from generateOtp only in the process name: it uses otpGenerateService, so a
        // server-configured service wins over the default.
        String loginId       = SessionPrefs.buildLoginId(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("preloginid", loginId);

        // The default is written back into the field, so later calls skip this check.
        if (otpGenerateService.equals(""))
            otpGenerateService = AppConstants.PROCESS_GENERATE_OTP;

        // Only the first request map from Utils.buildOtpRequest is used, tagged with SOURCE
        // RE_LOGIN so the server can tell where the request came from.
        HashMap<String, String> otpRequest = (HashMap<String, String>) Utils.buildOtpRequest(this).get(0);
        otpRequest.put("SOURCE", "RE_LOGIN");
        ArrayList<HashMap<String, String>> otpList = new ArrayList<>();
        otpList.add(otpRequest);

        authHandler.showDialog(otpGenerateService, otpList, anchorView, params,
                () -> {
                    Intent intent = new Intent(ReLoginActivity.this, OneTimeOtpActivity.class);
                    intent.putExtra("FROM", "RE_LOGIN");
                    intent.putExtra(getString(R.string.otpSentSuccess), getString(R.string.otp_successfull));
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return null;
                });
    }

    // =========================================================================
    // OnClickListener
    // =========================================================================

    /**
     * Toggles password visibility between plain text and obscured mode.
     */
    public final void togglePasswordVisibility() {
        // Does nothing while the field is missing or empty.
        if (passwordField == null || passwordField.getText().length() <= 0) return;
        // The tag holds the current state: "hide" means the text is masked, so the tap shows it.
        // Any other tag masks it again.
        if (showPasswordIcon.getTag().equals("hide")) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_eyes));
            showPasswordIcon.setTag("show");
        } else {
            showPasswordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_eye_invisibe));
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordIcon.setTag("hide");
        }
        // Puts the cursor back at the end after the transformation method is changed.
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    public void onClick(View view) {
        // A switch on view IDs needs the R.id values to be compile-time constants.
        switch (view.getId()) {
            case dataon.decimal.R.id.loginWithAadhar:
                // Aadhaar login needs the network. The progress shown here is hidden by
                // handleStatusCode when code 6 arrives.
                if (AppUtils2.isNetworkAvailable(this)) {
                    String loginId1 = SessionPrefs.buildLoginId(this);
                    AppUtils.showProgress(getString(R.string.getting_data), this);
                    authHandler.onSelect(loginId1);
                } else {
                    NotifyUtils.showSnackbar(this, findViewById(dataon.decimal.R.id.rl_relogin),
                            getString(R.string.msg_internet));
                }
                break;

            case dataon.decimal.R.id.txt_reLogin_show_pwd:
                togglePasswordVisibility();
                break;

            case dataon.decimal.R.id.btn_re_login:
                // Goes through attemptLogin for the network check, then through submitPassword for
                // the empty check.
                attemptLogin(passwordField.getText().toString());
                break;

            case dataon.decimal.R.id.tv_switchAccount:
                // Switching account and "not me" both run the same login check behind a progress
                // indicator.
                if (AppUtils2.isNetworkAvailable(this)) {
                    AppUtils.showProgress("Please wait", this);
                    new ActionTaskHandler2().checkLogin(this, this);
                    break;
                } else {
                    NotifyUtils.showSnackbar(this, findViewById(dataon.decimal.R.id.rl_relogin),
                            getString(R.string.msg_internet));
                    break;
                }

            case dataon.decimal.R.id.doesntHavePassword:
                // Reached only in template 2, where this view is a plain click. The change is
                // one-way: nothing here re-enables the field.
                reLoginButton.setVisibility(View.GONE);
                passwordField.setEnabled(false);
                showPasswordIcon.setEnabled(false);
                break;

            case dataon.decimal.R.id.tv_not_me:
                if (AppUtils2.isNetworkAvailable(this)) {
                    AppUtils.showProgress("Please wait", this);
                    new ActionTaskHandler2().checkLogin(this, this);
                } else {
                    NotifyUtils.showSnackbar(this, findViewById(dataon.decimal.R.id.rl_relogin),
                            getString(R.string.msg_internet));
                }
                break;

            case dataon.decimal.R.id.bt_generate_otp:
                // Unlike tv_relogin_otp, the template 3 button skips the network check before
                // asking for an OTP.
                generateOtp(view);
                break;

            case dataon.decimal.R.id.tv_relogin_otp:
                if (AppUtils2.isNetworkAvailable(this)) {
                    generateOtp(view);
                } else {
                    NotifyUtils.showSnackbar(this, findViewById(dataon.decimal.R.id.rl_relogin),
                            getString(R.string.msg_internet));
                }
                break;

            case dataon.decimal.R.id.continueWithOtp:
                requestOtpForRelogin(view);
                break;

            case dataon.decimal.R.id.continueWithScreenLock:
                // Hands off to the presenter's refresh, which may lead to requestDeviceCredential.
                authHandler.onRefresh();
                break;

            case dataon.decimal.R.id.forgot_password:
                String loginId = SessionPrefs.buildLoginId(this);
                // An empty login id means no stored user to reset, so a dialog is shown instead of
                // calling the server.
                if (loginId.equals("")) {
                    NotifyUtils.showDialog(this, "Please enter username",
                            forgetClicked -> null, true);
                } else {
                    APIV2.forgotPassword(loginId, this);
                }
                break;
        }
    }

    /**
     * Requests an OTP through the default generate-OTP process and opens
     * OneTimeOtpActivity once it has been sent.
     *
     * @param anchorView view passed along with the OTP request
     */
    public final void generateOtp(View anchorView) {
        String loginId = SessionPrefs.buildLoginId(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("preloginid", loginId);

        HashMap<String, String> otpReq = (HashMap<String, String>) Utils.buildOtpRequest(this).get(0);
        otpReq.put("SOURCE", "RE_LOGIN");
        ArrayList<HashMap<String, String>> otpRequests = new ArrayList<>();
        otpRequests.add(otpReq);

        // Always uses the default generate-OTP process; the configured service is used only by
        // requestOtpForRelogin.
        authHandler.showDialog(AppConstants.PROCESS_GENERATE_OTP, otpRequests, anchorView, params,
                () -> {
                    Intent intent = new Intent(ReLoginActivity.this, OneTimeOtpActivity.class);
                    intent.putExtra("FROM", "RE_LOGIN");
                    intent.putExtra(getString(R.string.otpSentSuccess), getString(R.string.otp_successfull));
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    return null;
                });
    }

    /**
     * Submits the entered password for re-login, or asks for one when it is empty.
     *
     * @param password password entered by the user
     */
    public final void submitPassword(String password) {
        // A blank password stops here with a dialog and never reaches the presenter.
        if (AppUtils2.isBlankValue(password)) {
            NotifyUtils.showDialog(ReLoginActivity.this, getString(R.string.err_enterPassword),
                    result -> null, true);
            return;
        }
        String loginId = SessionPrefs.buildLoginId(this);
        // The "P" argument marks this as a password login to the presenter.
        authHandler.onEvent(loginId, password, "P");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed device credential opens the dashboard; a cancelled or failed
        // confirmation leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == CREDENTIAL_REQUEST_CODE)
            AppUtils2.openDashboard(this, false, true);
    }

    public final void attemptLogin(String password) {
        // Both typed passwords and passed-in tokens come through this check before anything is
        // sent.
        if (AppUtils2.isNetworkAvailable(this)) {
            submitPassword(password);
        } else {
            NotifyUtils.showSnackbar(this, findViewById(dataon.decimal.R.id.rl_relogin),
                    getString(R.string.msg_internet));
            // When the build says to close while offline, the app shuts down after a delay of
            // AppConstants.MILLIS_PER_SECOND, once the snackbar has been shown.
            if (BuildConfig.closeWhenOffline)
                Utils.closeAppDelayed(this, AppConstants.MILLIS_PER_SECOND);
        }
    }
}
