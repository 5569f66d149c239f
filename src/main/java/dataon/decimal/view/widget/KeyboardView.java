/*
 * Shows a one-time-password entry screen with an on-screen numeric keypad, picking its layout by
 * the build's template type, and hands a completed code to the host context through OtpCallback.
 * init inflates the layout, then bindViews wires the keypad and calls bindOtpScreen. For template
 * 6, init goes straight to bindOtpScreen, which fills images, texts, pin length and the resend
 * countdown from the login model's OTP screen settings. At six characters, getOtpText or
 * otpWatcher stores the code in SessionPrefs, and sendOtpMessage reads it back with the request id
 * to build the submission. startResendTimer, resetTimerView and the resend click share the timer
 * fields.
 */
package dataon.decimal.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.OTPScreen;
import dataon.decimal.Utility.Logger;
import dataon.decimal.jsfconnectorapp.connector_prod.R;
import dataon.decimal.view.activity.OneTimeOtpActivity;

import dalteza.AppConstants;
import dalteza.AppUtils2;
import dalteza.BuildConfig;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import dalteza.NotifyUtils;
import dalteza.OtpCallback;
import dalteza.SessionPrefs;
import dalteza.Utils;

public class KeyboardView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by setFlowType. The value "REGISTER" lets sendOtpMessage submit even when no login id
     * can be built.
     */
    public String flowType = "";
    public PinEntryEditText pinEntry;
    /**
     * Countdown length parsed from the OTP screen's RESEND_TIMER, kept so the resend link can
     * restart the same countdown.
     */
    public int resendSeconds;

    /**
     * Replaced by every startResendTimer call. resetTimerView cancels it, so a timer must have
     * been started before resetTimerView runs.
     */
    public CountDownTimer countDownTimer;
    public TextView timerText;
    public LinearLayout timerLayout;
    public TextView resendText;
    /**
     * Seconds converted to milliseconds by startResendTimer, e.g. 30 becomes 30000.
     */
    public long timerMillis;
    public Context context;

    // host context, receives the OTP submit and resend requests
    public OtpCallback callback;

    public KeyboardView(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException unless the hosting context implements OtpCallback.
        // All three constructors rely on this.
        callback = (OtpCallback) context;
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        callback = (OtpCallback) context;
        init();

    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        callback = (OtpCallback) context;
        init();
    }

    /**
     * Templates 3 and 6 each have their own layout, and any other template value falls back to the
     * default one.
     */
    private int getLayout() {
        switch (BuildConfig.templateType) {
            case 3:
                return R.layout.one_time_pwd_template_three;
            case 6:
                return R.layout.activity_saarthi_otp;
            default:
                return R.layout.one_time_pwd;
        }
    }

    /**
     * Stores the flow type that sendOtpMessage checks before submitting.
     */
    public void setFlowType(FragmentManager mGlobalContextFragmentManager, String flowType) {
        this.flowType = flowType;
    }

    /**
     * Adds the wiring that only some templates need. Template 3 gets a validate button, and
     * template 6 gets a back button plus content driven by the login model's OTP_SCREEN settings.
     */
    public final void bindOtpScreen() {
        if (BuildConfig.templateType == 3) {
            // The validate button is made visible here and its click runs getOtpText, so in
            // template 3 the code can also be submitted by hand.
            Button buttonValidateOtp = findView(dataon.decimal.R.id.bt_validate_otp);
            buttonValidateOtp.setVisibility(VISIBLE);
            buttonValidateOtp.setOnClickListener(this);
        }

        if (BuildConfig.templateType == 6) {
            findViewById(dataon.decimal.R.id.back)
                    .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((OneTimeOtpActivity) KeyboardView.this.getContext()).onBackPressed();
                                            }
                                        }
                    );

            // Everything below needs both the login model and its OTP screen config. Without them
            // the layout keeps its defaults, and in template 6 pinEntry is never assigned.
            if (null != CopManager.getLoginModel()) {
                OTPScreen otpScreen = CopManager.getLoginModel().getOTP_SCREEN();

                if (null != otpScreen) {
                    String bgImg = otpScreen.getBACKGROUND_IMAGE_URL();
                    if (!AppUtils2.isBlankValue(bgImg)) {
                        // A value containing "http" is loaded as a remote URL. Anything else is
                        // treated as an asset name and decoded to a bitmap first. thumbnail(0.01f)
                        // shows a 1%-size preview while the full image loads.
                        if (bgImg.contains("http")) {
                            Glide.with(context).load(bgImg).thumbnail(0.01f).into((ImageView) findViewById(R.id.bgImg));
                        } else {
                            Bitmap assetsBitmap = AppUtils2.loadAssetBitmap(bgImg, context);
                            Glide.with(context).load(assetsBitmap).thumbnail(0.01f).into((ImageView) findViewById(R.id.bgImg));
                        }
                    }

                    String logoUrl = otpScreen.getLOGO_URL();
                    if (!AppUtils2.isBlankValue(logoUrl)) {
                        if (logoUrl.contains("http")) {
                            Glide.with(context).load(logoUrl).thumbnail(0.01f).into((ImageView) findViewById(R.id.logo));
                        } else {
                            Bitmap assetsBitmap = AppUtils2.loadAssetBitmap(logoUrl, context);
                            Glide.with(context).load(assetsBitmap).thumbnail(0.01f).into((ImageView) findViewById(R.id.logo));
                        }
                    }

                    String heading = otpScreen.getHEADING();
                    if (!AppUtils2.isBlankValue(heading)) {
                        TextView txtHead = (TextView) findViewById(R.id.txtHead);
                        txtHead.setText(heading);

                        // A size such as "18" becomes 18f in scaled pixels. A non-numeric value is
                        // logged and the layout's size is kept.
                        String headFont = otpScreen.getHEADING_FONT_SIZE();
                        if (!AppUtils2.isBlankValue(headFont)) {
                            try {
                                txtHead.setTextSize(Float.parseFloat(headFont));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }

                    String subHead = otpScreen.getSUB_HEADING();
                    if (!AppUtils2.isBlankValue(subHead)) {
                        // The <MOB_NUMBER> placeholder is replaced with the stored mobile number,
                        // or with an empty string when none is stored.
                        subHead = subHead.replace("<MOB_NUMBER>", SessionPrefs.getString2(getContext(), SessionPrefs.getMobileNo(), ""));

                        TextView txtSubHead = (TextView) findViewById(dataon.decimal.R.id.subHead);
                        txtSubHead.setText(subHead);

                        String subheadFont = otpScreen.getSUB_HEADING_FONT_SIZE();
                        if (!AppUtils2.isBlankValue(subheadFont)) {
                            try {
                                txtSubHead.setTextSize(Float.parseFloat(subheadFont));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }

                    // Sets the field's maximum length from OTP_LENGTH and attaches otpWatcher,
                    // which does the auto-submit in this template. The watcher itself still acts
                    // only at six characters.
                    String otpLength = otpScreen.getOTP_LENGTH();
                    if (!AppUtils2.isBlankValue(otpLength)) {
                        pinEntry = (PinEntryEditText) findViewById(dataon.decimal.R.id.password_field);
                        try {
                            pinEntry.setMaxLength(Integer.parseInt(otpLength));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        pinEntry.addTextChangedListener(otpWatcher);
                    }

                    // The timer views are looked up here because template 6 skips bindViews.
                    // startResendTimer also clears pinEntry, so it relies on the pin-length block
                    // above having run.
                    String resendTimer = otpScreen.getRESEND_TIMER();
                    if (!AppUtils2.isBlankValue(resendTimer)) {
                        timerLayout = (LinearLayout) findViewById(dataon.decimal.R.id.timer_layout);
                        resendText = (TextView) findViewById(dataon.decimal.R.id.resend_text);
                        resendText.setOnClickListener(this);
                        timerText = (TextView) findView(dataon.decimal.R.id.timer_text);
                        try {
                            resendSeconds = Integer.parseInt(resendTimer);
                            startResendTimer(resendSeconds);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    // SHOW_TIMER "N" hides the countdown and shows the resend link straight away.
                    if ("N".equals(otpScreen.getSHOW_TIMER())) {
                        findViewById(dataon.decimal.R.id.timer_layout).setVisibility(GONE);
                        findViewById(dataon.decimal.R.id.resend_text).setVisibility(VISIBLE);
                    }
                    if (!AppUtils2.isBlankValue(otpScreen.getRESEND_OTP_BUTTON_CAPTION())) {
                        ((TextView) findViewById(dataon.decimal.R.id.resend_text)).setText(otpScreen.getRESEND_OTP_BUTTON_CAPTION());
                    }
					
					// Only a PHONE_LOCK_PATTERN of exactly "DEFAULT" switches the stored
					// pattern/finger flag on. Other values leave it as it was.
					String phoneLock = otpScreen.getPHONE_LOCK_PATTERN();
                    if (!AppUtils2.isBlankValue(phoneLock)){
						if(phoneLock.equals("DEFAULT")){
							SessionPrefs.instance.saveBoolean(getContext(),SessionPrefs.instance.getIsPatternFingerEnable(),true);
						}
					}
                }

            }
        }

    }

    /**
     * Switches from countdown to resend link. It needs timerLayout, timerText, resendText and
     * countDownTimer, all of which are set up by bindOtpScreen and startResendTimer.
     */
    public final void resetTimerView() {
        timerLayout.setVisibility(GONE);
        countDownTimer.cancel();
        timerText.setText("");
        resendText.setVisibility(VISIBLE);
    }

    /**
     * Clears any partial entry, swaps the resend link for the countdown and starts a timer that
     * ticks once a second. When the timer finishes, resetTimerView brings back the resend link.
     */
    public void startResendTimer(int seconds) {

        if (pinEntry.length() >= 1) {
            pinEntry.setText("");
        }

        timerLayout.setVisibility(VISIBLE);
        resendText.setVisibility(GONE);
        // The long literal keeps the multiplication in long arithmetic, e.g. 90 seconds gives
        // 90000 ms.
        timerMillis = seconds * 1000L;
        countDownTimer = new CountDownTimer(timerMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole remaining seconds go to Utils.formatDuration, e.g. 29500 ms left becomes
                // 29.
                timerText.setText(Utils.formatDuration(Integer.parseInt("" + (millisUntilFinished / 1000L))));
            }

            @Override
            public void onFinish() {
                resetTimerView();
            }
        }.start();
        countDownTimer.start();
    }

    /**
     * Builds the submission from SessionPrefs rather than from the field. The stored OTP and
     * request id must both be non-empty, and a login id is needed unless flowType is "REGISTER".
     * Fields are joined with "^^" after the tag "O", e.g. request id 42 and OTP 123456 give
     * "O^^42^^123456".
     */
    public void sendOtpMessage() {
        String otpValue = SessionPrefs.getString2(
                getContext(),
                SessionPrefs.instance.getOtp(), "");
        String requestId = SessionPrefs.getString2(
                getContext(),
                SessionPrefs.instance.getRequestId(), "");

        String loginId = SessionPrefs.buildLoginId(context);

        if (otpValue != null && otpValue.length() > 0 && requestId != null && requestId.length() > 0 && (flowType.equals("REGISTER") || (loginId != null && loginId.length() > 0))) {
            String response = "O" + "^^" + requestId + "^^" + otpValue;
            callback.submitOtp(loginId, response);
        }
    }

    public String getOtpText(View view) {

        // Submits only when the field holds exactly six characters. The text is saved first so
        // that sendOtpMessage can read it back. The current text is returned either way.
        if (pinEntry.length() == 6 && pinEntry.length() < 7 ) {
            SessionPrefs.instance.saveString(getContext(),
                    SessionPrefs.instance.getOtp(),
                    pinEntry.getText().toString());
            Logger.logDebug("otp", "otp entered");
            sendOtpMessage();
        }
        return pinEntry.getText().toString();
    }

    /**
     * Used by every template except 6. The mobile-number label exists only in the default layout,
     * hence the template check. Every digit key, clear, backspace and tvResend route to onClick
     * before bindOtpScreen adds template-specific wiring.
     */
    public final void bindViews() {
        if(BuildConfig.templateType != 6 && BuildConfig.templateType != 3){
            String mobileNo = SessionPrefs.getString2(getContext(), SessionPrefs.getMobileNo(), "");
            TextView tvOtpText = (TextView) findViewById(dataon.decimal.R.id.tvOtpText);
            tvOtpText.setText(mobileNo);
        }

        // pinEntry must be found before any key can be pressed, because onClick and getOtpText
        // both read it.
        pinEntry = (PinEntryEditText) findView(dataon.decimal.R.id.password_field);
        findView(dataon.decimal.R.id.t9_key_0).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_1).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_2).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_3).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_4).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_5).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_6).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_7).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_8).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_9).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_clear).setOnClickListener(this);
        findView(dataon.decimal.R.id.t9_key_backspace).setOnClickListener(this);
        findView(dataon.decimal.R.id.tvResend).setOnClickListener(this);
        bindOtpScreen();
    }

    public final void init() {
        // Inflates into this FrameLayout itself, so later findViewById calls search the inflated
        // layout.
        FrameLayout.inflate(getContext(), getLayout(), this);
        if (BuildConfig.templateType != 6) {
            bindViews();
        } else {
            bindOtpScreen();
        }
    }

    @Override
    public void onClick(View view) {
        // Digit keys are recognised by their "number_button" tag rather than by id. The key's own
        // label is appended, then getOtpText checks for a full code.
        if ("number_button".equals(view.getTag())) {
            pinEntry.append(((TextView) view).getText());
            getOtpText(view);
        } else {
            switch (view.getId()) {
                case dataon.decimal.R.id.t9_key_backspace:
                    // Removes the last character. An empty field is left as it is.
                    Editable editable = pinEntry.getText();
                    int charCount = editable.length();
                    if (charCount > 0) {
                        editable.delete(charCount - 1, charCount);
                    }
                    break;

                case dataon.decimal.R.id.t9_key_clear:
                    pinEntry.setText(null);
                    break;

                // tvResend only asks the host to resend. resend_text below also clears the entry
                // and restarts the countdown.
                case dataon.decimal.R.id.tvResend: {
                    String loginId = SessionPrefs.buildLoginId(context);
                    callback.resendOtp(loginId);
                    break;
                }

                case dataon.decimal.R.id.resend_text: {
                    String loginId = SessionPrefs.buildLoginId(context);
                    callback.resendOtp(loginId);
                    pinEntry.setText("");
                    // Reads the login model again. That model and its OTP screen exist whenever
                    // this link was wired, since bindOtpScreen sets the listener only inside those
                    // checks.
                    if (!"N".equals(CopManager.getLoginModel().getOTP_SCREEN().getSHOW_TIMER())) {
                        startResendTimer(resendSeconds);
                    }
                    break;
                }

                case dataon.decimal.R.id.bt_validate_otp:
                    getOtpText(view);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Generic wrapper that types the result by the assignment target, so callers need no cast.
     */
    public <T extends View> T findView(int id) {
        return super.findViewById(id);
    }

    /**
     * Only afterTextChanged acts, and only when the field reaches six characters.
     */
    public TextWatcher otpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pinEntry.length() == 6 && pinEntry.length() < 7) {
                // Online, it stores and submits the code, then stops the countdown. Offline, it
                // hides the keyboard and shows the no-internet snackbar, and when
                // BuildConfig.closeWhenOffline is set it calls Utils.closeAppDelayed with
                // AppConstants.MILLIS_PER_SECOND.
                if (AppUtils2.isNetworkAvailable(context)) {
                    SessionPrefs.instance.saveString(getContext(),
                            SessionPrefs.instance.getOtp(),
                            pinEntry.getText().toString());
                    Logger.logDebug("otp", "otp entered");
                    sendOtpMessage();
                    resetTimerView();
                } else {
                    // These calls assume the context is an Activity.
                    Utils.hideKeyboard((Activity) context);
                    NotifyUtils.showSnackbar((Activity) context, (((Activity) context).findViewById(android.R.id.content)), context.getString(R.string.msg_internet));
                    if (BuildConfig.closeWhenOffline) {
                        Utils.closeAppDelayed((Activity) context, AppConstants.MILLIS_PER_SECOND);
                    }
                }
            }
        }
    };
}
