/*
 * Drives a sign-up screen whose layout and bound fields depend on BuildConfig.layoutType: types 1,
 * 2 and 5 get a full form, and other types get a short form with phone, name and a terms checkbox.
 * onCreate picks the layout, binds only that form's views, then wires clicks. A click passes
 * through an OrCheckInternet step that tests connectivity, then a validate step that shows the
 * first failing field in a dialog, then APIV2.registerUser. Its trailing block opens
 * OneTimeOtpActivity, tagged REGISTER or LOGIN. The lateinit views of the form not chosen are
 * never assigned, so only code for the matching layout type may touch them.
 */
package dataon.decimal.view.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import dataon.decimal.Api.APIV2
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dalteza.AppUtils2
import dalteza.BaseFormActivity
import dalteza.BuildConfig
import dalteza.AppConstants
import dalteza.FingerprintLoginPresenter
import dalteza.FormActionListener
import dalteza.LoginView
import dalteza.MarshmallowLoginPresenter
import dalteza.NotifyUtils
import dalteza.SessionPrefs
import dalteza.Utils
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

/**
 * Registration screen: collects the user's details, validates them and requests an OTP.
 */
class SaarthiRegister : BaseFormActivity(), View.OnClickListener, LoginView {

    /**
     * Assigned in initViews according to API level; showMessage code 8 calls onHide on it.
     */
    lateinit var loginPresenter: FormActionListener
    /**
     * Fields from here to mMainLayoutLl, except mMainLayoutLl itself, are bound only for layout
     * types 1, 2 and 5. Reading them under another type throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btn_register: Button
    lateinit var et_username: EditText
    lateinit var et_mobile_number: EditText
    lateinit var et_alt_mobile_num: EditText
    lateinit var et_password: EditText
    lateinit var et_email_id: EditText
    lateinit var et_address: EditText
    lateinit var mAppVersionTv: TextView
    lateinit var decimalLogo: RelativeLayout
    lateinit var toolbar: Toolbar
    lateinit var mMainLayoutLl: LinearLayout

    /**
     * These short-form fields are bound only in the else branch of initViews, so only for layout
     * types other than 1, 2 and 5.
     */
    lateinit var mobile_number: EditText
    lateinit var user_name: EditText
    lateinit var terms_cond: CheckBox
    lateinit var register_btn: LinearLayout
    lateinit var terms_cond_layout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLayoutResId may call setTheme for type 2, so it must run before the layout is
        // inflated here.
        setContentView(getLayoutResId())
        // Views must be bound before setClickListeners attaches listeners to them.
        initViews()
        setClickListeners()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Full form. Connectivity is tested here and again in registerOrCheckInternet and
            // validateRegistration; when offline, this branch takes no action.
            dataon.decimal.R.id.btn_register -> {
                if (AppUtils2.isNetworkAvailable(this)) {
                    val registerName = et_username.text.toString()
                    val registerMobNum = et_mobile_number.text.toString()
                    val registerAltMobNum = et_alt_mobile_num.text.toString()
                    val registerPassword = et_password.text.toString()
                    val registerEmail = et_email_id.text.toString()
                    val registerAddress = et_address.text.toString()
                    registerOrCheckInternet(
                        registerName, registerMobNum, registerAltMobNum,
                        registerPassword, registerEmail, registerAddress
                    )

                }
            }
            // Short form: reads the phone, name and checkbox state, then hands them to
            // loginOrCheckInternet.
            dataon.decimal.R.id.register_btn -> {
                if (AppUtils2.isNetworkAvailable(this)) {
                    val registerMobNum = mobile_number.text.toString()
                    val registerName = user_name.text.toString()
                    val termsAccepted = terms_cond.isChecked
                    loginOrCheckInternet(registerMobNum, registerName, termsAccepted)
                } else {
                    Utils.hideKeyboard(this)
                    NotifyUtils.showSnackbar(
                        this, mMainLayoutLl, getString(R.string.msg_internet)
                    )
                    // When built to open as an SDK, the app closes after a delay of
                    // AppConstants.MILLIS_PER_SECOND.
                    if (BuildConfig.IS_OPEN_AS_SDK) {
                        Utils.closeAppDelayed(this, AppConstants.MILLIS_PER_SECOND)
                    }
                }
            }
            // Opens the terms page in a Custom Tab whose toolbar uses the accent colour and which
            // carries the default share menu item.
            dataon.decimal.R.id.terms_cond_layout -> {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(this, com.zentelin.decimaltimeanddatepicker.R.color.colorAccent))
                builder.addDefaultShareMenuItem()
                val tabsIntent = builder.build()
                val url = ""
                tabsIntent.launchUrl(this, Uri.parse(url))
            }
        }
    }

    override fun showMessage(v: Byte, message: String?) {
        // The error codes handled here are 1 and 4 (dialog anchored to the main layout), 8 (presenter
        // hidden) and 14 (plain dialog). Any other code is ignored.
        when (v.toInt()) {
            1 -> {
                // Error type 1 shows its message in a dialog anchored to the main layout
                NotifyUtils.showDialog(
                    this, message, {}, true, mMainLayoutLl
                )
            }
            // Same anchored dialog as code 1.
            4 -> {
                NotifyUtils.showDialog(
                    this, message, {}, true, mMainLayoutLl
                )
            }
            8 -> {
                loginPresenter.onHide()
            }
            14 -> {
                NotifyUtils.showDialog(this, message, {}, true)
            }
            else -> {
            }
        }
    }

    /**
     * Status callbacks from the presenter have no effect on this screen.
     */
    override fun showStatus(v: Byte, message: String?) {
    }

    /**
     * Maps layoutType to a layout. For example, 1, 2 and 5 use register_template1, 6 uses
     * activity_saarthi_register, and anything else falls back to login.
     */
    fun getLayoutResId(): Int {
        return when (BuildConfig.layoutType) {
            1 -> R.layout.register_template1
            2 -> {
                // Only type 2 switches theme, and it does so before setContentView so the inflated
                // views pick it up.
                setTheme(R.style.LoginActivity)
                R.layout.register_template1
            }
            5 -> R.layout.register_template1
            6 -> R.layout.activity_saarthi_register
            else -> R.layout.login
        }
    }

    fun initViews() {

        // Types 1, 2 and 5 bind the full form; every other type looks up the short-form ids in
        // whichever layout was set.
        when (BuildConfig.layoutType) {
            1, 2, 5 -> {
                toolbar = findViewById(dataon.decimal.R.id.my_toolbar)
                setSupportActionBar(toolbar)
                // setSupportActionBar has just installed the toolbar, so the action bar is
                // present; the up arrow is hidden.
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)

                et_username = findViewById(dataon.decimal.R.id.et_username)
                mMainLayoutLl = findViewById(dataon.decimal.R.id.mMainLayoutLl)
                et_mobile_number = findViewById(dataon.decimal.R.id.et_mobile_number)
                et_alt_mobile_num = findViewById(dataon.decimal.R.id.et_alt_mobile_num)
                et_password = findViewById(dataon.decimal.R.id.et_password)
                et_email_id = findViewById(dataon.decimal.R.id.et_email_id)
                et_address = findViewById(dataon.decimal.R.id.et_address)
                btn_register = findViewById(dataon.decimal.R.id.btn_register)
                mAppVersionTv = findViewById(dataon.decimal.R.id.txt_version)
                decimalLogo = findViewById(dataon.decimal.R.id.ll_decimalLogo)
                mAppVersionTv.text = Utils.formatVersion("CONNECTOR_PROD", "1.1")

                // Within this branch the type is 1, 2 or 5, so the outer test always passes. For
                // types 1 and 2, hideLogo picks VISIBLE or INVISIBLE, and INVISIBLE still reserves
                // the logo's space.
                if (BuildConfig.layoutType != 6){
                    if (BuildConfig.layoutType != 5) {
                        if (!BuildConfig.hideLogo)
                            decimalLogo.visibility = View.VISIBLE
                        else
                            decimalLogo.visibility = View.INVISIBLE
                    }
                }

                // Type 5 removes the logo and its space entirely.
                if (BuildConfig.layoutType == 5) {
                    decimalLogo.visibility = View.GONE
                }

                // Type 2 restyles the register button and the toolbar.
                if (BuildConfig.layoutType == 2) {
                    btn_register.setBackgroundResource(R.drawable.login_button)
                    btn_register.setTextColor(Color.WHITE)
                    toolbar.setBackgroundColor(Color.parseColor("#6E266E"))
                }

                // The main layout gets either the background image or the plain colour drawable,
                // depending on USE_BG_IMAGE.
                if (BuildConfig.USE_BG_IMAGE) {
                    mMainLayoutLl.background = ContextCompat.getDrawable(this, R.drawable.background)
                } else {
                    mMainLayoutLl.background = ContextCompat.getDrawable(this, R.drawable.background_color)
                }
            }

            else -> {
                mobile_number = findViewById(dataon.decimal.R.id.mobile_number)
                user_name = findViewById(dataon.decimal.R.id.user_name)
                terms_cond = findViewById(dataon.decimal.R.id.terms_cond)
                register_btn = findViewById(dataon.decimal.R.id.register_btn)
                mMainLayoutLl = findViewById(dataon.decimal.R.id.mMainLayoutLl)
                terms_cond_layout = findViewById(dataon.decimal.R.id.terms_cond_layout)
            }
        }

        // API 23 and above gets FingerprintLoginPresenter; older versions get
        // MarshmallowLoginPresenter, which takes this activity in a third role as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loginPresenter = FingerprintLoginPresenter(this, this)
        } else {
            loginPresenter = MarshmallowLoginPresenter(this, this, this)
        }
    }

    /**
     * Type 6 wires the short form and types 1, 2 and 5 wire the full form. Any other type gets no
     * listeners, so onClick never runs.
     */
    fun setClickListeners() {
        when (BuildConfig.layoutType) {
            6 -> {
                register_btn.setOnClickListener(this)
                terms_cond_layout.setOnClickListener(this)
            }
        }

        when (BuildConfig.layoutType) {
            1, 2, 5 -> {
                btn_register.setOnClickListener(this)
            }
        }
    }

    /**
     * Online input goes on to validation. Offline, a snackbar appears, and the app closes after a
     * delay if it was opened as an SDK.
     */
    fun registerOrCheckInternet(
        name: String, mobile: String, altMobileNo: String, pass: String,
        email: String, address: String) {
        if (AppUtils2.isNetworkAvailable(this)) {
            validateRegistration(name, mobile, altMobileNo, pass, email, address)
        } else {
            NotifyUtils.showSnackbar(
                this, mMainLayoutLl, getString(R.string.msg_internet)
            )
            if (BuildConfig.IS_OPEN_AS_SDK)
                Utils.closeAppDelayed(this, AppConstants.MILLIS_PER_SECOND)
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets one dialog. For
     * example, a blank name plus a bad email shows only the username error.
     */
    fun validateRegistration(
        registerName: String, registerMobNum: String, registerAltMobNum: String,
        registerPassword: String, registerEmail: String, registerAddress: String) {
        if (AppUtils2.isBlankValue(registerName)) {
            NotifyUtils.showDialog(this, getString(R.string.err_enterUserName), {}, true)
        } else if (AppUtils2.isBlankValue(registerMobNum)) {
            NotifyUtils.showDialog(this, getString(R.string.err_enterMobileNumber), {}, true)
        } else if (!AppUtils2.isValidMobileNumber(registerMobNum)) {
            NotifyUtils.showDialog(this, getString(R.string.err_MobileNumber), {}, true)
        } else if (!AppUtils2.isValidMobileNumber(registerAltMobNum) && !AppUtils2.isBlankValue(
                registerAltMobNum)) {
            NotifyUtils.showDialog(
                this, getString(R.string.err_AltMobileNumber), {}, true
            )
        } else if (AppUtils2.isBlankValue(registerPassword)) {
            NotifyUtils.showDialog(this, getString(R.string.err_enterPassword), {}, true)
        } else if (AppUtils2.isBlankValue(registerEmail)) {
            NotifyUtils.showDialog(this, getString(R.string.err_enterMailId), {}, true)
        } else if (!AppUtils2.isValidEmail(registerEmail)) {
            NotifyUtils.showDialog(this, getString(R.string.err_enterValidMailId), {}, true)
        } else if (AppUtils2.isBlankValue(registerAddress)) {
            NotifyUtils.showDialog(this, getString(R.string.err_address), {}, true)
        } else if (!AppUtils2.isNetworkAvailable(this)) {
            NotifyUtils.showDialog(this, getString(R.string.internet_msg), {}, true)
        } else {
            // The full form has no terms checkbox, so acceptance is sent as true.
            val isTermsCondAccepted = true
            // The trailing block builds the OTP screen intent; FROM set to REGISTER marks that it
            // came from the full form.
            APIV2.registerUser(registerMobNum, registerName, registerAltMobNum,
                registerAddress, registerPassword, registerEmail, isTermsCondAccepted, this) {
                val intent = Intent(this, OneTimeOtpActivity::class.java)
                intent.putExtra("FROM", "REGISTER")
                // The message shown on the OTP screen comes from SessionPrefs under the
                // responseMessage key, defaulting to the otp_successfull string. It is passed
                // under the extra key named by the otpSentSuccess resource.
                val responseMessage = SessionPrefs.getString2(this, SessionPrefs.instance.responseMessage, getString(R.string.otp_successfull))
                intent.putExtra(getString(R.string.otpSentSuccess), responseMessage)
                startActivity(intent)
                // Slides the OTP screen in from the right.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
            }
        }
    }

    /**
     * Same connectivity gate as registerOrCheckInternet, but it feeds the short-form validation.
     */
    fun loginOrCheckInternet(mobile: String, name: String, termsCheck: Boolean) {
        if (AppUtils2.isNetworkAvailable(this)) {
            validateLogin(mobile, name, termsCheck)
        } else {
            NotifyUtils.showSnackbar(
                this, mMainLayoutLl, getString(R.string.msg_internet)
            )
            if (BuildConfig.IS_OPEN_AS_SDK)
                Utils.closeAppDelayed(this, AppConstants.MILLIS_PER_SECOND)
        }
    }

    /**
     * Order is phone blank, phone length, name, terms, then network. Only the character count is
     * checked, so 98765 (5 characters) or an 11-character entry fails, while any 10-character
     * entry passes this step.
     */
    fun validateLogin(mobile: String, name: String, termsCheck: Boolean) {
        when {
            AppUtils2.isBlankValue(mobile) -> {
                NotifyUtils.showDialog(
                    this, getString(R.string.err_enterMobileNumber), {}, true
                )
            }
            mobile.length != 10 -> {
                NotifyUtils.showDialog(this, getString(R.string.err_MobileNumber), {}, true)
            }
            AppUtils2.isBlankValue(name) -> {
                NotifyUtils.showDialog(this, getString(R.string.err_enterUserName), {}, true)
            }
            !termsCheck -> {
                NotifyUtils.showDialog(this, getString(R.string.err_termsCond), {}, true)
            }
            !AppUtils2.isNetworkAvailable(this) -> {
                NotifyUtils.showDialog(this, getString(R.string.internet_msg), {}, true)
            }
            else -> {
                // Uses the same endpoint as the full form, with the alternate number, address,
                // password and email sent as empty strings.
                APIV2.registerUser(mobile, name, "", "", "",
                    "", termsCheck, this) {
                    val intent = Intent(this, OneTimeOtpActivity::class.java)
                    // FROM set to LOGIN marks that this flow came from the short form.
                    intent.putExtra("FROM", "LOGIN")
                    val responseMessage = SessionPrefs.getString2(this, SessionPrefs.instance.responseMessage, getString(R.string.otp_successfull))
                    intent.putExtra(getString(R.string.otpSentSuccess), responseMessage)
                    startActivity(intent)
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                }
            }
        }
    }

}
