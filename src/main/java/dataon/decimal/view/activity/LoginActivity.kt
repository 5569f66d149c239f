package dataon.decimal.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalteza.AppConstants
import dalteza.AppUtils
import dalteza.AppUtils2
import dalteza.BaseFormActivity
import dalteza.CountryCodeAdapter
import dalteza.DialogClickListener
import dalteza.EnableState
import dalteza.FingerprintLoginPresenter
import dalteza.FormActionListener
import dalteza.LoginView
import dalteza.MarshmallowLoginPresenter
import dalteza.NotifyUtils
import dalteza.SessionPrefs
import dalteza.UserDisplayNameResolver
import dalteza.Utils
import dataon.decimal.Model.Pojo.CountryModel
import dataon.decimal.Model.Pojo.Device_Info_Details
import dataon.decimal.jsfconnectorapp.connector_prod.R

/**
 * The login screen: user id and password (authType "P"), a one-time password sent to a mobile
 * number (SPTBGENERATEOTP, then OneTimeOtpActivity), country codes (SPGETCOUNTRYMST), Aadhaar
 * login (SPMBGETAADHAARDETAILS) and self-registration (SaarthiRegister). The presenter makes the
 * calls and reports back through LoginView.
 */
class LoginActivity : BaseFormActivity(), View.OnClickListener, LoginView, DialogClickListener {

    lateinit var loginPresenter: FormActionListener
    lateinit var mMainLayoutLl: LinearLayout
    lateinit var et_username: EditText
    lateinit var et_password: EditText
    lateinit var et_mobile_no_otp: EditText
    lateinit var et_mobile_no_otp_country_code: TextView
    lateinit var showCountryCode: RecyclerView
    @JvmField var maxMobileLength = 10
    @JvmField var defaultRegex = ""
    var loginId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        Utils.setSecureFlag(this)
        mMainLayoutLl = findViewById(dataon.decimal.R.id.mMainLayoutLl)
        et_username = findViewById(dataon.decimal.R.id.et_username)
        et_password = findViewById(dataon.decimal.R.id.et_password)
        et_mobile_no_otp = findViewById(dataon.decimal.R.id.et_mobile_no_otp)
        et_mobile_no_otp_country_code = findViewById(dataon.decimal.R.id.et_mobile_no_otp_country_code)
        showCountryCode = findViewById(dataon.decimal.R.id.showCountryCode)
        showCountryCode.layoutManager = LinearLayoutManager(this)
        for (id in intArrayOf(dataon.decimal.R.id.btn_login, dataon.decimal.R.id.btn_login_otp,
                dataon.decimal.R.id.btn_login_aadhaar, dataon.decimal.R.id.tv_register,
                dataon.decimal.R.id.et_mobile_no_otp_country_code)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // As on the other login screens: fingerprint and screen lock from API 23 (M).
        loginPresenter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintLoginPresenter(this, this)
        } else {
            MarshmallowLoginPresenter(this, this, this)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            dataon.decimal.R.id.btn_login -> {
                val id = et_username.text.toString().trim()
                if (AppUtils2.isBlankValue(id)) {
                    NotifyUtils.showDialog(this, getString(R.string.err_enterUserName), {}, true)
                } else if (AppUtils2.isBlankValue(et_password.text.toString())) {
                    NotifyUtils.showDialog(this, getString(R.string.err_enterPassword), {}, true)
                } else {
                    loginId = id
                    loginPresenter.onSubmit(id, et_password.text.toString(), "P")
                }
            }
            dataon.decimal.R.id.btn_login_otp -> {
                val mobile = et_mobile_no_otp.text.toString().trim()
                if (AppUtils2.isBlankValue(mobile)) {
                    NotifyUtils.showDialog(this, getString(R.string.err_enterMobileNumber), {}, true)
                } else if (mobile.length > maxMobileLength || (defaultRegex.isNotEmpty() && !Regex(defaultRegex).matches(mobile))) {
                    NotifyUtils.showDialog(this, getString(R.string.err_MobileNumber), {}, true)
                } else {
                    requestOtp(mobile)
                }
            }
            dataon.decimal.R.id.btn_login_aadhaar -> {
                val id = et_username.text.toString().trim()
                if (AppUtils2.isBlankValue(id)) {
                    NotifyUtils.showDialog(this, getString(R.string.err_enterUserName), {}, true)
                } else {
                    AppUtils.showProgress(getString(R.string.getting_data), this)
                    loginPresenter.onMessage(id)
                }
            }
            dataon.decimal.R.id.tv_register -> startActivity(Intent(this, SaarthiRegister::class.java))
            dataon.decimal.R.id.et_mobile_no_otp_country_code -> loadCountryCodes(view)
        }
    }

    /**
     * The OTP screen reads the login id back (SessionPrefs.buildLoginId), so it is stored before
     * the OTP is asked for.
     */
    private fun requestOtp(mobile: String) {
        loginId = mobile
        saveLoginId(mobile)
        loginPresenter.showPopup(AppConstants.PROCESS_GENERATE_OTP, Utils.buildOtpRequest(this), mMainLayoutLl,
            hashMapOf("preloginid" to mobile)) {
            SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.loginWithOtp, true)
            val intent = Intent(this, OneTimeOtpActivity::class.java)
            intent.putExtra("FROM", "LOGIN")
            intent.putExtra(getString(R.string.otpSentSuccess),
                SessionPrefs.getString2(this, SessionPrefs.RESPONSE_MESSAGE, getString(R.string.otp_successfull)))
            startActivity(intent)
        }
    }

    private fun loadCountryCodes(view: View) {
        loginPresenter.showPopupWithResult("SPGETCOUNTRYMST", arrayListOf(HashMap()), view, HashMap()) { data ->
            val countries = ArrayList<CountryModel>()
            for (i in 0 until data.length()) {
                val row = data.getJSONObject(i)
                countries.add(CountryModel(row.optString("NAME"), row.optString("CODE"), row.optString("MIN_LNGTH"),
                    row.optString("MAX_LNGTH"), row.optString("REGEX")))
            }
            showCountryCode.adapter = CountryCodeAdapter(this, countries, showCountryCode, et_mobile_no_otp_country_code, et_mobile_no_otp)
            showCountryCode.visibility = View.VISIBLE
        }
    }

    fun setMaxMobileLength(length: Int) {
        maxMobileLength = length
    }

    fun setDefaultRegex(regex: String) {
        defaultRegex = regex
    }

    /** The login id is kept encrypted with the device IMEI, as the OTP and relogin screens read it. */
    private fun saveLoginId(id: String) {
        try {
            val encrypted = UserDisplayNameResolver(this).encrypt(id, Device_Info_Details.getImei(this))
            SessionPrefs.instance.saveString(this, SessionPrefs.instance.loginId, encrypted)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun goToDashboard() {
        AppUtils2.openDashboard(this, false, false)
    }

    override fun showMessage(code: Byte, message: String?) {
        AppUtils.hideProgress()
        when (code.toInt()) {
            1 -> NotifyUtils.showSnackbar(this, mMainLayoutLl, message)
            4, 14 -> NotifyUtils.showDialog(this, message, {}, true)
            8 -> loginPresenter.onHide()
            11, 22 -> goToDashboard()
            21 -> if (SessionPrefs.instance.getBoolean2(this, SessionPrefs.instance.isPatternFingerEnable, false)) {
                goToDashboard()
            } else {
                AppUtils.showConfirmDialog(this, getString(R.string.enablePhonePassword), this,
                    EnableState.ENABLED, "FINGER_PRINT_DIALOG", "Yes", "No")
            }
        }
    }

    /** Status 6: the server accepted the login and sent the user's details. */
    override fun showStatus(code: Byte, message: String?) {
        if (code.toInt() == 6) {
            AppUtils.hideProgress()
            SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.isLoggedIn, true)
            saveLoginId(loginId)
            loginPresenter.onShow()
        }
    }

    override fun onDialogClick(strClick: EnableState) {
        if (strClick == EnableState.ENABLED || strClick == EnableState.NONE) {
            SessionPrefs.instance.saveBoolean(this, SessionPrefs.instance.isPatternFingerEnable, strClick == EnableState.ENABLED)
            goToDashboard()
        }
    }
}
