/*
 * Runs the screen where the user types a one-time password on a keypad widget and sends it to a
 * login presenter. The user then moves on to the dashboard or to LoginActivity. The OtpCallback
 * methods submitOtp and resendOtp send requests through otpVerifier. The presenter's results come
 * back through showMessage and showStatus, and some of them end in goToNextScreen. onCreate must
 * run first, because it sets mainLayout, fromScreen, otpScreen and otpVerifier, which every later
 * callback uses.
 */
package dataon.decimal.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.OTPScreen;
import dataon.decimal.jsfconnectorapp.connector_prod.R;
import dataon.decimal.view.widget.KeyboardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import dalteza.AppConstants;
import dalteza.AppUtils;
import dalteza.AppUtils2;
import dalteza.BaseFormActivity;
import dalteza.BuildConfig;
import androidx.core.content.ContextCompat;
import dalteza.DialogClickListener;
import dalteza.EnableState;
import dalteza.FingerprintLoginPresenter;
import dalteza.FormActionListener;
import dalteza.LoginView;
import dalteza.MarshmallowLoginPresenter;
import dalteza.NotifyUtils;
import dalteza.OtpCallback;
import dalteza.SessionPrefs;
import dalteza.Utils;

public class OneTimeOtpActivity extends BaseFormActivity implements OtpCallback,DialogClickListener,LoginView {

	public KeyboardView keyboardView;
	public LinearLayout mainLayout;
	/**
	 * Only a RESULT_OK carrying exactly this code (241) leads on to the dashboard; any other
	 * result is ignored.
	 */
	public int requestCode =241;
	public FormActionListener otpVerifier;
	public String fromScreen;
	/**
	 * Set only for flavor 6 and null otherwise; resendOtp treats null as "show the snackbar".
	 */
	public OTPScreen otpScreen;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == this.requestCode) {
			goToNextScreen(false);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_time_otp_screen_activity);

		mainLayout = (LinearLayout) findViewById(dataon.decimal.R.id.ll_mainLayout);
		// Only flavors 1, 2, 5 and 6 replace the background; the other flavors keep whatever the
		// layout gives.
		if (BuildConfig.APP_FLAVOR == 1 || BuildConfig.APP_FLAVOR == 2||BuildConfig.APP_FLAVOR==5||BuildConfig.APP_FLAVOR==6) {
			if (BuildConfig.SHOW_BACKGROUND_IMAGE) {
				mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background));
			} else {
				mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_color));

			}
		}

		Utils.setSecureFlag(this);
		Intent intent = getIntent();
		fromScreen = intent.getStringExtra("FROM");

		keyboardView = (KeyboardView) findViewById(dataon.decimal.R.id.keyBoardView);
		// fromScreen is null when the launching intent has no "FROM" extra.
		keyboardView.setFlowType(getSupportFragmentManager(), fromScreen);
		if(BuildConfig.APP_FLAVOR == 6) {
			otpScreen = CopManager.getLoginModel().getOTP_SCREEN();
			// The snackbar is hidden only when the flag is exactly "N", so a null flag still shows
			// it after 800 ms. Its text is read from an intent extra whose key is a string
			// resource.
			if (!"N".equals(otpScreen.getSHOW_OTP_SENT_DIALOG())) {
				new Handler().postDelayed(() -> NotifyUtils.showSnackbar(this, mainLayout,intent.getStringExtra(getString(R.string.otpSentSuccess))), 800);
			}
		}
		// API 23 and newer get FingerprintLoginPresenter, and older releases get
		// MarshmallowLoginPresenter; both receive this activity as their callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			otpVerifier = new FingerprintLoginPresenter(this,this);
		} else {
			otpVerifier = new MarshmallowLoginPresenter(this,this,this);
		}
	}

	@Override
	public void resendOtp(String preLoginId) {
		HashMap<String, String> prelogin = new HashMap<>();
		prelogin.put("preloginid", preLoginId);
		// Only the first map from buildOtpRequest is sent, tagged SOURCE=RESEND. The prelogin id
		// travels in its own map.
		HashMap<String, String> otpParam = Utils.buildOtpRequest(this).get(0);
		otpParam.put("SOURCE", "RESEND");
		ArrayList<HashMap<String, String>> parameters = new ArrayList<>();
		parameters.add(otpParam);
		otpVerifier.showPopup(AppConstants.PROCESS_GENERATE_OTP, parameters, mainLayout, prelogin, new Function0<Unit>() {
			@Override
			public Unit invoke() {
				if(otpScreen == null || !"N".equals(otpScreen.getSHOW_OTP_SENT_DIALOG())) {
					NotifyUtils.showSnackbar(OneTimeOtpActivity.this, mainLayout, getString(R.string.otp_successfull));
				}
				return Unit.INSTANCE;
			}
		});
	}

	@Override
	public void submitOtp(String username, String otp) {
		if (AppUtils2.isNetworkAvailable(this)) {
			// With no presenter nothing happens, not even the progress indicator.
			if (otpVerifier != null) {
				AppUtils.showProgress("Please wait while verifying OTP", this);
				otpVerifier.onSubmit(username, otp, "O");
			}

		} else {
			NotifyUtils.showSnackbar(this, mainLayout, getString(R.string.msg_internet));
		}


	}

	/**
	 * The dashboard is opened before the flag is saved; every call in this class passes false, so
	 * the login-with-OTP flag ends up false.
	 */
	public final void goToNextScreen(boolean status){
		AppUtils2.openDashboard(this, false,false);
		SessionPrefs.instance.saveBoolean(this,SessionPrefs.instance.getLoginWithOtp(),status);
	}

	@Override
	public void showMessage(byte alertType, String errorMessage) {
		// alert codes reported by the login presenter
		switch (alertType) {
			// Code 21 goes on directly if pattern or fingerprint is already enabled. Otherwise it
			// asks the user, and the answer arrives in onDialogClick.
			case 21:
				if(SessionPrefs.instance.getBoolean2(this, SessionPrefs.instance.getIsPatternFingerEnable(), false)) {
					goToNextScreen(false);
				} else {
					AppUtils.showConfirmDialog(this, getString(R.string.enablePhonePassword), this, EnableState.ENABLED,"FINGER_PRINT_DIALOG", "Yes", "No");
				}
				break;
			case 1:
				NotifyUtils.showSnackbarWithButtons(this,mainLayout,errorMessage,this,null,new String[]{getString(com.example.dataonsdkinterface.R.Strings.ok)});
				break;
			case 4:
				NotifyUtils.showDialog(this, errorMessage, s -> null, true);
				break;
			// Code 8 only hides the presenter's view, codes 11 and 22 continue, and unlisted codes
			// are ignored.
			case 8:
				otpVerifier.onHide();
                break;
            case 11:
            case 22:
                goToNextScreen(false);
                break;
        }
	}

	@Override
	public void showStatus(byte alertType, String screen) {
		// The date is stored as year-month-day in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String saveDate = format.format(new Date().getTime());
		SessionPrefs.instance.saveString(this,SessionPrefs.instance.getSaveDate(),saveDate);
		SessionPrefs.instance.saveBoolean(this,SessionPrefs.instance.isLoggedIn(),true);
		if (BuildConfig.APP_FLAVOR == 6) {
			// Flavor 6 and the final else branch behave the same; OPEN_LOGIN_AFTER_OTP is only
			// checked for the other flavors.
			if(SessionPrefs.instance.getBoolean2(this,SessionPrefs.instance.getLoginWithOtp(),false)){
				otpVerifier.onShow();
			}else{
				goToNextScreen(false);
			}
 		} else if(BuildConfig.OPEN_LOGIN_AFTER_OTP){
			Intent browser=new Intent(this,LoginActivity.class);
			browser.putExtra("FROM","ONE_TIME_OTP");
			startActivity(browser);
		} else {
			if(SessionPrefs.instance.getBoolean2(this,SessionPrefs.instance.getLoginWithOtp(),false)){
				otpVerifier.onShow();
			}else{
				goToNextScreen(false);
			}
		}
	}

	@Override
	public void onDialogClick(EnableState state) {
		// Both answers continue to the dashboard and differ only in the stored pattern/finger
		// flag; any other state does nothing.
		switch (state) {
			case ENABLED:
				SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.getIsPatternFingerEnable(),true);
				goToNextScreen(false);
				break;
			case NONE:
				SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.getIsPatternFingerEnable(),false);
				goToNextScreen(false);
				break;
		}
	}
}
