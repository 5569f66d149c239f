/*
 * Handles re-login actions from a card UI: login with id and password, an Aadhaar detail lookup
 * for a pre-login user id, and OTP generation through a service request. Each path calls the
 * server and reports to ReloginView through numeric status codes, such as 4 with an error text, 6
 * on a completed login and 14 with a rejection reason, or through dialogs on the activity.
 * Progress is shown before the login and OTP calls and hidden in the callbacks of the Aadhaar and
 * OTP requests. lastErrorMessage links the OTP response parsing to its JSONException handler.
 */
package dalteza

import dalteza.AppUtils2.isNetworkAvailable
import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.Api.APIV2
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.activity.LoginWithAadhaarActivity
import org.json.JSONException
import org.json.JSONObject

abstract class ReloginPresenter(
        val reloginView: ReloginView,
        val mContext: Context,
        val activity: Activity
) : CardActionListener {

    /**
     * Holds the last raw RESPONSE_MESSAGE of an "E" OTP response. It is reported when that text
     * fails to parse as JSON, and it is empty until the first such response arrives.
     */
    private var lastErrorMessage = ""

    /**
     * Offline, this reports code 1 with the no-internet text. Otherwise it logs in and then
     * fetches login details, reporting 6 "Success" or 4 with the error from either step.
     */
    override fun onEvent(id: String, password: String, authType: String) {
        if (!isNetworkAvailable(mContext)) {
            reloginView.handleStatusCode(1, mContext.getString(R.string.internet_msg))
        } else {
            AppUtils.showProgress(mContext.getString(R.string.getting_data), activity)
            // On a login error this reports code 4. When the build runs as an SDK, it also closes
            // the app after AppConstants.MILLIS_PER_SECOND.
            APIV2.login(mContext, id, password, authType, onError = {
                reloginView.handleStatusCode(4, it)
                if (BuildConfig.IS_OPEN_AS_SDK)
                    Utils.closeAppDelayed(activity, AppConstants.MILLIS_PER_SECOND)
            }, onSuccess = {
                APIV2.fetchLoginDetails(mContext, {
                    reloginView.handleStatusCode(6, "Success")
                }, {
                    reloginView.handleStatusCode(4, it)
                })
            })
        }
    }

    /**
     * Without a network nothing is reported. With one, it sends SPMBGETAADHAARDETAILS with the
     * user id as preloginid, and both callbacks hide progress before acting.
     */
    override fun onSelect(userId: String) {
        if (isNetworkAvailable(mContext)) {
            val reqObj = ServiceRequests.createJsonRequest("SPMBGETAADHAARDETAILS")
            reqObj.addParameter("preloginid", userId)
            APIV2.callServer(mContext, { message ->
                AppUtils.hideProgress()
                reloginView.handleStatusCode(4, message)
            }, {
                AppUtils.hideProgress()
                handleResponses(it, userId)
            }, reqObj)
        }
    }

    override fun showDialog(processId: String, data: ArrayList<HashMap<String, String>>, view: View,
                            headerParam: HashMap<String, String>, onSuccess: () -> Unit) {
        AppUtils.showProgress(mContext.getString(R.string.getting_data), activity)
        // Each header pair is added as a request parameter on top of the request built from
        // processId and data.
        val cs = ServiceRequests.createServiceRequest(processId, data)
        headerParam.forEach { (key, value) -> cs.addParameter(key, value) }
        PWCClient.getInstance(mContext).execute(object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(responses: ArrayList<Response2>) {
                AppUtils.hideProgress()
                // Only the response named SPTBGENERATEOTP, matched case-insensitively, is
                // examined; any others are ignored.
                val generateOtpResponse = responses.firstOrNull {
                    it.name.equals("SPTBGENERATEOTP", true)
                }
                // A missing SPTBGENERATEOTP response also enters this branch, because its ?.error
                // is null. The throw below then leads to the generic message.
                if (generateOtpResponse?.error == null) {
                    try {
                        // A missing response, empty records or null data throws here. The generic
                        // catch below logs it and reports a generic error to the view.
                        val records = generateOtpResponse?.records ?: throw NullPointerException()
                        val data1 = records[0].data ?: throw NullPointerException()
                        val otp = data1.getJSONObject(0)

                        if (otp == null) {
                            val errMsg = generateOtpResponse?.records?.get(0)?.error?.message
                                    ?: "Some error occurred while trying to Login with OTP"
                            reloginView.handleStatusCode(4, errMsg)
                        } else {
                            // For RESPONSE_TYPE "E", RESPONSE_MESSAGE is itself JSON text, and the
                            // view gets its inner RESPONSE_MESSAGE. For example,
                            // {"RESPONSE_MESSAGE":"Invalid user"} shows "Invalid user". Text that
                            // is not JSON throws, and the raw text saved just before is reported.
                            // A blank outer or inner message reports nothing.
                            if (otp.optString("RESPONSE_TYPE") == "E") {
                                val errorMessage = otp.optString("RESPONSE_MESSAGE")
                                if (!isBlankValue(errorMessage)) {
                                    lastErrorMessage = errorMessage
                                    val errMsg = JSONObject(errorMessage).optString("RESPONSE_MESSAGE")
                                    if (!isBlankValue(errMsg))
                                        reloginView.handleStatusCode(4, errMsg)
                                }
                            } else {
                                // Any RESPONSE_TYPE other than "E" counts as success. The mobile
                                // number and request id are stored, the stored OTP is cleared, and
                                // only then is onSuccess called.
                                val be_request_id = otp.optStringCaseInsensitive("BE_REQUEST_ID", true)
                                val mobileNo = otp.optStringCaseInsensitive("v_mobile_no", true)
                                SessionPrefs.instance.saveString(mContext, SessionPrefs.getMobileNo(), mobileNo)
                                Logger.logDebug("REQUEST_ID", "${be_request_id}")
                                SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.requestId, be_request_id)
                                SessionPrefs.instance.saveString(mContext, SessionPrefs.instance.otp, "")
                                onSuccess()
                            }
                        }
                    } catch (e: JSONException) {
                        reloginView.handleStatusCode(4, lastErrorMessage)
                        Logger.logException(e)
                    } catch (e: Exception) {
                        Logger.logException(e)
                        reloginView.handleStatusCode(4, "Some error occurred while trying to Login with OTP")
                    }

                } else {
                    // An error on the OTP response itself shows the unable-to-login dialog instead
                    // of a status code.
                    NotifyUtils.showDialog(activity, mContext.getString(R.string.unableLogin), {}, true)
                }
            }

            override fun onFailure(ex: String) {
                AppUtils.hideProgress()
                // The failure text in ex is not shown; the user sees only the generic
                // unable-to-login dialog.
                NotifyUtils.showDialog(activity, mContext.getString(R.string.unableLogin), {}, true)
            }
        }, cs)
    }

    /**
     * Only the first response and its first record are read. A record with RESPONSE_TYPE "I" opens
     * LoginWithAadhaarActivity with the record as text, the user id and from "RELOGIN". "E"
     * reports code 14. Any other type does nothing, and the early return skips the dialog in all
     * three cases.
     */
    private fun handleResponses(result: java.util.ArrayList<Response2>, userId: String) {
        AppUtils.hideProgress()
        val errorMessage = if (result[0].error == null) {
            val failError = result[0].records?.get(0)?.error
            if (failError == null) {
                val obj = result[0].records?.get(0)?.data?.getJSONObject(0)
                if (obj?.optString("RESPONSE_TYPE").equals("I", true)) {
                    val i = Intent(mContext, LoginWithAadhaarActivity::class.java)
                    i.putExtra("aadhaarData", "$obj")
                    i.putExtra("userId", userId)
                    i.putExtra("from", "RELOGIN")
                    mContext.startActivity(i)
                    activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                } else if (obj?.optString("RESPONSE_TYPE").equals("E", true)) {
                    val rawReason = obj?.optString("RESPONSE_MESSAGE") ?: ""
                    // The reason is nested JSON when possible and falls back to the raw text. A
                    // plain "Blocked" therefore reports "Blocked".
                    val reason = try {
                        JSONObject(rawReason).optString("RESPONSE_MESSAGE")
                    } catch (e: JSONException) {
                        Logger.logException(e)
                        rawReason
                    }
                    reloginView.handleStatusCode(14, reason)
                }
                return
            } else {
                failError.message ?: "Something went wrong"
            }
        } else {
            // The top-level error message wins, then the first record's error message, and finally
            // the fixed fallback text.
            result[0].error?.message ?: result[0].records?.get(0)?.error?.message ?: "Something went wrong"
        }
        NotifyUtils.showDialog(activity, errorMessage, {}, true)
    }

}
