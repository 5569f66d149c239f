package dalteza

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.activity.OpenWebViewActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

// Runs the action tasks defined on a form.
class ActionTaskHandler2 : JsonAccessor {
    /**
     * Returns true only when the calendar event was updated in this call. Returns false when
     * calendar permission is missing and a request was started instead, so the caller has to run
     * the task again after the grant.
     */
    fun runWithPermission(params: Params, formViewPresenterImpl: FormViewPresenterImpl): Boolean {

        val activity = params.activity!!
        if (formViewPresenterImpl.hasCalendarPermissions(activity)) {
            val evidPathInfo =
                params.mActionTaskDefinitionRow!!.optString("EVENT_ID_PATH")
            val addInfo =
                params.mActionTaskDefinitionRow!!.optString("UPDATE_ADD_INFO")
            val updateTitle =
                params.mActionTaskDefinitionRow!!.optString("UPDATE_EVENT_TITLE")
            // The form is refreshed before its selected values are read; those values feed the
            // EVENT_ID_PATH expression.
            formViewPresenterImpl.refresh()
            val hashMap = formViewPresenterImpl.getSelectedValues()
            val activity1 = params.activity!!
            // The evaluated path must be integer text. A null result throws NullPointerException
            // and non-numeric text throws NumberFormatException.
            val eventId = Utils.evaluateExpression(evidPathInfo, hashMap, activity1)!!.toInt()
            val activity2 = params.activity!!
            updateCalendarEvent(eventId, addInfo, updateTitle, activity2)
        } else {
            val activity1 = params.activity!!
            // 12316 is the request code of the permission request
            formViewPresenterImpl.requestPermissionsCompat(
                activity1,
                formViewPresenterImpl.calendarPermissions,
                12316
            )
            return false;
        }
        return true
    }

    fun openWebView(params: Params) {
        // Nothing happens on recurring runs.
        if (!params.isRecuring) {
            val intent = Intent(params.activity, OpenWebViewActivity::class.java).putExtra(
                "WEB_URL", buildUrl(params)
            )
            intent.extras.putString(
                "SUCCESS_URL",
                params.mActionTaskDefinitionRow?.optString("SUCCESS_URL")
            )
            intent.extras.putString(
                "FAILURE_URL",
                params.mActionTaskDefinitionRow?.optString("FAILURE_URL")
            )
            intent.extras.putString(
                "PROCEED_ON_SSL_ERROR",
                params.mActionTaskDefinitionRow?.optString("PROCEED_ON_SSL_ERROR")
            )
            // The web view result comes back to onActivityResult under request code 20002.
            params.activity?.startActivityForResult(intent, 20002)
            params.activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    fun launchApp(params: Params) {
        val taskRow: JSONObject? = params.mActionTaskDefinitionRow
        val packageName: String? = taskRow?.optString("PACKAGE_NAME")
        val manager: PackageManager? = params.activity?.packageManager
        var isPackage: Boolean
        try {
            // NameNotFoundException from getPackageInfo is the only signal that the package is
            // absent.
            manager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            isPackage = true
        } catch (e: PackageManager.NameNotFoundException) {
            isPackage = false
        }
        if (isPackage) {
            var index: Int
            var value: String
            var jsonString: String
            val bundle = Bundle()
            if (taskRow != null) {
                // Once the row exists, KEY_VALUE_DATA must be a JSON array; if it is missing, a
                // TypeCastException is thrown.
                val jsonObject: JSONArray =
                    taskRow.optJSONArray("KEY_VALUE_DATA") as? JSONArray
                        ?: throw TypeCastException(
                            "null cannot be cast to non-null type org.json.JSONArray"
                        )
                index = 0
                val length = jsonObject.length()
                // When an entry's VISIBILITY_VALID_ID rule fails, its raw VALUE text is still
                // added under KEY. Only entries that pass are resolved or blanked.
                while (index < length) {
                    jsonString = jsonObject.optJSONObject(index).optString("KEY")
                    value = jsonObject.optJSONObject(index).optString("VALUE")
                    val visibilityId: Int =
                        jsonObject.optJSONObject(index).optInt("VISIBILITY_VALID_ID")
                    val activity = params.activity!!
                    if (BusinessRuleEvaluator.evaluateBusinessRule(
                            activity,
                            params.controlData,
                            Integer.valueOf(visibilityId)
                        )
                    ) {

                        // An empty value is stored as "". A non-empty value is resolved together
                        // with the entry's LAST_USED_SEQ and REF_KEY1.
                        if (!AppUtils2.isNullOrEmptyValue(value)) {
                            value = resolveValue(
                                value, params,
                                jsonObject.optJSONObject(index).optString("LAST_USED_SEQ"), jsonObject.optJSONObject(index).optString("REF_KEY1")
                            )
                        } else {
                            value = ""
                        }
                    }
                    // A duplicate KEY overwrites the earlier entry in the bundle.
                    bundle.putString(jsonString, value)
                    index++
                }
            }

            val intent: Intent? = manager?.getLaunchIntentForPackage(packageName)
            intent?.putExtras(bundle)
            // Assigning flags replaces any flags the launch intent carried, leaving SINGLE_TOP
            // only.
            intent?.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            val activity1: Activity? = params.activity
            // The launched app's result comes back under request code 1890.
            activity1?.startActivityForResult(intent, 1890)
        } else {
            val formView = params.formView
            formView?.showMessage("INFO", "The app is not installed in the phone")
            handleException()
        }


    }

    fun setUserId(params: Params) {
        val info = params.mActionTaskDefinitionRow?.optString("USER_ID")
        val controlData = params.controlData
        val activity = params.activity!!
        val evaluatedUserId = Utils.evaluateExpression(info, controlData, activity)
        // A null evaluation sets the user id to "" instead of skipping the call.
        AnalyticsTracker.setUserId(evaluatedUserId ?: "")
    }

    fun setUserProperty(param: Params) {
        val taskRow = param.mActionTaskDefinitionRow
        val nameRaw = taskRow?.optString("USER_PROPERTY_NAME")
        val valueRaw = taskRow?.optString("USER_PROPERTY_VALUE")
        val controlData1 = param.controlData
        val activity1 = param.activity!!
        // The name and the value each fall back to "", so a property is always sent.
        val propertyName = Utils.evaluateExpression(nameRaw, controlData1, activity1) ?: ""
        val controlData2 = param.controlData
        val activity2 = param.activity!!
        val propertyValue =
            Utils.evaluateExpression(valueRaw, controlData2, activity2) ?: ""
        AnalyticsTracker.setUserProperty(propertyName, propertyValue)
    }

    fun handleRefKey(params: Params) {
        val definitionRow: JSONObject? = params.mActionTaskDefinitionRow
        if (definitionRow != null) {
            // This reads REF_KEY_1, which is a different key from the REF_KEY1 read per entry in
            // launchApp.
            val refKey1 = definitionRow.optString("REF_KEY_1")
            val actionTaskHandler = ActionTaskHandler()
            val activity = params.activity
            actionTaskHandler.fetchGroup(activity, refKey1)
        }
    }

    fun openWhatsApp(params: Params) {

        val definitionRow = params.mActionTaskDefinitionRow

        // The `!!` on activity further down relies on this early return.
        if(params.activity==null){
            return
        }

        if (AppUtils2.isPackageInstalled("com.whatsapp", params.activity!!)) {
            if (definitionRow != null) {
                val jsonPhoneNum = definitionRow.optString("PHONE_NO")
                val controlData = params.controlData
                val activity = params.activity!!
                val prePendPhone: String? = Utils.evaluateExpression(jsonPhoneNum, controlData, activity)
                // The evaluated number is appended after a fixed "91" prefix. A null evaluation
                // puts the text "null" into the link.
                val finalPhoneNumber = "https://api.whatsapp.com/send?phone=91" + prePendPhone
                val whatsappIntent = Intent(Intent.ACTION_VIEW)
                whatsappIntent.data = Uri.parse(finalPhoneNumber)
                val activity2 = params.activity!!
                activity2.startActivity(whatsappIntent)
            }
        } else {
            // Any value except exactly "N", including a missing key (which reads as ""), opens the
            // store listing.
            val allowWhatsappInstall=params.mActionTaskDefinitionRow!!.optString("ALLOW_WHATSAPP_INSTALLLATION")
            if (!allowWhatsappInstall.equals("N")) {
                val activity2 = params.activity!!
                activity2.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
            }else{
                val activity2 = params.activity!!
                Toast.makeText(activity2,"WhatsAppIs not Installed", Toast.LENGTH_LONG).show()
            }

        }
    }

    /**
     * Non-empty input is split on "-" without any format check, so "7-3-1" gives ["7","3","1"].
     * Null or empty input uses today in yyyy-MM-dd form.
     */
    fun splitDate(value: String?): List<String>? {
        var parts: List<String>? = null
        if (!AppUtils2.isNullOrEmptyValue(value)) {
            try {
                parts = value!!.split("-")
            } catch (e: java.text.ParseException) {
               handleException()
            }
        } else {
            // Formatting uses the default locale and time zone.
            val defaultDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
            parts = defaultDate.split("-")
        }
        return parts
    }

    fun resetControl(params: Params) {
        val info = params.mActionTaskDefinitionRow
        // Recurring runs and a missing definition row do nothing.
        if (info != null && !params.isRecuring) {
            TraceLogger.logParams(params)
            if (!AppUtils2.isBlankValue(info.optString("COPY_TO"))) {
                // The COPY_TO path is removed before the controls are repopulated below.
                val path = info.optString("COPY_TO")
                val activity = params.activity!!
                DbMiddleware.removeObjectPath(path, activity)
            }
            val controlGroupId: Int = info.optInt("CONTROL_GROUP_ID")
            val controlId = info.optInt("CONTROL_ID")
            val logMessage =
                "CONTROL_RESET--" + info.optString("COPY_TO") + "--" + "ControlID--" + controlId + "--" + "ControlGroupID--" + controlGroupId
            val activity = params.activity!!
            Logger.recordLog(logMessage, activity)
            // CONTROL_ID and CONTROL_GROUP_ID are handled independently. A value of 0, which is
            // also what a missing key yields, skips that step, and both can run in one call.
            if (controlId != 0) {
                val vd = FormControlFiller()
                val activity = params.activity!!
                val layout = params.formLayout
                val layoutMap = params.mParentLayoutHashMap
                val autoComplete = params.autoCompleteTextViewData
                val mActionTaskDefinitionRow1 = params.mActionTaskDefinitionRow!!
                vd.populateLayout(
                    activity,
                    layout,
                    layoutMap,
                    autoComplete,
                    mActionTaskDefinitionRow1.optInt("CONTROL_ID"),
                    filterMap = null
                )
            }
            if (controlGroupId != 0) {
                val vd = FormControlFiller()
                val activity2 = params.activity!!
                val layout = params.formLayout
                val layoutHashMap = params.mParentLayoutHashMap
                val autoComplete = params.autoCompleteTextViewData
                val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow!!
                vd.populateLayout(
                    activity = activity2,
                    layout = layout,
                    mParentLayoutHashMap = layoutHashMap,
                    autoCompleteTextViewData = autoComplete,
                    mControlGroupId = mActionTaskDefinitionRow.optInt(
                        "CONTROL_GROUP_ID"
                    ),
                    filterMap = null
                )
            }
            // A non-blank DEFAULT_MSGID_ON_FAIL is looked up and shown as an ERROR message after
            // the reset.
            val msgId = info.optString("DEFAULT_MSGID_ON_FAIL")
            if (!AppUtils2.isBlankValue(msgId)) {
                val formView = params.formView!!
                val activity3 = params.activity!!
                formView.showMessage(
                    state = "ERROR",
                    msg = CopManager.getMessage(msgId, activity3)
                )
            }
        }
    }

    fun sendEvent(params: Params,formViewPresenterImpl: FormViewPresenterImpl) {
        try {
            val definitionRow: JSONObject? = params.mActionTaskDefinitionRow
            if (definitionRow != null) {
                val info = definitionRow.optString("EVENT_NAME")
                // Without an activity, the raw EVENT_NAME text is sent unevaluated.
                val eventName = if (params.activity != null) {
                    Utils.evaluateExpression(info, params.controlData, params.activity!!)
                } else info
                formViewPresenterImpl.setInAppSdk(LibraryRouter.instance)
                val data: HashMap<String, Any> = HashMap()
                data["EVENT_NAME"] = eventName
                val transactionId = formViewPresenterImpl.sequence
                val actionId = 21
                // This is sent as action 21, using the presenter's sequence as the transaction id.
                // Any exception is logged and swallowed.
                formViewPresenterImpl.inAppSdk.onDataTransaction(transactionId, actionId, data)
            }
        } catch (e: Exception) {
            Logger.logDebug("Tasks", e.message)
        }
    }

    /**
     * Parses with format1 and outputs with format2. Unparseable input returns "". Empty input
     * returns the current time when type is "s" and "" for any other type.
     */
    fun formatTime(timeString: String?, format1: SimpleDateFormat, format2: SimpleDateFormat, type: String): String {
        return try {
            when {
                !AppUtils2.isNullOrEmptyValue(timeString) -> {
                    val parsed = format1.parse(timeString)
                    format2.format(parsed)
                }
                type == "s" -> {
                    // Formatting now with format1 and parsing it back drops whatever format1 does
                    // not carry, e.g. seconds when format1 is HH:mm.
                    val nowStr = format1.format(Date())
                    format2.format(format1.parse(nowStr))
                }
                else -> ""
            }
        } catch (e: ParseException) {
           handleException()
            ""
        }
    }

    fun sendEnabledState(params: Params,formViewPresenterImpl: FormViewPresenterImpl) {
        try {
            val definitionRow: JSONObject? = params.mActionTaskDefinitionRow
            if (definitionRow != null) {

                // The ENABLED flag is sent as action 24. Failures are logged and swallowed, the
                // same way as in sendEvent.
                val enabledFlag =
                    Utils.optBooleanValue(definitionRow, "ENABLED")
                formViewPresenterImpl.setInAppSdk(LibraryRouter.instance)
                val data: HashMap<String, Any> = HashMap()
                data["ENABLED"] = enabledFlag
                val transactionId = formViewPresenterImpl.sequence
                val actionId = 24
                formViewPresenterImpl.inAppSdk.onDataTransaction(transactionId, actionId, data)
            }
        } catch (e: Exception) {
            Logger.logDebug("Tasks", e.message)
        }
    }
}
