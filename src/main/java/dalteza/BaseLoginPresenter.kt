/*
 * Drives the login screen's network calls and turns server replies into view messages, dialogs, a
 * screen change or saved session values. Each entry point builds a request, sends it through APIV2
 * or PWCClient, and handles the reply in callbacks that hide progress and report back through
 * loginView. Password login chains APIV2.login into fetchLoginDetails. The pre-login lookup may
 * open LoginWithAadhaarActivity. The two popup methods build a service request from the caller's
 * rows plus header parameters and pass their result on through onSuccess.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.Api.APIV2
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.activity.LoginWithAadhaarActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * activity is what dialogs, the progress indicator, callServer and the screen transition use,
 * while mContext supplies strings, intents, the API calls and the PWCClient instance.
 */
abstract class BaseLoginPresenter(val loginView: LoginView, val mContext: Context, val activity: Activity) : FormActionListener {
    override fun onSubmit(id: String, password: String, authType: String) {
        // With no network the request is never sent and message type 1 is shown instead.
        if (!AppUtils2.isNetworkAvailable(mContext)) {
            loginView.showMessage(1, mContext.getString(R.string.internet_msg))
            return
        }
        AppUtils.showProgress(mContext.getString(R.string.getting_data), activity)
        // The first lambda receives the error text and the second runs on success.
        APIV2.login(mContext, id, password, authType,
            {
                error -> AppUtils.hideProgress()
                loginView.showMessage(4, error)
                // When built to open as an SDK, a failed login also closes the app after a delay
                // of AppConstants.MILLIS_PER_SECOND.
                if(BuildConfig.IS_OPEN_AS_SDK)
                {
                    Utils.closeAppDelayed(activity,AppConstants.MILLIS_PER_SECOND)
                }
            },
            {
                // Login details are fetched only after login succeeds. The progress indicator
                // shown before login stays up until this fetch succeeds, at which point status 6
                // "Success" is reported and the last active time is saved.
                APIV2.fetchLoginDetails(
                    mContext,
                    onSuccess = {
                        AppUtils.hideProgress()
                        loginView.showStatus(6, "Success")
                        Utils.saveLastActiveTime(mContext);
                    },
                    onFailure = { loginView.showMessage(4, it) }
                )
            }
        )
    }

    /**
     * Looks up Aadhaar details for a pre-login id using process SPMBGETAADHAARDETAILS; the reply
     * goes to handleLoginResponse, with userId passed on as the mobile number.
     */
    override fun onMessage(userId: String) {
        if (AppUtils2.isNetworkAvailable(mContext)) {
            val serviceRequest = ServiceRequests.createJsonRequest("SPMBGETAADHAARDETAILS")
            serviceRequest.addParameter("preloginid", userId)

            APIV2.callServer(activity, {
                    msg ->
                Logger.logWarning("preloginid",msg)
                AppUtils.hideProgress()
                loginView.showMessage(4, msg)
            }, {
                    responses: ArrayList<Response2> ->
                AppUtils.hideProgress()
                handleLoginResponse(responses,userId)
            }, serviceRequest)
        } else {
            AppUtils.hideProgress()
            loginView.showMessage(1, "No internet connectivity.")
        }

    }

    /**
     * Only the first response and its first record are read. A top-level error takes precedence
     * over a record error, and "Something went wrong" is used when neither carries a message;
     * these errors appear as a dialog rather than through loginView. Otherwise RESPONSE_TYPE of
     * the first data object decides the outcome, and a missing object or any other type leads to
     * no action.
     */
    private fun handleLoginResponse(serviceResponse: ArrayList<Response2>,mobileNumber:String) {
        AppUtils.hideProgress()

            if (serviceResponse[0].error != null || serviceResponse[0].records?.get(0)?.error != null) {
                val errorMessage = serviceResponse[0].error?.message
                    ?: serviceResponse[0].records?.get(0)?.error?.message?: "Something went wrong"
                NotifyUtils.showDialogWithView(activity, errorMessage, {}, true)
            }
            else
            {
                var aadhaarData = serviceResponse[0].records?.get(0)?.data?.getJSONObject(0)
            // ignoreCase lets "i" match as well; if aadhaarData is null, the nullable equals
            // returns false and this branch is skipped.
            if(aadhaarData?.optString("RESPONSE_TYPE").equals("I",ignoreCase = true))
            {
                val intent = Intent(mContext,LoginWithAadhaarActivity::class.java)
                // The whole data object travels as a JSON string, together with the id and the
                // origin marker LOGIN.
                intent.putExtra("aadhaarData", aadhaarData.toString())
                intent.putExtra("userId", mobileNumber)
                intent.putExtra("from","LOGIN")
                mContext.startActivity(intent)
                activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
            }
                else if(aadhaarData?.optString("RESPONSE_TYPE").equals("E",ignoreCase = true)){
                    // RESPONSE_MESSAGE must itself be a JSON object string such as
                    // {"RESPONSE_MESSAGE":"text"}; it is parsed and its inner field is shown with
                    // type 14.
                    loginView.showMessage(14, JSONObject(aadhaarData?.optString("RESPONSE_MESSAGE")).optString("RESPONSE_MESSAGE"))
                }
            }

    }


    /**
     * Sends processId with the caller's rows and headers, then passes the first record's data
     * array to onSuccess. A response-level error or a transport failure shows the unableLogin
     * dialog, while missing data or a thrown exception shows a type-4 message. No progress
     * indicator is shown or hidden here.
     */
    override fun showPopupWithResult(processId: String, data: ArrayList<HashMap<String, String>>, view: View, headerParam: HashMap<String, String>, onSuccess: (JSONArray) -> Unit){
        val serviceRequest = ServiceRequests.createServiceRequest(processId, data)
        // Header entries are added as ordinary request parameters after the rows.
        headerParam.forEach { (key, value) -> serviceRequest.addParameter(key, value) }

        val callback = object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(responses: ArrayList<Response2>) {
                // If no response carries this processId, response is null, the error check passes,
                // and the missing-data message is shown below.
                val response = responses.find { it.processId == processId }
                if (response?.error != null) {
                    NotifyUtils.showDialogWithView(activity, mContext.getString(R.string.unableLogin), {}, true)
                } else {
                    try {
                        val countryCodeData = response?.records?.get(0)?.data
                        if (countryCodeData == null) {
                            val errorMsg = response?.records?.get(0)?.error?.message ?: "Some error occurred while fetching the country code data"
                            loginView.showMessage(4, errorMsg)
                            return
                        }

                        // If everything is okay, process the success callback
                        onSuccess(countryCodeData)

                    } catch (err: JSONException) {
                        Logger.logException(err)
                        loginView.showMessage(4, "Some error occurred while fetching the country code data")
                    } catch (ex: Exception) {
                        Logger.logException(ex)
                        loginView.showMessage(4, "Some error occurred while fetching the country code data")
                    }
                }
            }

            override fun onFailure(ex: String) {
                NotifyUtils.showDialogWithView(activity, mContext.getString(R.string.unableLogin), {}, true)
            }
        }

        PWCClient.getInstance(mContext).execute(callback, serviceRequest)
    }


    /**
     * Requests an OTP and stores the fields of the first data object in SessionPrefs before
     * onSuccess runs. The reply is matched on the fixed id SPTBGENERATEOTP, whatever processId was
     * sent. Progress is shown before sending and hidden in both callbacks.
     */
    override fun showPopup(processId: String, data: ArrayList<HashMap<String, String>>, view: View, headerParam: HashMap<String, String>, onSuccess: () -> Unit) {
        AppUtils.showProgress(mContext.getString(R.string.getting_data), activity)
        val serviceRequest = ServiceRequests.createServiceRequest(processId, data)
        headerParam.forEach { (key, value) -> serviceRequest.addParameter(key, value) }

        val callback = object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(responses: ArrayList<Response2>) {
                AppUtils.hideProgress()

                val response = responses.find { it.processId == "SPTBGENERATEOTP" }
                if (response?.error != null) {
                    NotifyUtils.showDialogWithView(activity, mContext.getString(R.string.unableLogin), {}, true)
                } else {
                    try {
                        // getJSONObject(0) throws JSONException on an empty array, which is caught
                        // below and shows the generic OTP message.
                        val optionData = response?.records?.get(0)?.data?.getJSONObject(0)
                        if (optionData == null) {
                            val errorMsg = response?.records?.get(0)?.error?.message ?: "Some error occurred while trying to Login with OTP"
                            loginView.showMessage(4, errorMsg)
                            return
                        }

                        // Check RESPONSE_TYPE
                        val responseType = optionData.optStringCaseInsensitive("RESPONSE_TYPE", true)
                        // An E response ends the flow without calling onSuccess, and its message
                        // is shown only when it is not blank.
                        if (responseType == "E") {
                            val responseMessage = optionData.optString("RESPONSE_MESSAGE")
                            if (!AppUtils2.isBlankValue(responseMessage)) {
                                loginView.showMessage(4, responseMessage)
                            }
                            return
                        }

                        // Extract other values
                        val requestId = optionData.optStringCaseInsensitive("BE_REQUEST_ID", true)
                        val mobileNumber = optionData.optStringCaseInsensitive("v_mobile_no", true)
                        val otp = optionData.optStringCaseInsensitive("OTP_TEXT", true)
                        val timer = optionData.optStringCaseInsensitive("TIMER", true)
                        val otpScreenHeading = optionData.optStringCaseInsensitive("OTP_SCREEN_HEADING", true)
                        val responseMessage = optionData.optStringCaseInsensitive("RESPONSE_MESSAGE", true)

                        // Save data using SessionPrefs
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.getMobileNo(), mobileNumber)
                        // The mobile number saved above and the five values saved below are all
                        // written before onSuccess, so code run by onSuccess can read them from
                        // SessionPrefs.
                        Logger.logDebug("REQUEST_ID", "$requestId")
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.requestId, requestId)
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.otp, otp)
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.timer, timer)
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.responseMessage, responseMessage)
                        SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.otpScreenHead, otpScreenHeading)

                        // If everything is okay, process the success callback
                        onSuccess()

                    } catch (err: JSONException) {
                        Logger.logException(err)
                        loginView.showMessage(4, "Some error occurred while trying to Login with OTP")
                    } catch (ex: Exception) {
                        Logger.logException(ex)
                        loginView.showMessage(4, "Some error occurred while trying to Login with OTP")
                    }
                }
            }

            override fun onFailure(ex: String) {
                AppUtils.hideProgress()
                NotifyUtils.showDialogWithView(activity, mContext.getString(R.string.unableLogin), {}, true)
            }
        }

        PWCClient.getInstance(mContext).execute(callback, serviceRequest)
    }


    companion object {
        var TAG = "AbsLoginPresenter"
    }
}
