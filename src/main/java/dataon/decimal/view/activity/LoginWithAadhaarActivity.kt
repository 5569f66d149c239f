/*
 * Runs a fingerprint sign-in for an Aadhaar number passed in by the launching screen. onCreate
 * reads the launch extras into aadhaarId and userId. Tapping the thumb image starts a scan under
 * request code 10003. onActivityResult adds the device IMEI and aadhaarId to the scan's PID data
 * and sends it through Utils.fetchAadhaarDetails, and onResponseList checks the returned list. On
 * success it calls presenter.onSubmit, and the presenter's byte status codes in showStatus and
 * showMessage then decide whether to save login state, ask about fingerprint login, or open the
 * dashboard.
 */
package dataon.decimal.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.R
import dataon.decimal.Model.Pojo.Device_Info_Details
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dalteza.Utils
import dalteza.AppUtils
import dalteza.AppUtils2
import dalteza.BaseFormActivity
import dalteza.DialogClickListener
import dalteza.EnableState
import dalteza.FingerprintLoginPresenter
import dalteza.FormActionListener
import dalteza.FormView
import dalteza.LoginView
import dalteza.NotifyUtils
import dalteza.Response2
import dalteza.SessionPrefs
import dalteza.UserDisplayNameResolver
import java.io.IOException
import java.security.GeneralSecurityException
import org.json.JSONObject

/**
 * A [Activity] to implement Aadhaar login.
 */
class LoginWithAadhaarActivity : BaseFormActivity(), View.OnClickListener, LoginView,
    DialogClickListener, FormView {

    /**
     * Set to a FingerprintLoginPresenter at the end of onCreate; the ?. calls do nothing while it
     * is null.
     */
    private var presenter: FormActionListener? = null
    /**
     * Holds the trimmed AADHAAR_NUMBER only when the launch data has RESPONSE_TYPE "I"; otherwise
     * it stays as initialised, and that value is still sent as AADHAAR_ID with the scan.
     */
    private var aadhaarId: String = ""
    private lateinit var aadhaarNumberView: TextView
    /**
     * Read from the "userId" extra; later passed to onSubmit and, on status 6, encrypted into
     * session prefs.
     */
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.activity_login_with_aadhaar)
        Utils.setSecureFlag(this@LoginWithAadhaarActivity)
        // The "from" extra is required to be present
        val from: String = intent.getStringExtra("from")
        val tv_scan_aadhaar: TextView = findViewById(R.id.tv_scan_aadhaar)

        aadhaarNumberView = findViewById(R.id.tv_aadhaar_number)
        val iv_scan_thumb: ImageView = findViewById(R.id.img_scan_thumb)
        val main_ll: LinearLayout = findViewById(R.id.ll_main_login_with_aadhaar)
        FormViewPresenterImpl(this, this, main_ll)
        // Must run after aadhaarNumberView is bound above, because loadIntentData writes the
        // formatted number into that view.
        loadIntentData()
        iv_scan_thumb.setOnClickListener(this)
        AppUtils2.startFadeAnimation(tv_scan_aadhaar)
        presenter = FingerprintLoginPresenter(this, this)
    }

    /**
     * The "aadhaarData" extra is JSON whose RESPONSE_MESSAGE field is itself a JSON string. Both
     * are parsed before the type check, so a missing or malformed value throws even when the type
     * is not "I".
     */
    private fun loadIntentData() {
        val intent = intent
        val aadhaarData = intent.getStringExtra("aadhaarData")
        userId = intent.getStringExtra("userId")
        val dataObject = JSONObject(aadhaarData)
        val responseMessage = dataObject.optString("RESPONSE_MESSAGE")
        val responseMessageObj = JSONObject(responseMessage)
        // Only type "I" shows the nested message and fills the number, compared
        // case-insensitively; any other type leaves the view's default text.
        if (dataObject.optString("RESPONSE_TYPE").equals("I", true)) {
            val main_ll: View = findViewById(R.id.ll_main_login_with_aadhaar)
            NotifyUtils.showSnackbar(
                this,
                main_ll,
                responseMessageObj.optString("RESPONSE_MESSAGE")
            )
            aadhaarNumberView.text = formatAadhaar(dataObject.optString("AADHAAR_NUMBER").trim())
            aadhaarId = dataObject.optString("AADHAAR_NUMBER").trim()
        }
    }

    /**
     * Groups the first twelve characters in fours, so "123412341234" becomes "1234-1234-1234".
     * Characters past twelve are dropped, and fewer than twelve make substring throw
     * StringIndexOutOfBoundsException.
     */
    private fun formatAadhaar(aadhaar: String): String {
        return "${aadhaar.substring(0, 4)}-${aadhaar.substring(4, 8)}-${aadhaar.substring(8, 12)}"
    }

    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.img_scan_thumb -> {
                // With no network, only a snackbar appears and no loader is started, so there is
                // nothing to hide.
                if (AppUtils2.isNetworkAvailable(this)) {
                    AppUtils.showProgress(
                        getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.sceugen_on),
                        this
                    )
                    // 10003 is the request code of the fingerprint scan
                    AppUtils2.checkAadhaarAndLaunch(
                        this, 10003,
                        findViewById(R.id.ll_main_login_with_aadhaar), null, null
                    )
                } else {
                    val main_ll: View = findViewById(R.id.ll_main_login_with_aadhaar)
                    NotifyUtils.showSnackbar(
                        this,
                        main_ll,
                        getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.msg_internet)
                    )
                }
            }
        }
    }

    /**
     * Only request code 10003, the one the thumb tap passes to checkAadhaarAndLaunch, is handled;
     * results for other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            10003 -> {
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the result intent must carry data, because data!! throws if it
                    // is null.
                    val pidData = data!!.getStringExtra("PID_DATA")
                    val error = Utils.parseBiometricResponse(pidData, this)
                    // A blank error from parseBiometricResponse means the scan can be used; any
                    // other text is shown in the dialog instead.
                    if (AppUtils2.isBlankValue(error)) {

                        // The PID data string must be a JSON object, since it is parsed and
                        // extended with IMEI_NO and AADHAAR_ID before sending.
                        val jsonObject = JSONObject(pidData)
                        jsonObject.put("IMEI_NO", Device_Info_Details.getImei(this))
                        jsonObject.put("AADHAAR_ID", aadhaarId)
                        // The first lambda gets an error message and ends the flow with a dialog.
                        // The second gets the response list, which must not be null because of
                        // it!!.
                        Utils.fetchAadhaarDetails(
                            jsonObject,
                            this,
                            {
                                AppUtils.hideProgress()
                                NotifyUtils.showDialog(
                                    this@LoginWithAadhaarActivity,
                                    it,
                                    {},
                                    true
                                )
                            },
                            { onResponseList(it!!) })
                    } else {
                        AppUtils.hideProgress()
                        NotifyUtils.showDialog(
                            this, error,
                            {}, true
                        )
                    }
                } else {
                    // A cancelled or failed scan only removes the loader and shows no message.
                    AppUtils.hideProgress()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            dataon.decimal.jsfconnectorapp.connector_prod.R.anim.anim_slide_in_left,
            dataon.decimal.jsfconnectorapp.connector_prod.R.anim.anim_slide_out_left
        )
    }

    /**
     * Only the "ERROR" code shows a dialog; any other code, or null, is ignored.
     */
    override fun onErrorResult(errorCode: String?, userMsg: String?) {
        when (errorCode) {
            "ERROR" -> {
                NotifyUtils.showDialog(this, userMsg, {}, true)
            }
        }
    }

    /**
     * ENABLED stores the fingerprint flag as true and opens DashboardActivity. NONE stores false
     * and opens the dashboard through openDashboard. Any other state does nothing.
     */
    override fun onDialogClick(strClick: EnableState) {
        when (strClick) {
            EnableState.ENABLED ->{
                val sessionManager = SessionPrefs.instance
                sessionManager.saveBoolean(this, sessionManager.isPatternFingerEnable, true)
                AppUtils2.startActivityWithTransition(this, DashboardActivity::class.java, this, false)
            }
            EnableState.NONE -> {
                val sessionManager = SessionPrefs.instance
                sessionManager.saveBoolean(this, sessionManager.isPatternFingerEnable, false)
                AppUtils2.openDashboard(this, false, false)
            }
            else -> {
            }
        }
    }

    /**
     * Status 6 marks the session as logged in, stores the encrypted userId and then calls
     * presenter.onShow; every other code is ignored here.
     */
    override fun showStatus(statusCode: Byte, userMsg: String?) {
        when (statusCode) {
            6.toByte() -> {
                val sessionManager = SessionPrefs.instance
                sessionManager.saveBoolean(this, sessionManager.isLoggedIn, true)
                saveEncryptedData(userId)
                presenter?.onShow()

            }
        }
    }

    /**
     * The loader is hidden first for every status code, including codes that have no branch below.
     */
    override fun showMessage(statusCode: Byte, message: String?) {
        AppUtils.hideProgress()
        when (statusCode) {
            1.toByte() -> {
                val main_ll = findViewById<View>(R.id.ll_main_login_with_aadhaar)
                NotifyUtils.showSnackbarWithButtons(
                    this@LoginWithAadhaarActivity,
                    main_ll,
                    message.orEmpty(),
                    this,
                    {},
                    arrayOf("Ok")
                )
            }
            22.toByte() -> {
                AppUtils2.startActivityWithTransition(this, DashboardActivity::class.java, this, false)
            }

            9.toByte(), 10.toByte(), 11.toByte() -> {
                AppUtils2.startActivityWithTransition(this, DashboardActivity::class.java, this, false)
            }

            8.toByte() -> {
                presenter?.onHide()

            }
            4.toByte() ->
                NotifyUtils.showDialog(
                    this,
                    message, {}, true
                )
            // Passes this activity as the DialogClickListener along with EnableState.ENABLED, so
            // the Yes/No answer is handled in onDialogClick.
            21.toByte() -> {
                AppUtils.showConfirmDialog(
                    this,
                    getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.enablePhonePassword),
                    this, EnableState.ENABLED, "FINGER_PRINT_DIALOG", "Yes", "No"
                )
            }

            14.toByte() -> {
                NotifyUtils.showDialog(this, message, {}, true)
            }

            15.toByte(), 16.toByte() -> {
                AppUtils2.startActivityWithTransition(this, DashboardActivity::class.java, this, false)
            }
        }
    }

    /**
     * Reads only the first response and its first record, so an empty list makes responseList[0]
     * throw.
     */
    private fun onResponseList(responseList: ArrayList<Response2>) {


        val response = responseList[0]

        // A top-level error message wins over the first record's error message. If neither has
        // one, "Something went wrong" is shown.
        if (response.getError() != null || response.getRecords()?.get(0)?.error != null) {
            AppUtils.hideProgress()
            NotifyUtils.showDialog(
                this, response.getError()?.message
                    ?: response.getRecords()?.get(0)?.error?.message
                    ?: "Something went wrong", {}, true
            )
        } else {
            val data = response.getRecords()?.get(0)
            // Uses the first object of the record's data array. The fields are compared
            // case-insensitively, and a null status matches neither branch, so it falls through to
            // the generic failure.
            val dataArrayItem = data?.data?.getJSONObject(0)
            val responseStatus = dataArrayItem?.optString("process_status")


            // Only SUCCESS with type "I" submits; this path does not hide the loader.
            if (responseStatus.equals("SUCCESS", true)) {
                if (dataArrayItem?.optString("response_type").equals("I", true)) {

                    presenter?.onSubmit(userId,"","A")
                } else {
                    showGenericFailure()
                }
            } else if (responseStatus.equals("FAILURE", true)) {
                // A FAILURE with type "E" shows its own message; any other outcome hides the
                // loader and shows a generic message.
                if (dataArrayItem?.optString("response_type").equals("E", true))
                {
                    val responseMessage = dataArrayItem?.optString("response_message")
                    AppUtils.hideProgress()

                    NotifyUtils.showDialog(
                        this, responseMessage,
                        {}, true
                    )

                } else {
                    showGenericFailure()
                }
            } else {
                showGenericFailure()
            }
        }
    }

    /**
     * Shared fallback that hides the loader before showing the fixed message.
     */
    private fun showGenericFailure() {
        AppUtils.hideProgress()
        NotifyUtils.showDialog(this, "Something went wrong", {}, true)
    }

    /**
     * Encrypts loginId with the device IMEI through UserDisplayNameResolver and saves it in
     * session prefs. Which key it is saved under depends on what is already stored under loginId.
     */
    private fun saveEncryptedData(
        loginId:String
    ) {
        val userNameResolver = UserDisplayNameResolver(this@LoginWithAadhaarActivity)
        val pwd: String
        val sessionManager = SessionPrefs.instance

        try {
            val id: String? = SessionPrefs.getString2(
                this@LoginWithAadhaarActivity,
                sessionManager.loginId,
                ""
            )
            // If nothing is stored under loginId, the value goes to loginIdV2. If a value exists,
            // it is overwritten under loginId.
            if (id.equals("") || id == null) {
                pwd = userNameResolver.encrypt(loginId, Device_Info_Details.getImei(this))
                sessionManager.saveString(this@LoginWithAadhaarActivity, sessionManager.loginIdV2, pwd)

            } else {
                pwd = userNameResolver.encrypt(loginId, Device_Info_Details.getImei(this))
                sessionManager.saveString(this@LoginWithAadhaarActivity, sessionManager.loginId, pwd)
            }
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
