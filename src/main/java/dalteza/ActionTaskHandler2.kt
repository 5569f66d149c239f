package dalteza

import kotlin.to
import com.squareup.okhttp.Callback as HttpCallback
import com.squareup.okhttp.OkHttpClient as HttpClient
import com.squareup.okhttp.Request as HttpRequest
import com.squareup.okhttp.Response as HttpResponse
import dalteza.DateUtils.formatCurrentDate
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import dalteza.AppUtils2.isNullOrEmptyValue
import android.database.DatabaseUtils
import android.view.View
import org.json.JSONException
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.activity.OpenWebViewActivity
import java.util.Date
import java.util.HashMap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import android.content.ContentUris
import android.provider.CalendarContract
import android.widget.LinearLayout
import dataon.decimal.CopApplication
import dataon.decimal.Model.Pojo.AutoCompleteLov
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import android.content.ActivityNotFoundException
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import dataon.decimal.Api.APIV2
import kotlin.jvm.internal.Ref
import android.Manifest
import android.location.Location
import android.os.Build
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.LocationTrackingService
import dataon.decimal.Managers.IdGenerator
import dataon.decimal.Model.Pojo.LanguageModel
import java.io.File
import java.io.IOException
import android.content.ContentValues
import android.provider.Settings
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.maps.android.PolyUtil
import dataon.decimal.Logs.DebugActivity
import android.app.ActivityManager
import android.net.ConnectivityManager
import kotlin.Function0 as NoArgFunction

/**
 * The base URL of a maps web API (geocode and directions on "maps", snap-to-roads on "roads"): the
 * setting cop.mapsUrl (or COP_MAPSURL), read as native-lib reads the app's settings, else Google's.
 */
fun mapsApiUrl(api: String): String =
    System.getProperty("cop.mapsUrl") ?: System.getenv("COP_MAPSURL") ?: "https://$api.googleapis.com"

// Handles the action tasks that copy values, check and request location, delay tasks, change control
// visibility, read calendar events for a time range and build a URL from online parameters.
class ActionTaskHandler2 : JsonAccessor {

    fun copyValue(params: Params, formViewPresenterImpl: FormViewPresenterImpl) {
        val actionDef = params.mActionTaskDefinitionRow ?: return
        val controlCopyFrom = actionDef.optString("COPY_FROM")
        val controlCopyTo = actionDef.optString("COPY_TO")
        val param1 = actionDef.optString("REF_KEY1")
        val logTrace = "CONTROL_COPY--${actionDef.optString("COPY_TO")}--COPY_TO--${controlCopyTo}--COPY_FROM--$controlCopyFrom"

        Logger.recordLog(logTrace, params.activity!!)
        val copyFrom = resolveValue(controlCopyFrom,params,actionDef.optString("LAST_USED_SEQ"),param1)

        TraceLogger.logParams(params)
        when {
            // COPY_TO chooses the target: "$$." updates a form field, "$." writes an object path
            // in the database. Any other prefix copies nothing.
            controlCopyTo.startsWith("$$.") -> {
                TraceLogger.logControl(params.activity!!, controlCopyTo, copyFrom)
                updateFieldValue(controlCopyTo,params,copyFrom,formViewPresenterImpl)
            }
            // The value is stored as JSON only when it parses as JSON text.
            controlCopyTo.startsWith("$.") -> DbMiddleware.updateObjectPathString(controlCopyTo,copyFrom,Utils.isJsonString(copyFrom),params.activity!!)
        }
    }

    /**
     * Returns true only through checkLocationSettings when GPS is off. When GPS is on, the result
     * is always false, even after requestLocation starts. If there is no definition row, nothing
     * is requested.
     */
    fun requestLocationAndRun(
        params: Params,
        presenter: FormViewPresenterImpl,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?): Boolean {

            val locationManager =
                params.activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                // Check permissions before requesting updates
                if(params.mActionTaskDefinitionRow != null) {
                    // Stops after asking for permission, so the location request only runs on a
                    // later call once permission is granted.
                    if (!CopManager.checkLocationPermission(params.activity!!)) {
                        Utils.requestLocationPermission(params.activity!!) // Request permission
                        return false
                    }
                    requestLocation(params,presenter,onSuccess,onError)
                }
            } else {
                // Location services are off: suggest enabling them
              return  checkLocationSettings(params,presenter,onSuccess,onError)
            }
            return false
    }

    fun saveBusinessData(params: Params){
        // This is null only when there is no definition row. A missing REF_KEY_1 gives an empty
        // string, which is still written as REC_SYNC_STATUS.
        val completedStatus = params.mActionTaskDefinitionRow?.optString("REF_KEY_1")
        val sqlDB = LovRegistry.getInstance(params.activity!!)
        // If no database helper is returned, nothing is saved.
        sqlDB?.let {
            val values = Utils.buildObjectParams();
            val extras = hashMapOf(
                "DEVICE_MODIFY_TIMESTAMP" to formatCurrentDate("yyyy-MM-dd HH:mm:ss")
            )
            completedStatus?.let { extras["REC_SYNC_STATUS"] = it }
            sqlDB.storeMerged("tb_bussiness_data_obj",values,extras)
        }
    }
    fun clearRecord(params: Params)
    {
        // Recurring runs keep the record. Otherwise the path named by REF_KEY_1 is overwritten.
        if(!params.isRecuring) {
            val field = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
            var controlCopyTo = params.mActionTaskDefinitionRow!!.optString("COPY_TO")
            if(AppUtils2.isBlankValue(controlCopyTo))
            {
                // A blank COPY_TO resets the path to an empty JSON object, which is stored as
                // JSON.
                controlCopyTo = "{}"
            }
            DbMiddleware.updateObjectPathString(field,controlCopyTo,true,params.activity!!)
        }
    }

    fun processTimeRange(params: Params,presenter: FormViewPresenterImpl):Boolean{
        var noErrors = false
        if(presenter.hasCalendarPermissions(params.activity!!)) {
            val dateFormatter = SimpleDateFormat("hh:mm:ss a")
            presenter.refresh()
            val sPathToSave = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!,"PATH_TO_SAVE")
            val sStartDate =  Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!,"GET_START_DAY")
            val sEndDate = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!,"GET_END_DAY")
            val sSTime  = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!,"GET_START_TIME")
            val sETime = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!,"GET_END_TIME")

            val sStartDate1 = Utils.evaluateExpression(sStartDate,presenter.getSelectedValues(),params.activity!!)
            val sEndDate1 = Utils.evaluateExpression(sEndDate,presenter.getSelectedValues(),params.activity!!)
            val sSTime1 = Utils.evaluateExpression(sSTime,presenter.getSelectedValues(),params.activity!!)
            val sETime1 = Utils.evaluateExpression(sETime,presenter.getSelectedValues(),params.activity!!)

                val timeFormat12 =
                    if (AppUtils2.isNullOrEmptyValue(sSTime1) && AppUtils2.isNullOrEmptyValue(sETime1)) {
                        SimpleDateFormat("hh:mm a")
                   } else {
                        SimpleDateFormat("hh:mm")
                   }
                val sSTime_ = formatTime(sSTime1, timeFormat12, dateFormatter, "s")
                val sETime_ = formatTime(sETime1, timeFormat12, dateFormatter, "e")

                // The parsing below expects formatted times like "09:30:00 PM": a space before the
                // AM/PM marker and three colon-separated parts. Fewer parts throw an index error.
                val sSTimeParams = sSTime_!!.split(" ")
                val sETimeParams = if (!AppUtils2.isNullOrEmptyValue(sETime1)) sETime_!!.split(" ") else null
                val startTimeParts  = sSTimeParams[0].split(":")
                val endTimeParts  = if (!AppUtils2.isNullOrEmptyValue(sETime1)) sETimeParams!![0].split(":") else null

            val datePartStart = splitDate(sStartDate1)
            val datePartEnd = splitDate(sEndDate1)
            // Calendar months are zero-based, so a month part of "03" becomes 2. The date parts
            // are read as year, month, day.
            val month = datePartStart!![1].toInt() - 1

            val timeModifierStart = sSTimeParams[1]
            val timeModifierEnd = if (!AppUtils2.isNullOrEmptyValue(sETime1)) sETimeParams!![1] else ""
            val reminderTime = Calendar.getInstance()
            reminderTime.set(datePartStart[0].toInt(),month,datePartStart[2].toInt())
            // HOUR only holds a value until the block below sets HOUR_OF_DAY from the AM/PM
            // marker.
            reminderTime.set(Calendar.HOUR,startTimeParts[0].toInt())
            reminderTime.set(Calendar.MINUTE,startTimeParts[1].toInt())
            reminderTime.set(Calendar.SECOND,startTimeParts[2].toInt())

            // The end date uses its own month
            val reminderTimeEnd = if(!AppUtils2.isNullOrEmptyValue(sETime1)) Calendar.getInstance() else null
            reminderTimeEnd?.let {
                it.set(datePartEnd!![0].toInt(),datePartEnd[1].toInt() - 1,datePartEnd[2].toInt())
                it.set(Calendar.HOUR,endTimeParts!![0].toInt())
                it.set(Calendar.MINUTE,endTimeParts[1].toInt())
                it.set(Calendar.SECOND,endTimeParts[2].toInt())
            }

                try {
                    // Converts 12-hour to 24-hour time: 12 AM becomes 0, 12 PM stays 12, any other
                    // PM hour gets 12 added. For example, "09:30:00 PM" becomes 21:30:00.
                    if (timeModifierStart == "AM") {
                        if (startTimeParts[0] == "12") {
                            reminderTime.set(Calendar.HOUR_OF_DAY, 0)
                            if (!AppUtils2.isNullOrEmptyValue(sETime1)) reminderTimeEnd!!.set(Calendar.HOUR_OF_DAY, 0)
                        } else {
                            reminderTime.set(
                                Calendar.HOUR_OF_DAY, startTimeParts[0].toInt()
                            )
                            if (!AppUtils2.isNullOrEmptyValue(sETime1)) reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts!![0].toInt()
                            )
                        }
                    } else {
                        if (startTimeParts[0] == "12") {
                            reminderTime.set(
                                Calendar.HOUR_OF_DAY, startTimeParts[0].toInt()
                            )
                            if (!AppUtils2.isNullOrEmptyValue(sETime1)) reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts!![0].toInt()
                            )
                        } else {
                            reminderTime.set(
                                Calendar.HOUR_OF_DAY, startTimeParts[0].toInt() + 12
                            )
                            if (!AppUtils2.isNullOrEmptyValue(sETime1)) reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts!![0].toInt() + 12
                            )
                        }
                    }

                    // The end hour set above followed the start marker. Here it is set again from
                    // the end time's own marker, so that value is the one kept.
                    if (!AppUtils2.isNullOrEmptyValue(sETime1)) if (timeModifierEnd == "AM") {
                        if (endTimeParts!![0] == "12") {
                            reminderTimeEnd!!.set(Calendar.HOUR_OF_DAY, 0)
                        } else {
                            reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts[0].toInt()
                            )
                        }
                    } else {
                        if (endTimeParts!![0] == "12") {
                            reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts[0].toInt()
                            )
                        } else {
                            reminderTimeEnd!!.set(
                                Calendar.HOUR_OF_DAY, endTimeParts[0].toInt() + 12
                            )
                        }
                    }
                    // Without an end time, the events query gets 0 as its end bound.
                    val events = if(!AppUtils2.isNullOrEmptyValue(sETime1)) Utils.getCalendarEvents(params.activity!!,reminderTime.timeInMillis,reminderTimeEnd!!.timeInMillis) else Utils.getCalendarEvents(params.activity!!,reminderTime.timeInMillis,0)
                    DbMiddleware.updateObjectPath(sPathToSave,events,false,params.activity!!)
                    noErrors = true
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

           }
        else {
            // Without calendar permission, nothing is read. The request uses code 12316 and the
            // method returns false.
            presenter.requestPermissions(params.activity!!,presenter.calendarPermissions,12316)
        }
        return noErrors

    }

    fun runAfterDelay(
        param: Params,
        presenter: FormViewPresenterImpl,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?
    ): Boolean {
        // A missing TASK_SLEEP_TIME gives 0, so the task is posted to run on the next main-loop
        // pass. The method always returns false without waiting for the task.
        val sTaskSleepTime = param.mActionTaskDefinitionRow?.optLong("TASK_SLEEP_TIME") ?: 0L
        // Post the delayed task using the Handler
        Handler(Looper.getMainLooper()).postDelayed(
            TaskSubmitRunnable(presenter, param,
                onSuccess,
                onError
            ), sTaskSleepTime
        )

        return false
    }



    fun setControlVisibility(params: Params){
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlGroupId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_GROUP_ID")
        val logTrace = "CONTROL_VISIBILITY--CONTROL_ID--${controlId}--CONTROL_GROUP_ID--${controlGroupId}"
        Logger.recordLog(logTrace,params.activity!!)
        // optInt gives 0 for a missing key, so 0 means no group. A group id takes precedence over
        // the control id. This only ever makes controls visible.
        if(controlGroupId!=0)  {
            params.formView!!.setViewVisible(controlGroupId,true)  }
        else {
            params.formView!!.setViewVisible(controlId,true)
        }
    }

    /**
     * Builds "processId?a=1&b=2" from the parameter map. Without parameters it returns processId
     * alone, and null when there is no definition row.
     */
    private fun buildUrl(params:Params):String?
    {
        var urlToReturn: String? = null
        val rawProcessId = params.mActionTaskDefinitionRow?.optString("PROCESS_ID")
        val processId = Utils.evaluateExpression(rawProcessId,params.controlData,params.activity!!)
        val onlineGaMap = params.mActionTaskDefinitionRow?.opt("ONLINE_GAPARAM_MAP")
        when (onlineGaMap) {
            is JSONArray -> {
                for (index in 0 until onlineGaMap.length()) {
                    val onlineGaParam = onlineGaMap.optJSONObject(index)
                    val rawParamNamePath = onlineGaParam.getString("PARAM_NAME_PATH", true)
                    val sParamNamePath = Utils.evaluateExpression(rawParamNamePath, params.controlData, params.activity!!)
                    val sParamSource = onlineGaParam.getString("PARAM_SOURCE", true)
                    val sParamValue = onlineGaParam.getString("PARAM_VALUE", true)
                    val sParamTable = onlineGaParam.getString("TABLE_NAME", true)
                    val sParamWhere = onlineGaParam.getString("WHERE_CLAUSE", true)
                    val paramValue = ActionTaskHandler().resolveParamValue(
                        sParamSource,
                        params,
                        sParamValue,
                        sParamTable,
                        sParamWhere
                    )
                    // Pairs are appended in array order. For example, "a=1" followed by "b=2"
                    // gives "a=1&b=2".
                    var requestParam = "$sParamNamePath=$paramValue"
                    // Join the parameters with "&"
                    if (urlToReturn != null) {
                        requestParam = "$urlToReturn&$requestParam"
                    }
                    urlToReturn = requestParam
                }

            }
            is JSONObject -> {
                // The object form carries a single parameter under ONLINE_GAPARAM_MAP_ROW.
                val onlineGaParam = onlineGaMap.optJSONObject("ONLINE_GAPARAM_MAP_ROW")
                val sParamNamePath = onlineGaParam.getString("PARAM_NAME_PATH", true)
                val sParamSource = onlineGaParam.getString("PARAM_SOURCE", true)
                val sParamValue = onlineGaParam.getString("PARAM_VALUE", true)
                val sParamTable = onlineGaParam.getString("TABLE_NAME", true)
                val sParamWhere = onlineGaParam.getString("WHERE_CLAUSE", true)
                val paramValue = ActionTaskHandler().resolveParamValue(
                    sParamSource,
                    params,
                    sParamValue,
                    sParamTable,
                    sParamWhere
                )
                val requestParam = "$sParamNamePath=$paramValue"
                urlToReturn = requestParam
            }
        }
        return if (urlToReturn != null) "$processId?$urlToReturn" else processId
    }



    // Removes the image records listed under COPY_TO and resets the COPY_TO / COPY_FROM paths
    fun deleteCopiedImages(param: Params) {

        // Recurring runs leave the copied images and both paths untouched.
        if (param.isRecuring) {
            return
        }

        val copy_to_key = param.mActionTaskDefinitionRow?.optString("COPY_TO")
        val copyFromKey = param.mActionTaskDefinitionRow?.optString("COPY_FROM")


        // optString never returns null on a row, so this only skips when mActionTaskDefinitionRow
        // itself is null.
        if (copy_to_key != null) {
            val emptyArray = JSONArray().toString()
            val imageJson = DbMiddleware.getJsonString(copy_to_key, emptyArray, param.activity!!)
            // Only a value that reads as a JSON array is cleaned up. Anything else deletes nothing
            // and leaves both paths as they are.
            if (imageJson.startsWith("[")) {
                val imageNames = try {
                    toSqlInList(imageJson)
                } catch (e: JSONException) {
                    // A malformed array stops here, before the delete, so the stored paths still
                    // point at the copies.
                    return
                }
                val query =
                    "delete from tb_image_data_obj where IMAGE_NAME IN($imageNames)"
                LovRegistry.getInstance(param.activity!!)?.setFlag(query, true)
                // The list was read before this reset. Clearing COPY_TO first would lose the names
                // to delete.
                DbMiddleware.updateObjectPathString(copy_to_key, "[]", true, param.activity!!)
                DbMiddleware.updateObjectPathString(copyFromKey, "0", false, param.activity!!)
            }

        }

    }

    /**
     * Builds the body of a SQL IN list. Each name is quoted and escaped, and the names are joined
     * by commas, so ["a","b'c"] becomes 'a','b''c'. Text that is not a JSON array throws
     * JSONException.
     */
    private fun toSqlInList(imageJson: String): String {
        val names = JSONArray(imageJson)
        return (0 until names.length()).joinToString(",") {
            DatabaseUtils.sqlEscapeString(names.optString(it))
        }
    }

    fun populateControls(
        params: Params,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (mActionTaskDefinitionRow != null && !params.isRecuring) {
            // A missing CONTROL_GROUP_ID reads as 0, which falls through to updating the single
            // CONTROL_ID with an empty value.
            if (mActionTaskDefinitionRow.optInt("CONTROL_GROUP_ID") != 0) {
                FormValidator.validateGroup(
                    params.activity!!,
                    params.formLayout!!,
                    params.mParentLayoutHashMap,
                    params.autoCompleteTextViewData,
                    mActionTaskDefinitionRow.optInt("CONTROL_GROUP_ID"),
                    formViewPresenterImpl
                )

            } else {
                FormValidator.updateControl(
                    params,
                    mActionTaskDefinitionRow.optInt("CONTROL_ID"),
                    "",
                    formViewPresenterImpl
                )

            }
        }
    }

    fun addCalendarEvent(
        params: Params, formViewPresenterImpl: FormViewPresenterImpl
    ): Boolean {

        if (formViewPresenterImpl.hasCalendarPermissions(params.activity!!)) {
            val formatter = SimpleDateFormat("hh:mm:ss a")
            if (params.mActionTaskDefinitionRow != null) {
                formViewPresenterImpl.refresh()
                val eventTitle = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_TITLE")
                val eventDescription = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "ADD_INFO")
                val eventLocation = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_PLACE")
                val startDate = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_START_DATE")
                val eventIdPath = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ID_PATH")
                val eventStartHour = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_START_TIME")
                val eventEndHour = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_END_TIME")
                val eventOrganizerMail = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ORGANIZER_MAIL")
                val eventAttendeeMail = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ATTENDEE_MAIL")
                val eventAddOrganizer = Utils.getStringWithDefault(params.mActionTaskDefinitionRow!!, "EVENT_ADD_ORGANIZER")
                val newEventTitle = Utils.evaluateExpression(eventTitle, formViewPresenterImpl.getSelectedValues(), params.activity!!)
                val newStartDate = Utils.evaluateExpression(startDate, formViewPresenterImpl.getSelectedValues(), params.activity!!)
                var formatter1: SimpleDateFormat?
                val evaluatedEventStartHour = Utils.evaluateExpression(eventStartHour, formViewPresenterImpl.getSelectedValues(), params.activity!!)
                val evaluatedEventEndHour = Utils.evaluateExpression(eventEndHour, formViewPresenterImpl.getSelectedValues(), params.activity!!)

                val evaluatedEventOrganizerMail = Utils.evaluateExpression(eventOrganizerMail, formViewPresenterImpl.getSelectedValues(), params.activity!!)
                val evaluatedEventAttendeeMail = Utils.evaluateExpression(eventAttendeeMail, formViewPresenterImpl.getSelectedValues(), params.activity!!)


                // The pattern depends on whether both evaluated times are empty. It is "hh:mm a"
                // when both are empty, otherwise "hh:mm".
                formatter1 = if (isNullOrEmptyValue(evaluatedEventStartHour) && isNullOrEmptyValue(evaluatedEventEndHour)) {
                    SimpleDateFormat("hh:mm a")
                } else {
                    SimpleDateFormat("hh:mm")
                }
                val eventStartHr = formatTime(evaluatedEventStartHour, formatter1, formatter, "s")
                val eventEndHr = formatTime(evaluatedEventEndHour, formatter1, formatter, "e")


                // The indexing below expects text like "09:30:00 PM". Splitting on the space gives
                // the time and the marker, and splitting on ':' gives hour, minute and second.
                val startHr = eventStartHr!!.split(" ")
                val startArr = startHr[0].split(":")
                var endTime: List<String>? = null
                var eH: List<String>? = null
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    endTime = eventEndHr!!.split(" ")
                    eH = endTime[0].split(":")
                }


                val dateArr = splitDate(newStartDate)

                val startDateObj = Calendar.getInstance()
                // splitDate is indexed as year, month, day. Calendar months are zero-based, so
                // month 3 is stored as 2.
                startDateObj.set(dateArr!![0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt())
                val endDateObj = Calendar.getInstance()
                endDateObj.set(dateArr[0].toInt(), dateArr[1].toInt() - 1, dateArr[2].toInt())
                val sh = startHr[1]
                var eh: String? = ""
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    eh = endTime!![1]
                }

                // HOUR is set here only as a first value. HOUR_OF_DAY below replaces it from the
                // AM/PM marker.
                startDateObj[Calendar.HOUR] = Integer.valueOf(startArr[0])
                startDateObj[Calendar.MINUTE] = Integer.valueOf(startArr[1])
                startDateObj[Calendar.SECOND] = Integer.valueOf(startArr[2])
                if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                    endDateObj[Calendar.HOUR] = Integer.valueOf(eH!![0])
                    endDateObj[Calendar.MINUTE] = Integer.valueOf(eH[1])
                    endDateObj[Calendar.SECOND] = Integer.valueOf(eH[2])
                }

                // Convert the 12-hour values with their AM/PM marker to HOUR_OF_DAY
                try {
                    // 12 AM maps to 0, 12 PM stays 12, and other PM hours add 12, so "09 PM"
                    // becomes 21.
                    if (sh == "AM") {
                        if (!(startArr[0] == "12")) {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0])
                        } else {
                            startDateObj[Calendar.HOUR_OF_DAY] = 0
                        }
                    } else {
                        if (startArr[0] == "12") {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0])
                        } else {
                            startDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(startArr[0]) + 12
                        }
                    }
                    if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                        if (eh == "AM") {
                            if (!(eH!![0] == "12")) {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0])
                            } else {
                                endDateObj[Calendar.HOUR_OF_DAY] = 0
                            }
                        } else {
                            if (eH!![0] == "12") {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0])
                            } else {
                                endDateObj[Calendar.HOUR_OF_DAY] = Integer.valueOf(eH[0]) + 12

                            }

                        }
                    }

                } catch (e: ParseException) {
                    e.printStackTrace()
                    AppUtils.hideProgress()
                    return false
                }

                try {
                    // Without an end time, 0 is passed in place of the end millis.
                    val eventId: Long = if (!isNullOrEmptyValue(evaluatedEventEndHour)) {
                        Utils.addCalendarEvent(
                            params.activity!!,
                            newEventTitle, eventDescription, eventLocation, 1, startDateObj.timeInMillis, true, true,
                            endDateObj.timeInMillis, evaluatedEventOrganizerMail!!, evaluatedEventAttendeeMail!!,
                            eventAddOrganizer
                        )
                    } else {
                        Utils.addCalendarEvent(
                            params.activity!!,
                            newEventTitle, eventDescription, eventLocation, 1, startDateObj.timeInMillis, true, true,
                            0, evaluatedEventOrganizerMail!!, evaluatedEventAttendeeMail!!,
                            eventAddOrganizer
                        )
                    }
                    // The id returned for the new event is stored at EVENT_ID_PATH.
                    DbMiddleware.updateObjectPath(eventIdPath, eventId, false, params.activity!!)
                } catch (e: Exception) {
                    // A failure while adding or storing the event hides the progress and the
                    // method returns false.
                    AppUtils.hideProgress()
                    return false
                }

            }
            // Returns true when calendar permission is held and no add failed, even if there was
            // no definition row and nothing was added.
            return true
        } else {
            // Without permission, nothing is added. Permission is requested and false is returned.
            formViewPresenterImpl.requestPermissions(
                params.activity!!,
                formViewPresenterImpl.calendarPermissions,
                12316
            )
        }

        return false
    }

    fun openLinkedObject(params: Params) {
        val objectType = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
        val controlId = params.mActionTaskDefinitionRow!!.optString("CONTROL_ID")
        val controlDatum = params.controlData[controlId]?.get(0)
        CopManager.objectType = objectType
        // The active key comes from ActivityLogger before saveObject runs, so it reflects the state
        // before this object is pushed.
        CopManager.activeKey = ActivityLogger.getObjectId(CopManager.objectType)
        ActivityLogger.saveObject(objectType, controlDatum.toString(), "", params.activity!!)
        CopManager.currentActiveHolderPosition = 1
    }


    fun bindControlView(
        params: Params, formViewPresenterImpl: FormViewPresenterImpl
    ) {
        // A missing CONTROL_ID reads as 0 and goes straight to the first tooltip.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")

        if (controlId != 0) {
            try {
                val formObject =
                    (formViewPresenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).getCurrentData()
                val v = formViewPresenterImpl.formLayout.findViewById<View>( controlId )
                formViewPresenterImpl.attachToView(v,formObject)
            } catch (e: Exception) {
                formViewPresenterImpl.showFirstTooltip()
            }

        } else {
            formViewPresenterImpl.showFirstTooltip()
        }
    }

    fun showRetryDialog(params: Params) {
        // The dialog's action runs checkLogoutStatus with the same params.
        NotifyUtils.showDialog(params.activity!!, CopManager.getMessage("LOG101", params.activity!!), {
            checkLogoutStatus(
                params
            )
        }, false)

    }

    fun openReferenceSource(params: Params) {
        if (params.mActionTaskDefinitionRow != null) {
            // Form sources use REF_KEY_1 as the number itself. Other sources read it as a JSON
            // path only when it contains "$.", with "" as the default.
            val isForm = params.mActionTaskDefinitionRow!!.optString("ACTION_SOURCE") == "F"
            var number: String? =""

            if (isForm) {
                number = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
            } else {
                val refKey = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                if (refKey.contains("$.")) {
                    val objectType = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                    number = DbMiddleware.getJsonString(objectType, "", params.activity!!)
                } else if (refKey.contains("$$.")) {

                }

            }

            // The number stays "" when REF_KEY_1 contains no "$.".
            AppUtils2.sendSms(params.activity, number)
        }
    }

    // Runs the action tasks defined on a form.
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
            formViewPresenterImpl.requestPermissions(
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
            intent.putExtra(
                "SUCCESS_URL",
                params.mActionTaskDefinitionRow?.optString("SUCCESS_URL")
            )
            intent.putExtra(
                "FAILURE_URL",
                params.mActionTaskDefinitionRow?.optString("FAILURE_URL")
            )
            intent.putExtra(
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
                    if (ActionFilter.evaluateBusinessRule(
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
            actionTaskHandler.syncGroup(activity, refKey1)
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
                    valueTobeSelected = null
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
                    context = activity2,
                    layout = layout,
                    mParentLayoutHashMap = layoutHashMap,
                    autoCompleteTextViewData = autoComplete,
                    selectedGroupId = mActionTaskDefinitionRow.optInt(
                        "CONTROL_GROUP_ID"
                    ),
                    valueTobeSelected = null
                )
            }
            // A non-blank DEFAULT_MSGID_ON_FAIL is looked up and shown as an ERROR message after
            // the reset.
            val msgId = info.optString("DEFAULT_MSGID_ON_FAIL")
            if (!AppUtils2.isBlankValue(msgId)) {
                val formView = params.formView!!
                val activity3 = params.activity!!
                formView.showMessage(
                    type = "ERROR",
                    message = CopManager.getMessage(msgId, activity3)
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
                formViewPresenterImpl.inAppSdk = LibraryRouter.instance
                val data: HashMap<String, Any> = HashMap()
                data["EVENT_NAME"] = eventName.toString()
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

    // Notes a task step that was passed over: the app to launch is missing, or a date or time did
    // not parse.
    private fun handleException() = Logger.logWarning("Tasks", "task step skipped")

    fun sendEnabledState(params: Params,formViewPresenterImpl: FormViewPresenterImpl) {
        try {
            val definitionRow: JSONObject? = params.mActionTaskDefinitionRow
            if (definitionRow != null) {

                // The ENABLED flag is sent as action 24. Failures are logged and swallowed, the
                // same way as in sendEvent.
                val enabledFlag =
                    Utils.optBooleanValue(definitionRow, "ENABLED")
                formViewPresenterImpl.inAppSdk = LibraryRouter.instance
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


    // Places markers on the control's map from the paths in the task definition and moves the camera to them.
    fun executeMapAction(params: Params, presenterImpl: FormViewPresenterImpl, onSuccessAction: ((String?) -> Unit)?, onFailedAction: ((String?) -> Unit)?): Boolean {
        // A missing CONTROL_ID gives 0, so controlData stays an empty object, the GMAP check below
        // fails and the method returns true without touching any map.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        var controlData = JSONObject()
        // The same widget-map entry is cast to FormFieldRenderer here and to ControlRow below, so
        // the registered widget has to be both.
        if (controlId != 0) controlData = (presenterImpl.widgetMap[controlId.toString()] as FormFieldRenderer).getCurrentData()
        val viewOrListPathOrObjectPath = params.mActionTaskDefinitionRow!!.optString("VIEW_OR_ARRAY_PATH_OR_SINGLE_OBJECT_OF_ARRAY_PATH")
        val latLngPathOrColumns = params.mActionTaskDefinitionRow!!.optString("LAT_LONG_PATH_OR_COLUMN_NAMES")
        val addressPath = params.mActionTaskDefinitionRow!!.optString("ADDRESS_PATH")
        val markerOutOfCircle = params.mActionTaskDefinitionRow!!.optString("MARKER_OUT_OF_CIRCLE")

        // Only GMAP controls are handled. Every other control type falls through to the final
        // return true.
        if (controlData.optString("CONTROL_TYPE") == "GMAP") {
            val controlRow = presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val model = (presenterImpl.widgetMap[controlId.toString()] as ControlRow).getModel()

            if (!AppUtils2.isNullOrEmptyValue(viewOrListPathOrObjectPath)) {
                // A path starting with "$" is evaluated as an expression against the control data
                // snapshot. Any other value is passed to the Utils query helpers as a source name.
                if (viewOrListPathOrObjectPath.startsWith("\$", true)) {
                    // A "*" in the path means the expression yields a JSON array of rows. Without
                    // it, the result is parsed as a single JSON object.
                    if (viewOrListPathOrObjectPath.contains("*", true)) {
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            // "~" separates two column names, latitude first, e.g. "LAT~LNG".
                            // Parts after the second one are ignored.
                            if (latLngPathOrColumns.contains("~")) {
                                val latLngColAr = latLngPathOrColumns.split("~")
                                val latCol = latLngColAr[0]
                                val lngCol = latLngColAr[1]
                                val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.controlDataMap, params.activity!!)
                                val jsonArr = JSONArray(strJsonData)
                                val builder = LatLngBounds.Builder()
                                var hasMarker = false
                                for (j in 0 until jsonArr.length()) {
                                    // Every element must be a JSON object. Any other element makes
                                    // the cast throw and aborts the whole action.
                                    val jsonData = jsonArr.get(j) as JSONObject
                                    val lat = jsonData.optString(latCol).toDouble()
                                    val lng = jsonData.optString(lngCol).toDouble()
                                    var showMarker = true
                                    controlRow.getOverlay()?.let {
                                        // Only "N" hides points outside the overlay circle. Any
                                        // other value shows every point, and without an overlay
                                        // nothing is filtered.
                                        if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                    }
                                    if (showMarker) {
                                        val latLng = LatLng(lat, lng)
                                        val options = MarkerOptions()
                                        options.position(latLng)
                                        // The bounds include only the markers actually added, so
                                        // filtered points do not widen the camera area.
                                        builder.include(model.addMarker(options).position)
                                        hasMarker = true
                                    }
                                }
                                // Fits all markers into view with 100 pixels of padding around the
                                // bounds. With no marker the camera is left as it is.
                                if (hasMarker) {
                                    val bounds = builder.build()
                                    val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                    model.moveCamera(cu)
                                }
                                // Returning here keeps the "~" form from also running the
                                // single-field branch below, which would use the whole "LAT~LNG"
                                // text as one key.
                                return true
                            }
                        }

                        // Reached only without "~". The whole value names one field holding
                        // "lat,lng", e.g. "12.5,77.6" gives lat 12.5 and lng 77.6.
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.controlDataMap, params.activity!!)
                            val jsonArr = JSONArray(strJsonData)
                            val builder = LatLngBounds.Builder()
                            var hasMarker = false
                            for (j in 0 until jsonArr.length()) {
                                val jsonData = jsonArr.get(j) as JSONObject
                                val latLngVal = jsonData.optString(latLngPathOrColumns)
                                val latLngSplit = latLngVal.split(",")
                                val lat = latLngSplit[0].toDouble()
                                val lng = latLngSplit[1].toDouble()
                                var showMarker = true
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                }
                                if (showMarker) {
                                    val latLng = LatLng(lat, lng)
                                    val options = MarkerOptions()
                                    options.position(latLng)
                                    builder.include(model.addMarker(options).position)
                                    hasMarker = true
                                }
                            }
                            if (hasMarker) {
                                val bounds = builder.build()
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                            }
                        } else if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                            val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.controlDataMap, params.activity!!)
                            val jsonArr = JSONArray(strJsonData)
                            // The address expression is evaluated once against the selected
                            // values. Its result is the key read from every row.
                            val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)
                            for (j in 0 until jsonArr.length()) {
                                val jsonData = jsonArr.get(j) as JSONObject
                                val res = jsonData.optString(address)
                                geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                            }
                        }
                    } else {
                        val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.controlDataMap, params.activity!!)
                        val jsonData = JSONObject(strJsonData)
                        val builder = LatLngBounds.Builder()
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            if (latLngPathOrColumns.contains("~")) {
                                val latLngColAr = latLngPathOrColumns.split("~")
                                val latCol = latLngColAr[0]
                                val lngCol = latLngColAr[1]
                                val lat = jsonData.optString(latCol).toDouble()
                                val lng = jsonData.optString(lngCol).toDouble()
                                // With an overlay and "N", a point outside the circle gets no marker
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle == "N" && isOutsideCircle(lat, lng, it)) {
                                        return true
                                    }
                                }

                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)

                                val bounds = builder.build()
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                                return true
                            }
                        }

                        // Only the single-field "lat,lng" form gets here, because the "~" branch
                        // above always returns.
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            val latLngVal = jsonData.optString(latLngPathOrColumns)
                            val latLngSplit = latLngVal.split(",")
                            val lat = latLngSplit[0].toDouble()
                            val lng = latLngSplit[1].toDouble()
                            var showMarker = true
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                            }
                            if (showMarker) {
                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)

                                val bounds = builder.build()
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                            }
                        } else {
                            // With no lat/lng setting, the address key is taken from the selected
                            // values and looked up in the single object.
                            val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)
                            val res = jsonData.optString(address)
                            geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                        }
                    }
                } else {
                    // Non-"$" paths go to the query helpers, which return the coordinate values
                    // directly instead of JSON.
                    val builder = LatLngBounds.Builder()
                    var hasMarker = false
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        if (latLngPathOrColumns.contains("~")) {
                            val latLngColAr = latLngPathOrColumns.split("~")
                            val latCol = latLngColAr[0]
                            val lngCol = latLngColAr[1]
                            val dataList = Utils.queryLatLngPairs(viewOrListPathOrObjectPath, params.activity!!, latCol, lngCol)
                            // A null result from the query adds no markers, and the camera is then
                            // left as it is.
                            dataList?.forEach {
                                val lat = it.first.toDouble()
                                val lng = it.second.toDouble()
                                var showMarker = true
                                // lat and lng are read before this lambda's it shadows the pair,
                                // so the shadowing does not change them.
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                }
                                if (showMarker) {
                                    val latLng = LatLng(lat, lng)
                                    val options = MarkerOptions()
                                    options.position(latLng)
                                    builder.include(model.addMarker(options).position)
                                    hasMarker = true
                                }
                            }
                            if (hasMarker) {
                                val bounds = builder.build()
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                            }
                            return true
                        }
                    }
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        val dataList = Utils.queryLatLng(viewOrListPathOrObjectPath, params.activity!!, latLngPathOrColumns)
                        dataList?.forEach {
                            val latLngSplit = it.split(",")
                            val lat = latLngSplit[0].toDouble()
                            val lng = latLngSplit[1].toDouble()
                            var showMarker = true
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                            }
                            if (showMarker) {
                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)
                                hasMarker = true
                            }
                        }
                        if (hasMarker) {
                            val bounds = builder.build()
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                            model.moveCamera(cu)
                        }
                    } else if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                        // In this mode addressPath names the column holding the address text for
                        // each row.
                        val dataList = Utils.queryLatLng(viewOrListPathOrObjectPath, params.activity!!, addressPath)
                        dataList?.forEach {
                            val res = it
                            geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                        }
                    }
                }
            } else {
                // With no source path, the coordinates come from expressions over the selected
                // values, and the setting must start with "$".
                if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns) && latLngPathOrColumns.startsWith("$")) {
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns) && latLngPathOrColumns.contains("~")) {
                        val latLngColAr = latLngPathOrColumns.split("~")
                        // Each half is its own expression, e.g. "$lat~$lng". A null result from
                        // either half skips the marker but still returns true.
                        val lat = Utils.evaluateExpression(latLngColAr[0], presenterImpl.getSelectedValues(), params.activity!!)?.toDouble()
                        val lng = Utils.evaluateExpression(latLngColAr[1], presenterImpl.getSelectedValues(), params.activity!!)?.toDouble()
                        if (lat != null && lng != null) {
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") {
                                    // A point outside the circle ends the action with no marker
                                    // and no camera move.
                                    if (isOutsideCircle(lat, lng, it)) return true
                                }
                            }
                            // A single point gets a fixed zoom of 15 instead of a bounds fit.
                            val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f)
                            val options = MarkerOptions()
                            options.position(LatLng(lat, lng))
                            model.addMarker(options)
                            model.moveCamera(zoom)
                        }
                        return true
                    }
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        val splitLatLng = Utils.evaluateExpression(latLngPathOrColumns, presenterImpl.getSelectedValues(), params.activity!!)?.split(",")
                        // The expression must yield "lat,lng". A null result fails the !! here.
                        val lat = splitLatLng?.get(0)!!.toDouble()
                        val lng = splitLatLng[1].toDouble()
                        controlRow.getOverlay()?.let {
                            if (markerOutOfCircle == "N") {
                                if (isOutsideCircle(lat, lng, it)) return true
                            }
                        }
                        val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f)
                        val options = MarkerOptions()
                        options.position(LatLng(lat, lng))
                        model.addMarker(options)
                        model.moveCamera(zoom)
                        return true
                    }
                    return true
                }

                // An address containing "$" is evaluated as an expression against the selected
                // values. Otherwise it is geocoded as literal text below.
                if (!AppUtils2.isNullOrEmptyValue(addressPath) && addressPath.contains("$")) {
                    val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)!!
                    geocodeAndMoveMarker(address, model, controlRow, markerOutOfCircle, params, presenterImpl)
                    return true
                }

                if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                    geocodeAndMoveMarker(addressPath, model, controlRow, markerOutOfCircle, params, presenterImpl)
                }
            }
        }
        // Every path that does not throw returns true.
        return true
    }

    /**
     * Does nothing without a definition row. A missing CONTROL_ID passes 0 to updateControl.
     */
    fun refreshControl(params: Params) {
        params.mActionTaskDefinitionRow?.let {
            val controlId = it.optInt("CONTROL_ID")
            params.formView?.setControlEnabled(controlId, false, params)
        }
    }

    fun processKeyValues(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        val definitionRow = params.mActionTaskDefinitionRow
        if (definitionRow != null) {
            TraceLogger.logParams(params)
            // KEY_VALUE_DATA must be present. A missing array makes this cast throw.
            val keyValueData = definitionRow.optJSONArray("KEY_VALUE_DATA") as JSONArray
            val pathUpdates = LinkedHashMap<String, Any?>()
            for (i in 0 until keyValueData.length()) {
                val keyPath = keyValueData.optJSONObject(i).optString("KEY")
                val value = keyValueData.optJSONObject(i).optString("VALUE")
                val businessRule = keyValueData.optJSONObject(i).optInt("VISIBILITY_VALID_ID")
                // Entries whose visibility rule fails are skipped entirely, including their value
                // resolution.
                if (!ActionFilter.evaluateBusinessRule(params.activity!!, params.controlData, businessRule)) continue
                val newValue = resolveValue(
                    value,
                    params,
                    keyValueData.optJSONObject(i).optString("LAST_USED_SEQ"),
                    keyValueData.optJSONObject(i).optString("REF_KEY1")
                )
                // "$$." keys update a form control at once, "$." keys go to stored data, and keys
                // with neither prefix are dropped.
                if (keyPath.startsWith("$$.")) {
                    TraceLogger.logControl(params.activity!!, keyPath, newValue)
                    updateFieldValue(keyPath, params, newValue, presenterImpl)
                } else if (keyPath.startsWith("$.")) {
                    pathUpdates[keyPath] = newValue
                }
            }
            // Path updates are collected and written in a single call after the loop; a later
            // entry with the same path overwrites the earlier value but keeps its first position.
            if (pathUpdates.size > 0) {
                DbMiddleware.updatePathValues(pathUpdates, params.activity!!)
            }
        }
        // This always returns true, even when there is no definition row.
        return true
    }

    fun logEvent(logEvent: Params) {
        val bundle = Bundle()
        val eventName = logEvent.mActionTaskDefinitionRow?.opt("EVENT_NAME").toString()
        // Both the row and KEY_VALUE_DATA must be present, or the cast throws.
        val keyValueData = logEvent.mActionTaskDefinitionRow?.optJSONArray("KEY_VALUE_DATA") as JSONArray
        var name = Utils.evaluateExpression(
            eventName, logEvent.controlData,
            logEvent.activity!!
        )
        if (name == null) name = ""

        for (i in 0..keyValueData.length() - 1) {
            val key =
                Utils.evaluateExpression(
                    keyValueData.getJSONObject(i).opt("KEY").toString(), logEvent.controlData,
                    logEvent.activity!!
                ) ?: ""
            val value =
                Utils.evaluateExpression(
                    keyValueData.getJSONObject(i).opt("VALUE").toString(), logEvent.controlData,
                    logEvent.activity!!
                ) ?: ""
            // A null key or value becomes "". Repeated keys keep the last value.
            bundle.putString(key, value)
        }
        AnalyticsTracker.logEvent(name, bundle)
    }

    fun showReferenceMessage(params: Params) {
        val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow

        if (mActionTaskDefinitionRow != null) {
            // Form-sourced actions dial REF_KEY_1 as written. Other actions dial it only after
            // resolving a "$." path, with an empty default.
            val isFormAction = mActionTaskDefinitionRow.optString("ACTION_SOURCE") == "F"
            var value = ""
            if (isFormAction) {
                value = mActionTaskDefinitionRow.optString("REF_KEY_1")
            } else {
                if (mActionTaskDefinitionRow.optString("REF_KEY_1").contains("$.")) {
                    value = DbMiddleware.getJsonString(
                        mActionTaskDefinitionRow.optString("REF_KEY_1"),
                        "",
                        params.activity!!
                    )
                } else if (mActionTaskDefinitionRow.optString("REF_KEY_1").contains("$$.")) {
                    // control references are not resolved here
                }
            }

            // This dials even when no value was resolved.
            AppUtils2.dialPhoneNumber(params.activity, value)
        }
    }

    fun validateFormLayout(
        activity: Activity,
        registerForm: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        presenterImpl: FormViewPresenterImpl,
        dynamicallyAddControl: Boolean,
        control: JSONObject?
    ): Boolean {
        val controlGroupId = control?.optString("CONTROL_GROUP_ID")
        val controlId = control?.optString("CONTROL_ID")
        // The MANDATORY flags change only when the control has a group id or a control id. The map
        // is changed in place, so later validations see the new flags.
        if (!(controlGroupId.isNullOrEmpty() && controlId.isNullOrEmpty())) {
            mParentLayoutHashMap.keys.forEach {
                if (mParentLayoutHashMap[it]?.optString("CONTROL_GROUP_ID") == controlGroupId) {
                    // A dynamically added control with the same group and id becomes mandatory.
                    // Otherwise the matching control becomes optional.
                    if (dynamicallyAddControl && mParentLayoutHashMap[it]?.optString("CONTROL_ID") == controlId) {
                        if (mParentLayoutHashMap[it]?.optString("MANDATORY") == "N")
                            mParentLayoutHashMap[it]?.put("MANDATORY", "Y")
                    } else {
                        if (mParentLayoutHashMap[it]?.optString("CONTROL_ID") == controlId) {
                            if (mParentLayoutHashMap[it]?.optString("MANDATORY") == "Y")
                                mParentLayoutHashMap[it]?.put("MANDATORY", "N")
                        }
                    }
                }
            }
        }
        val validateForm = FormValidator.validateForm(
            activity,
            registerForm,
            mParentLayoutHashMap,
            autoCompleteTextViewData,
            true,
            false,
            presenterImpl
        )

        return validateForm
    }

    fun deleteCalendarEvent(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        // Without calendar permission it asks for it and returns false, so nothing is deleted on
        // this call.
        if (!presenterImpl.hasCalendarPermissions(params.activity!!)) {
            presenterImpl.requestPermissions(params.activity!!, presenterImpl.calendarPermissions, 12316)
            return false
        }
        val eventIdPath = params.mActionTaskDefinitionRow!!.optString("EVENT_ID_PATH")
        // Refresh comes before evaluation so the expression reads the current selected values.
        presenterImpl.refresh()
        val eventId = Utils.evaluateExpression(eventIdPath, presenterImpl.getSelectedValues(), params.activity!!)
        // The evaluated id must be numeric. A null result becomes "null" and, like any non-number,
        // makes toLong throw.
        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId.toString().toLong())
        params.activity!!.contentResolver.delete(deleteUri, null, null)
        return true
    }

    fun showConfirmDialog(
        params: Params,
        presenterImpl: FormViewPresenterImpl,
        successTransform: ((String?) -> Unit)?,
        errorTransform: ((String?) -> Unit)?
    ): Boolean {
        val definitionRow = params.mActionTaskDefinitionRow
        if (definitionRow != null) {
            // The presenter's activity must be a BaseDrawerActivity, or this cast throws.
            val activity = (presenterImpl.activity) as BaseDrawerActivity
            val fragmentManager = activity.supportFragmentManager
            val cs1 = definitionRow.optString("TITLE")
            val title = Utils.getLocalizedValue(cs1, definitionRow.opt("TITLE_CAPTION_LANGUAGES"))
            val cs2 = definitionRow.optString("SUBMIT_LABEL")
            val submitText =
                Utils.getLocalizedValue(cs2, definitionRow.opt("SUBMIT_CAPTION_LANGUAGES"))
            val cs3 = definitionRow.optString("CANCEL_LABEL")
            val cancelText =
                Utils.getLocalizedValue(cs3, definitionRow.opt("CANCEL_CAPTION_LANGUAGES"))
            val multipleTrigger =
                definitionRow.optString("MULTIPLE_TRIGGER").equals("Y", true)
            // Unless MULTIPLE_TRIGGER is "Y" (any case), the dialog appears only while the session
            // flag is unset. The flag is set right after, so it shows once.
            if (multipleTrigger || (!multipleTrigger && !SessionPrefs.instance
                    .getBoolean2(CopApplication.getInstance(), SessionPrefs.instance.languageTaskTriggered, false))
            ) {
                val args = Bundle()
                args.putString("TITLE", title)
                args.putString("SUBMIT_LABEL", submitText)
                args.putString("CANCEL_LABEL", cancelText)
                LanguageDialogFragment.show(fragmentManager, args, false)
                SessionPrefs.instance
                    .saveBoolean(CopApplication.getInstance(), SessionPrefs.instance.languageTaskTriggered, true)
            }
            // This runs whether or not the dialog was shown.
            presenterImpl.showOptionsWithFlag(
                params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                params.currentControlData!!,
                successTransform,
                errorTransform,
                params.from ?: "", "",
                params.isRecuring
            )
        }
        // This always returns false, even when there is no definition row.
        return false
    }

    fun buildOutput(
        param: Params,
        presenterImpl: FormViewPresenterImpl
    ): Boolean {
        val definitionRow = param.mActionTaskDefinitionRow
        if (definitionRow != null) {
            val keyValueData = definitionRow.optJSONArray("KEY_VALUE_DATA")
            val output = JSONObject()
            output.put("OUTPUT_PARAM", definitionRow.optString("OUTPUT_PARAM"))
            output.put("PHOTO_DOC_ID", definitionRow.optString("PHOTO_DOC_ID"))
            output.put("DOCUMENT_DOC_ID", definitionRow.optString("DOCUMENT_DOC_ID"))
            output.put(
                "IMAGE_DESTINATION",
                definitionRow.optString("IMAGE_DESTINATION")
            )
            output.put(
                "KEEP_DELETED_IMAGE",
                definitionRow.optString("KEEP_DELETED_IMAGE")
            )
            // optInt gives 0 when the field is missing.
            output.put("TASK_SEQ", param.mActionTaskDefinitionRow?.optInt("TASK_SEQ"))
            output.put("CONTROL_ID", param.mActionTaskDefinitionRow?.optInt("CONTROL_ID"))
            output.put("isRecuring", param.isRecuring)
            output.put("currentControlData",param.currentControlData)
            // Authentication starts only when KEY_VALUE_DATA is present.
            if (keyValueData != null) {
                val dataMap = HashMap<String, Any>()
                for (i in 0 until keyValueData.length()) {
                    val key = keyValueData.optJSONObject(i).optString("KEY")
                    var value = Utils.evaluateExpression(
                        keyValueData.optJSONObject(i).optString("VALUE"),
                        presenterImpl.controlDataMap, presenterImpl.activity
                    )
                    if (value == null) {
                        value = ""
                    }
                    dataMap[key] = value
                }
                // These are put after the loop, so they replace any KEY_VALUE_DATA entries also
                // named ACTIVITY or OUTPUT.
                dataMap["ACTIVITY"] = presenterImpl.activity
                dataMap["OUTPUT"] = output
                presenterImpl.launchDocumentSdk(dataMap)
            }
        }
        return false
    }

    fun syncTasks(
        params: Params,
        presenterImpl: FormViewPresenterImpl,
        successTransform: ((String?) -> Unit)?,
        errorTransform: ((String?) -> Unit)?
    ): Boolean {
        return try {
            // The callback only acts when SYNC_SEQUENTIALLY is "Y": on success it resumes options
            // at TASK_SEQ, on failure it reports the message. Otherwise the result is ignored.
            val imageSync = ImageSync(params.activity!!.applicationContext) { status, message ->
                if (status) {
                    if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) == "Y")
                        presenterImpl.showOptionsWithFlag(
                            params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                            params.currentControlData!!,
                            successTransform,
                            errorTransform,
                            params.from ?: "", "",
                            params.isRecuring
                        )
                } else {
                    if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) == "Y") {
                        errorTransform?.invoke(message)
                        AppUtils.hideProgress()
                        params.formView?.showMessage("INFO", message)
                    }
                }
            }
            imageSync.syncImages()
            // Non-sequential sync returns true so the chain goes on without waiting. Sequential
            // sync returns false and the callback continues or reports instead.
            if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) != "Y")
                true
            else false
        }catch (e:Exception){
            Logger.logDebug(ActionTaskHandler2::class.java.simpleName,e.message)
            false
        }
    }

    fun reloadForm(
        params: Params,
        presenterImpl: FormViewPresenterImpl
    ): Boolean {
        // Recurring runs skip revalidation and report success.
        if(params.isRecuring) return true

        if (params.mActionTaskDefinitionRow != null) {
            TraceLogger.logParams(params)
            FormValidator.resetValidation()
            FormValidator.validateForm(
                params.activity!!, params.formLayout!!, params.mParentLayoutHashMap,
                params.autoCompleteTextViewData, false, true, presenterImpl
            )
        }
        return true
    }

    /**
     * Runs map, Play Store, exit, logout and record-sync actions, each configured by
     * params.mActionTaskDefinitionRow.
     */

    /**
     * Draws a circle and a marker on a GMAP control from LOCATION_TYPE, LOCATION and
     * CIRCLE_RADIUS. Any other control type is left untouched.
     */
    fun showLocation(params: Params, presenterImpl: FormViewPresenterImpl, c1: ((String?) -> Unit)?, c2: ((String?) -> Unit)?) {
        // optInt returns 0 when CONTROL_ID is absent. The empty JSON then has no CONTROL_TYPE, so
        // nothing is drawn.
        val controlId: Int = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlJSON: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).getCurrentData()
        } else {
            JSONObject()
        }

        val circle_radius = params.mActionTaskDefinitionRow!!.optString("CIRCLE_RADIUS")
        val location_type: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE")
        val location_source: String = params.mActionTaskDefinitionRow!!.optString("LOCATION")


        val controlType: String = controlJSON.optString("CONTROL_TYPE")
        if (controlType == "GMAP") {
            val gMapImpl: ControlRow = presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val map: GoogleMap = (gMapImpl).getMap()

            if (!AppUtils2.isNullOrEmptyValue(location_type)){
                if ((location_type == "Lattitude/Longitude")){
                    if (!AppUtils2.isNullOrEmptyValue(location_source)) {
                        // "latitude~longitude", each part an expression of its own
                        if(location_source.contains("~")){
                            val latlon=location_source.split("~")
                            val recLat= latlon[0]
                            val lat = Utils.evaluateExpression(recLat,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()
                            val recLon= latlon[1]
                            val lon = Utils.evaluateExpression(recLon,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()

                            val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()

                            if (lat != null && lon != null){
                                val circleOptions: CircleOptions = CircleOptions()
                                circleOptions.center(LatLng(lat, lon))
                                // CIRCLE_RADIUS must evaluate to a number, taken by the Maps API
                                // as metres.
                                circleOptions.radius(recRadius!!)
                                circleOptions.fillColor(Color.RED)
                                circleOptions.strokeWidth(3.0f)
                                circleOptions.strokeColor(ContextCompat.getColor(params.activity!!, R.color.MapCirclecolor))
                                gMapImpl.setCircle(map.addCircle(circleOptions))

                                // Zoom 15 centres the camera on the same point as the circle and
                                // the marker.
                                val cu = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f)
                                val sr = MarkerOptions()
                                sr.position(LatLng(lat,lon))
                                map.addMarker(sr)
                                map.moveCamera(cu)
                            }
                            // This return also covers the case where either part fails to
                            // evaluate, so a "~" source never falls through to the comma form
                            // below and draws nothing.
                            return
                        }
                    }
                    // otherwise the whole expression evaluates to "latitude,longitude"
                    val circleLatLong = Utils.evaluateExpression(location_source,  presenterImpl.getSelectedValues(),params.activity!!)?.split(",")
                    // For example, "12.97,77.59" gives lat 12.97 and lon 77.59. The value needs a
                    // comma, or there is no second part to read.
                    val lat = java.lang.Double.parseDouble(circleLatLong?.get(0))
                    val lon = java.lang.Double.parseDouble(circleLatLong?.get(1))
                    val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()

                    val circleOptions: CircleOptions = CircleOptions()
                    circleOptions.center(LatLng(lat, lon));
                    circleOptions.radius(recRadius!!);
                    circleOptions.fillColor(Color.RED);
                    circleOptions.strokeWidth(3f)
                    circleOptions.strokeColor(ContextCompat.getColor(params.activity!!, R.color.MapCirclecolor))
                    gMapImpl.setCircle(map.addCircle(circleOptions))

                    val cu = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f)
                    val sr = MarkerOptions()
                    sr.position(LatLng(lat,lon))
                    map.addMarker(sr)
                    map.moveCamera(cu)

                }
                else if ((location_type == "Address")){
                    // A "$" marks the address as an expression over selectedValues. Otherwise
                    // LOCATION is geocoded as literal text.
                    if (location_source.contains("$")){
                        val circleLatLong = Utils.evaluateExpression(location_source,  presenterImpl.getSelectedValues(),params.activity!!)
                        val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()
                        geocodeAndDrawCircle(circleLatLong!!, map, gMapImpl, params, presenterImpl, recRadius!!)
                    }
                    else{
                        val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.getSelectedValues(),params.activity!!)?.toDouble()
                        geocodeAndDrawCircle(location_source, map, gMapImpl, params, presenterImpl, recRadius!!)
                    }
                }
            }
        }
        return
    }

    fun openPlayStore(params: Params) {
        val actionBody = params.mActionTaskDefinitionRow
        val packageName: String? = actionBody?.optString("PACKAGE_NAME")

        try {
            // The market: scheme opens the Play Store app. When no activity can handle it, the web
            // page for the same package is opened instead.
            params.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            params.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun confirmExit(params: Params) {
        val message = CopManager.getMessage("EXIT101", params.activity!!)
        NotifyUtils.showDialog(params.activity!!, message, NonCanceFinishAffinityAction(params), false)
    }

    /**
     * Always returns true, whatever was drawn.
     */
    fun loadLocations(params: Params, presenterImpl: FormViewPresenterImpl, c1: ((String?) -> Unit)?, c2: ((String?) -> Unit)?): Boolean {
        val controlId: Int = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlJSON: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).getCurrentData()
        } else {
            JSONObject()
        }

        val location_type: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE").trim()
        // Reads LOCATION_SOURCE, where showLocation reads LOCATION, and all three values are
        // trimmed.
        val location_source: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_SOURCE").trim()
        val location_value: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_VALUE").trim()

        // At most one settings screen opens: GPS is checked only when the network is connected,
        // and neither check stops the drawing below.
        if (!isNetworkConnected(params, presenterImpl)){
            openLocationSettings2(params, presenterImpl)
        }
        else if (!isGpsEnabled(params, presenterImpl)){
            openLocationSettings(params, presenterImpl)
        }

        if (controlJSON.optString("CONTROL_TYPE") == "GMAP") {
            val gMapImpl: ControlRow = presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val map: GoogleMap = gMapImpl.getMap()
            // Old overlays are cleared first so repeated runs replace the routes or markers
            // instead of stacking them.
            clearMapOverlays(gMapImpl)
            if (!AppUtils2.isNullOrEmptyValue(location_type)){
                // Matched ignoring case here. "Address" below and both types in showLocation must
                // match exactly.
                if (location_type.equals("Lattitude/Longitude", true)){
                    if (!AppUtils2.isNullOrEmptyValue(location_source)) {
                        // A "$" prefix marks LOCATION_SOURCE as an expression over
                        // controlDataSnapshot, whereas showLocation evaluates against
                        // selectedValues.
                        if (location_source.startsWith("$")) {
                            // A "*" means the expression yields a JSON array, and each element's
                            // LOCATION_VALUE field is drawn. Without it the result is a single
                            // JSON object.
                            if (location_source.contains("*", true)) {
                                if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                    val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataMap,params.activity!!)
                                    val dataArray = JSONArray(controlValues)
                                    for (i in 0 until dataArray.length()) {
                                        val latLng = (dataArray.get(i) as JSONObject).optString(location_value)
                                        // One drawDirections call is made per array element, each
                                        // starting from getLocationString.
                                        drawDirections(getLocationString(params, presenterImpl), latLng!!, map, gMapImpl, params, presenterImpl)
                                    }
                                }
                            } else {
                                if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                    val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataMap,params.activity!!)
                                    val dataObject = JSONObject(controlValues)
                                    val latLng = dataObject.optString(location_value)
                                    drawDirections(getLocationString(params, presenterImpl), latLng!!, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        } else if (location_source.equals("raw", true)) {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_value,  presenterImpl.controlDataMap,params.activity!!)
                                drawDirections(getLocationString(params, presenterImpl), controlValues!!, map, gMapImpl, params, presenterImpl)
                            }
                        } else {
                            // Any other source is handed to Utils.queryLatLng with LOCATION_VALUE.
                            // A null result draws nothing, and every returned string gets its own
                            // route.
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val recordList = Utils.queryLatLng(location_source, params.activity!!, location_value)
                                recordList?.forEach {
                                    drawDirections(getLocationString(params, presenterImpl), it, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        }
                    }
                }
                else if (location_type == "Address"){
                    if (location_source.startsWith("$")) {
                        if (location_source.contains("*", true)) {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataMap,params.activity!!)
                                val dataArray = JSONArray(controlValues)
                                for (i in 0 until dataArray.length()) {
                                    val latLng = (dataArray.get(i) as JSONObject).optString(location_value)
                                    geocodeAddress(latLng, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataMap,params.activity!!)
                                val dataObject = JSONObject(controlValues)
                                val latLng = dataObject.optString(location_value)
                                geocodeAddress(latLng, map, gMapImpl, params, presenterImpl)
                            }
                        }
                    } else if (location_source.equals("raw", true) && !AppUtils2.isNullOrEmptyValue(location_value)) {
                        val controlValues = Utils.evaluateExpression(location_value,  presenterImpl.controlDataMap,params.activity!!)
                        geocodeAddress(controlValues!!, map, gMapImpl, params, presenterImpl)
                    } else {
                        val recordList = Utils.queryLatLng(location_source, params.activity!!, location_value)
                        recordList?.forEach {
                            geocodeAddress(it, map, gMapImpl, params, presenterImpl)
                        }
                    }
                }
            }
        }
        return true
    }

    fun checkLogoutStatus(params: Params) {
        // One shared BooleanRef goes to both result handlers. It defaults to true when the row or
        // its CHECK_LOGOUT_STATUS key is absent.
        val check_logout_status = Ref.BooleanRef()
        check_logout_status.element = true

        if (params.mActionTaskDefinitionRow != null) {
            check_logout_status.element = Utils.optBooleanValue(params.mActionTaskDefinitionRow!!, "CHECK_LOGOUT_STATUS", true)
        }

        val count: Int = DbMiddleware.getUnsyncedCount(params.activity!!)

        // The server request is sent only when no records are left unsynced. Otherwise LOG100 is
        // shown, if a form view exists.
        if (count == 0) {
            if (params.activity != null) {
                APIV2.sendDefaultRequest(params.activity!!, ErrorResultHandler(check_logout_status, params), SuccessListHandler(check_logout_status, params))
                return
            } else {
                return
            }
        }
        if (params.formView != null) {
            params.formView!!.showMessage("ERROR", CopManager.getMessage("LOG100", params.activity!!))
        }
    }

    /**
     * Returns true without syncing when there is no definition row. Otherwise it returns
     * syncTable's result for REF_KEY_1 and RECORD_WHERE_CLAUSE.
     */
    fun processRecords(params: Params, formViewPresenterImpl: FormViewPresenterImpl, c1: ((String?) -> Unit)?, c2: ((String?) -> Unit)?, changeStatus: Boolean = false): Boolean {
        val actionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (actionTaskDefinitionRow != null) {
            val refKey1 = actionTaskDefinitionRow.optString("REF_KEY_1")
            val recordIds = actionTaskDefinitionRow.optString("RECORD_WHERE_CLAUSE")
            return ActionTaskHandler().syncTable(params.activity, refKey1, params, formViewPresenterImpl, c1, c2, recordIds, changeStatus)
        }
        return true
    }

    // This excerpt holds the location, map and navigation actions of the handler: requesting the
    // device location, opening screens, starting the location and map tracking, and moving to the next form.
    // Used here, declared in other parts:
    //   fun isNetworkConnected(params: Params, presenterImpl: FormViewPresenterImpl): Boolean
    //   fun isGpsEnabled(params: Params, presenterImpl: FormViewPresenterImpl): Boolean
    //   fun openLocationSettings(params: Params, presenterImpl: FormViewPresenterImpl)
    //   fun createLocationServiceIntent(params: Params, receiver: TaskResultReceiver, mapsKey: String, s1: String, s2: String): Intent
    //   fun createLocationUpdateIntent(params: Params, mapsKey: String, s1: String, s2: String): Intent
    //   fun isServiceRunning(clazz: Class<*>, params: Params): Boolean
    //   fun resolveLocations(s1: String, s2: String, s3: String, model: ControlModel?, row: GMapImpl?, params: Params, presenterImpl: FormViewPresenterImpl): Iterable<String>?
    //   fun snapToRoads(s1: String, s2: String, model: ControlModel?, row: GMapImpl?, params: Params, presenterImpl: FormViewPresenterImpl)
    //   fun clearMapOverlays(row: GMapImpl?)

    /**
     * Returns "lat,lng" from the GPS provider's last fix only. Example: a fix at 12.97, 77.59
     * gives "12.97,77.59". With no fix or no permission it gives "null,null".
     */
    fun getLocationString(params: Params, presenterImpl: FormViewPresenterImpl): String {
        var lastKnownLocation: Location? = null
        // params.activity must be non-null. A null result of the safe call fails the cast and
        // throws.
        val locationManager = params.activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (Build.VERSION.SDK_INT >= 23) {
            // Both fine and coarse permission must be granted. If either is missing, the location
            // stays null and no request is made.
            if (ContextCompat.checkSelfPermission(params.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(params.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
        } else {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        return lastKnownLocation?.latitude.toString() + "," + lastKnownLocation?.longitude
    }

    fun requestLocation(params: Params, formViewPresenterImpl: FormViewPresenterImpl,
                        onSuccess: ((String?) -> Unit)?, onFail: ((String?) -> Unit)?, isFetchOnly: Boolean = false) {
        try {
            // With no task row or no location utility this returns without calling onSuccess or
            // onFail.
            val actionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return
            val locationUtils = CopManager.mLocationUtil ?: return

            locationUtils.requestLocation(params.activity!!,
                    PresenterActionRunner(params, formViewPresenterImpl, onSuccess, onFail),
                    LocationCallback(actionTaskDefinitionRow, params, formViewPresenterImpl, onSuccess, onFail))
        } catch (e: Exception) {
            Logger.logException(e)
            // Any exception is reported to onFail with a fixed message.
            onFail?.invoke("Unable to request location")
        }
    }

    fun openLocationSettings2(params: Params, presenterImpl: FormViewPresenterImpl) {
        // Opens the general settings screen, not the location settings screen.
        val intent = Intent(android.provider.Settings.ACTION_SETTINGS)

        params.activity?.startActivity(intent)
    }

    fun openSyncScreen(mContext: Context) {
        PWCClient.getInstance(mContext).openSyncScreen(
                if (BuildConfig.USE_BG_IMAGE) "Y" else "N",
                ContextCompat.getColor(mContext, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary),
                ContextCompat.getColor(mContext, dataon.decimal.jsfconnectorapp.connector_prod.R.color.text_color_violet))
    }

    fun openAttachment(params: Params, formViewPresenterImpl: FormViewPresenterImpl, onFail: NoArgFunction<Unit>) {
        try {
            val actionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return

            // A missing SOURCE_TYPE counts as 0, which lets the data be stored even with no
            // collected file.
            val sourceTypeOf = JsonFetcher.fetchInt(actionTaskDefinitionRow, "SOURCE_TYPE", 0)

            val mActivity = params.activity!!
            val fieldName = actionTaskDefinitionRow.optString("FILE_PATH")

            var imageSource = Utils.getImageSources(
                    mActivity,
                    actionTaskDefinitionRow,
                    formViewPresenterImpl,
                    fieldName)


            val args = HashMap<String, Any?>()
            args.put("ACTIVITY", params.activity!!)
            // DOC_TYPE must be a String. Any other value throws here and ends in onFail.
            args.put("KEY_IMAGE_DOC_TYPE", Utils.getDocumentType(actionTaskDefinitionRow["DOC_TYPE"] as String))
            args.put("ASSOCIATED_ATTRIBUTE_ID", actionTaskDefinitionRow.optString("ASSOCIATED_ATTRIBUTE_ID"))
            args.put("DEFAULT_SAVE", actionTaskDefinitionRow.optString("DEFAULT_SAVE"))
            args.put("SOURCE_TYPE", sourceTypeOf)
            args.put("KEY_FILE_NAME", imageSource)
            args.put("FROM", AppConstants.TASK)
            args.put("TASK_SEQUENCE", params.taskSequence)
            // Missing control data is replaced by an empty object, so the presenter never receives
            // null.
            args.put("CURRENT_DATA", params.currentControlData ?: JSONObject())
            args.put("IS_RECURING", params.isRecuring)

            // With no collected file only source type 0 may go on
            if (!imageSource.isEmpty() || sourceTypeOf == 0) {
                formViewPresenterImpl.storeDataPair(args,
                        params.currentControlData ?: JSONObject(),
                        params.currentFormData ?: JSONObject())
            } else
                onFail.invoke()
        } catch (e: Exception) {
            Logger.logDebug("Tasks", e.message)
            onFail.invoke()
        }

    }

    fun startQuiz(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        try {
            val attribute: String? = params.mActionTaskDefinitionRow?.optString("REF_KEY_1")
            val quizType: String? = params.mActionTaskDefinitionRow?.optString("COPY_FROM")
            val respPath: String? = params.mActionTaskDefinitionRow?.optString("COPY_TO")

            // Only one attribute value starts an activity. Any other value does nothing.
            when (attribute) {
                "TATA_STRIVE" -> {
                    val intent = Intent().setClass(
                            params.activity,
                            Class.forName("sdk.strive.com.strivesdk.QuizStart")
                    )
                    intent.putExtra("respPath", respPath)
                    params.activity!!.startActivityForResult(intent, 1156)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Always returns false, even after the activity has been started.
        return false
    }

    fun navigateNextForm(params: Params, el: Boolean) {
        // Recurring tasks never navigate.
        if (params.isRecuring) {
            return
        }

        val actionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (actionTaskDefinitionRow != null) {
            // NAVIGATION_FORM_ID may be an expression. It is evaluated against the control data
            // before being parsed.
            var formIdTemp = actionTaskDefinitionRow.opt("NAVIGATION_FORM_ID")
            if (formIdTemp is String && params.activity != null) {
                formIdTemp = Utils.evaluateExpression(formIdTemp,
                        params.controlData, params.activity!!)
            }
            val nextFormType = actionTaskDefinitionRow.optString("NEXT_FORM_TYPE")
            var formId = 0
            try {
                // A non-numeric result leaves formId at 0, which is handled as "no form".
                formId = Integer.parseInt(formIdTemp.toString())
            } catch (e: Exception) {
            }

            // No form to open; only HOME leads back to the dashboard
            if (formId == 0) {
                if (actionTaskDefinitionRow
                                .optString("NAVIGATION_FORM_ID") != AppConstants.ONE_VIEW) {

                    if (actionTaskDefinitionRow.optString("NAVIGATION_FORM_ID") == "HOME"){

                        AppUtils2.openDashboard(params.activity, false, true)

                    }

                }
                return
            }
            val taskId = actionTaskDefinitionRow.optInt("FORM_ID")
            // When PREVIOUS_FORM_TASK is absent, the previous form's row is treated as deletable
            // ("Y").
            val shouldDeleteRow = actionTaskDefinitionRow.optString("PREVIOUS_FORM_TASK", "Y")
            // A message is looked up only when a validation group is set. A message id of 0 means
            // no message.
            if (actionTaskDefinitionRow.optInt("VALIDATION_GROUP_ID") != 0) {
                val msgId: Int? = params.currentControlData?.optInt("INFO_MSG_ON_NEXT_FORM")
                val message = if (msgId == 0)
                    ""
                else
                    CopManager.getMessage(msgId.toString(), params.activity!!)

                params.formView!!.openForm(
                        formId.toString(),
                        taskId,
                        message,
                        el,
                        nextFormType,
                        shouldDeleteRow
                )
            } else {
                params.formView!!.openForm(
                        formId.toString(),
                        taskId,
                        "",
                        el,
                        nextFormType,
                        shouldDeleteRow
                )
            }
        }
    }

    fun startLocationTracking(params: Params, presenterImpl: FormViewPresenterImpl,
                              onSuccess: ((String?) -> Unit)?, onFail: ((String?) -> Unit)?) {
        // The task row must be non-null here.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")

        // With CONTROL_ID 0 the model is empty, so the non-map branch below runs.
        val model: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).getCurrentData()
        } else JSONObject()

        var apiToCall: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE").trim()
        var markerIconStr: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_SOURCE").trim()
        var pathsTest: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_VALUE").trim()
        var timeInSec: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_UPDATE_TIME").trim()
        var distanceInMeter: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_UPDATE_DISTANCE").trim()


        val timeAndDistance: String = timeInSec + "      " + distanceInMeter

        // The no-argument Handler binds to the calling thread's Looper. This method must therefore
        // run on a thread that has one.
        val receiver = TaskResultReceiver(Handler())

        // The settings screen is opened, but this method does not wait. Tracking setup continues
        // regardless.
        if (!isNetworkConnected(params, presenterImpl)) {
            openLocationSettings2(params, presenterImpl)
        } else if (!isGpsEnabled(params, presenterImpl)) {
            openLocationSettings(params, presenterImpl)
        }

        if (model.optString("CONTROL_TYPE") == "GMAP") {
            // The holders give the callback the same marker, model and control references. The
            // marker starts out null.
            val mMap = Ref.ObjectRef<Marker?>()
            mMap.element=null
            val controlRef = Ref.ObjectRef<ControlRow>()
            controlRef.element=presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val modelRef = Ref.ObjectRef<ControlModel>()
            modelRef.element=((presenterImpl.widgetMap[controlId.toString()] as ControlRow).getModel())
            // Old overlays are removed before new locations are drawn.
            clearMapOverlays(controlRef.element)
            // "Address" only resolves and places locations. It never snaps a route.
            if (apiToCall=="Address"){
                resolveLocations(apiToCall, markerIconStr, pathsTest, modelRef.element, controlRef.element, params, presenterImpl)
            }else{
                // The route string is the device location followed by each resolved location,
                // joined by "|". Example: "12.9,77.5|13.0,77.6|13.1,77.7".
                var pickupLocation: String=getLocationString(params, presenterImpl)
                var resArray=resolveLocations(apiToCall, markerIconStr, pathsTest, modelRef.element, controlRef.element, params, presenterImpl)
                if(resArray!=null){
                    for (item in resArray){
                        pickupLocation += "|"+item.toString()
                    }
                }

                snapToRoads(pickupLocation, presenterImpl.getMapsLicenseKey(), modelRef.element,controlRef.element, params, presenterImpl)
            }

            receiver.setResultCallback(PickupMarkerCallback(mMap, modelRef, controlRef))

            // The service is started only when it is not already running, so repeated calls never
            // start a second one. A running service does not receive this receiver.
            if (!isServiceRunning(LocationTrackingService::class.java, params)) {
                ContextCompat.startForegroundService(params.activity!!,
                        createLocationServiceIntent(params, receiver, presenterImpl.getMapsLicenseKey(), timeInSec, distanceInMeter))
            }
        } else {
            if (!isServiceRunning(LocationTrackingService::class.java, params)) {
                ContextCompat.startForegroundService(params.activity!!,
                        createLocationUpdateIntent(params, presenterImpl.getMapsLicenseKey(), timeInSec, distanceInMeter))
            }
        }

    }


    // Handlers for form action tasks: location tracking results, generated values, language
    // switching, messages, login checks, route drawing, road snapping and database export.

    /**
     * Stops a running tracking service and handles the path it sends back; if the service is not
     * running, no stop intent is sent and nothing is written.
     */
    fun startTracking(params: Params, presenterImpl: FormViewPresenterImpl, isBackCall: ((String?) -> Unit)?, callback: ((String?) -> Unit)?) {
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val path = params.mActionTaskDefinitionRow!!.optString("LOCATION_PATH").trim()
        val distancePath = params.mActionTaskDefinitionRow!!.optString("DISTANCE_PATH").trim()

        var control = JSONObject()
        // CONTROL_ID 0 means no control, so control stays empty and results always take the
        // non-map branch. A non-zero id must map to a FormFieldRenderer widget or the cast throws.
        if (controlId != 0) {
            control = (presenterImpl.widgetMap[controlId.toString()] as FormFieldRenderer).getCurrentData()
        }

        val mReceiver = TaskResultReceiver(Handler())
        mReceiver.setResultCallback(object : TaskResultReceiver.TaskResultCallback {
            override fun onResult(resultCode: Int, resultData: Bundle?) {
                val pathValue = resultData?.getString("pathdata")
                if (pathValue != null) {
                    if (control.optString("CONTROL_TYPE") == "GMAP") {
                        val gMap = presenterImpl.widgetMap[controlId.toString()] as ControlRow
                        val tn = (presenterImpl.widgetMap[controlId.toString()] as ControlRow).controlModel
                        clearMapOverlays(gMap)
                        DbMiddleware.updateObjectPathString(path, pathValue, true, params.activity?.applicationContext!!)
                        drawRoute(parseLatLngList(pathValue), tn, gMap, params)
                        // The TRACKING table is dropped only after the path has been stored and
                        // drawn, so the next session starts with no leftover points.
                        val db3 = params.activity!!.openOrCreateDatabase("TRACK_DATABASE", 0, null)
                        db3.execSQL("DROP TABLE IF EXISTS TRACKING")
                        db3.close()
                    } else {
                        DbMiddleware.updateObjectPathString(path, pathValue, true, params.activity?.applicationContext!!)
                        // Distance is computed and stored only when DISTANCE_PATH is set.
                        if (!AppUtils2.isNullOrEmptyValue(distancePath)) {
                            val s3 = computeRouteDistance(parseLatLngList(pathValue))
                            DbMiddleware.updateObjectPathString(distancePath, s3, true, params.activity?.applicationContext!!)
                        }
                    }
                }
            }
        })
        if (isServiceRunning(LocationTrackingService::class.java, params)) {
            params.activity?.startService(createStopServiceIntent(params, mReceiver, path))
        }
    }

    fun resolveValue(keyvalue: String, params: Params, result: String, idOf: String): String {
        var ruleValue = ""

        // "$." and "$$." must match exactly, while MATH[, TIME_CAL( and DATE_FORMAT( match in any
        // case. A null rule result becomes an empty string.
        if (keyvalue.contains("$.") || keyvalue.contains("$$.")
                || keyvalue.contains("MATH[", true) || keyvalue.contains("TIME_CAL(", true)
                || keyvalue.contains("DATE_FORMAT(", true)) {
            ruleValue = (RuleRegistry.evaluate(keyvalue, params.controlData, params.activity!!) ?: "") as String
        } else {
            ruleValue = generateIdValue(keyvalue, params, result, idOf)
        }

        return ruleValue
    }

    // Concatenates one generated value per '+'-separated token; RANDOM_NO(n) and
    // DATETIME(format) tokens carry their argument in parentheses.
    fun generateIdValue(keyvalue: String, params: Params, result: String?, idOf: String): String {
        val patNo = "RANDOM_NO"
        val patDate = "DATETIME"
        val brackets = "[\\[\\]]+"
        // Square brackets are removed before splitting on '+', so
        // "[RANDOM_NO(4)]+[DATETIME(yyyyMMdd)]" yields the tokens "RANDOM_NO(4)" and
        // "DATETIME(yyyyMMdd)".
        val tempSplit = keyvalue.replace(brackets.toRegex(), "").split("+")
        var temp = ""
        var i = 0
        while (i < tempSplit.size) {
            var txtValue = tempSplit[i]
            var random_no = 0

            if (txtValue.contains(patNo)) {
                // Replacing the name with "0" keeps a bare RANDOM_NO parseable. "RANDOM_NO(4)"
                // becomes "0(4)", then "04", giving 4, and "RANDOM_NO" gives 0. A non-numeric
                // argument throws NumberFormatException.
                val s = txtValue.replace(patNo, "0")
                random_no = s.replace("[()]+".toRegex(), "").toInt()
                txtValue = patNo
            }
            var dateFormat = ""
            if (txtValue.contains(patDate)) {
                // Every parenthesis is stripped, so a format that itself contains parentheses
                // loses them.
                dateFormat = txtValue.replace(patDate, "").replace("[()]+".toRegex(), "")
                txtValue = patDate
            }
            // Tokens matching neither pattern go to the generator unchanged, with a length of 0
            // and an empty format.
            temp += IdGenerator.instance.generateRuleValue(params.activity!!, txtValue, result ?: "", random_no, keyvalue, params, dateFormat)

            i++
        }
        return temp
    }

    fun executeTask(params: Params, presenterImpl: FormViewPresenterImpl, isBackCall: ((String?) -> Unit)?, callbackForOnce: ((String?) -> Unit)?) {
        val actionRow = params.mActionTaskDefinitionRow
        if (actionRow != null) {
            val language = actionRow.optString("LANGUAGE")
            val reload = actionRow.optString("RELOAD")
            // getString throws when MULTIPLE_TRIGGER is missing, unlike the optString reads above.
            val triggerValue = actionRow.getString("MULTIPLE_TRIGGER")

            val isMultipleTrigger = triggerValue.equals("Y", ignoreCase = true)

            val isLanguageChanged = SessionPrefs.instance.getBoolean2(CopApplication.getInstance(), SessionPrefs.instance.languageChanged, false)

            var matchedLang: LanguageModel? = null
            for (model in CopManager.languageManager) {
                if (model.LANGUAGE.trim() == language.trim()) {
                    matchedLang = model
                    break
                }
            }

            // The language switches only to a known language, and only if repeat triggers are
            // allowed or no switch has happened yet in this session.
            if (matchedLang != null && (isMultipleTrigger || !isMultipleTrigger && !isLanguageChanged)) {

                val loadedAlready = presenterImpl.activity.intent.getBooleanExtra("reloaded", false)

                // The "reloaded" extra lets the activity restart at most once; without it, the
                // restarted activity would restart again.
                if (reload.equals("Y", ignoreCase = true) && !loadedAlready) {
                    val reloadIntent = presenterImpl.activity.intent
                    reloadIntent.putExtra("reloaded", true)
                    presenterImpl.activity.finish()
                    presenterImpl.activity.startActivity(reloadIntent)
                }

                CopManager.selectedLanguage = language
                SessionPrefs.instance.saveBoolean(CopApplication.getInstance(), SessionPrefs.instance.languageChanged, true)
            }
        }
        // Runs whether or not a language switch happened.
        val id = params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
        presenterImpl.showOptionsWithFlag(id, params.currentControlData!!, isBackCall, callbackForOnce, params.from ?: "", "", params.isRecuring)
    }

    fun showMessageDialog(params: Params, formViewPresenterImpl: FormViewPresenterImpl, actionTaskResponeHandler: ((String?) -> Unit)?): Boolean {

        val msgidx = params.mActionTaskDefinitionRow?.optString("MSGID") ?: ""
        // The message is looked up with an empty service id.
        val currentserviceid = ""

        return MessageDisplayer.showMessage(currentserviceid, msgidx, params.activity!!, TaskSubmitCallback(
                formViewPresenterImpl, params, actionTaskResponeHandler
        ))
    }

    fun clearFormState() {
        CopManager.setFormIDData(ArrayList())
        CopManager.objectType = ""
        CopManager.activeObject = ""
        // The holder position resets to 1, not 0.
        CopManager.currentActiveHolderPosition = 1
        FormValidator.controlValues.clear()
    }

    fun checkLogin(context: Activity, reloginView: ReloginView) {
        // The session is logged out (LOGOUT) only when no unsynced records remain. Otherwise the
        // LOG100 message is shown with the last login id, as message type 4.
        if (DbMiddleware.getUnsyncedCount(context) == 0) {
            val callback = SendStatusAction(reloginView)
            APIV2.sendDefaultRequest(context, callback, SuccessResponseHandler(context))
        } else {
            val lastId = SessionPrefs.buildLoginId(context)
            val msg = CopManager.getMessage("LOG100", context) + "\n\n" + context.getString(R.string.lastLoginId, lastId)
            reloginView.handleStatusCode(4.toByte(), msg)
        }
    }

    fun drawRoute(points: ArrayList<LatLng>, widgetProps: ControlModel, gMap: ControlRow, params: Params) {
        val path = params.mActionTaskDefinitionRow!!.optString("DISTANCE_PATH").trim()
        val r = computeRouteDistance(points)
        // Distance is always computed, but stored only when DISTANCE_PATH is set. The map is drawn
        // on the UI thread either way.
        if (!AppUtils2.isNullOrEmptyValue(path)) {
            DbMiddleware.updateObjectPathString(path, r, true, params.activity?.applicationContext!!)
        }
        params.activity?.runOnUiThread(RoutePlotWithDistanceRunnable(widgetProps, points, Ref.ObjectRef<String>().apply { element = r }, gMap))
    }

    fun shareDatabase(activity: Activity?) {
        try {

            val zipDbPath = DatabaseHelper.getInstance(activity).exportDatabase()

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Db")
            intent.putExtra(Intent.EXTRA_TEXT, "Hi, find the attachment.")

            val exportedDb = File(zipDbPath)

            // A missing or unreadable export ends the method silently, with no chooser shown.
            if (!exportedDb.exists() || !exportedDb.canRead()) {
                return
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity!!, "dataon.decimal.jsfconnectorapp.connector_prod.myfileprovider", exportedDb))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity!!.startActivity(Intent.createChooser(intent, "Pick an Email provider"))

        } catch (e: Exception) {
            e.toString()
        }

    }

    fun snapToRoads(path: String, apiKey: String, widgetProps: ControlModel, gMap: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        val httpClient = HttpClient()
        // interpolate=true asks the Roads API for extra points along the road, not only the
        // snapped inputs.
        val url = "${mapsApiUrl("roads")}/v1/snapToRoads?path=$path&interpolate=true&key=$apiKey"
        val requestBuilder = HttpRequest.Builder()
        requestBuilder.url(url)
        val request = requestBuilder.build()
        httpClient.newCall(request).enqueue(object : HttpCallback {
            // Failure is only logged, so nothing is drawn.
            override fun onFailure(request: HttpRequest?, e: IOException?) {
                Logger.logDebug("roads api", "failure $e")
            }

            @Throws(IOException::class)
            override fun onResponse(response: HttpResponse?) {
                val resp = JSONObject(response?.body()?.string())
                val array = resp.optJSONArray("snappedPoints")
                var origin: String? = null
                var destination: String? = null
                var waypoints: String? = null
                // The first point is the origin, the last the destination, and the rest become
                // '|'-joined "via:" waypoints. For 4 points: origin p0, waypoints "via:p1|via:p2",
                // destination p3. With 2 points waypoints stays null; with 1, destination does
                // too.
                for (g in 0..array.length() - 1) {
                    val location = array.getJSONObject(g).optJSONObject("location")
                    val lat = location.optString("latitude")
                    val lng = location.optString("longitude")
                    if (g == 0) {
                        origin = "$lat,$lng"
                    } else if (g == array.length() - 1) {
                        destination = "$lat,$lng"
                    } else {
                        if (g == 1)
                            waypoints = "via:$lat,$lng"
                        else
                            waypoints += "|via:$lat,$lng"
                    }
                }
                fetchDirections(origin.toString(), destination, waypoints, widgetProps, gMap, params, presenterImpl)
            }
        })
    }

    /**
     * For "Lattitude/Longitude" (that spelling, any case) the coordinates are returned. For
     * "Address" (exact case) they go to fetchRouteWaypoints and null is returned. Null also means
     * the type was empty or the source and value were insufficient.
     */
    fun resolveLocations(locationType: String, locationSource: String, locationValue: String, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl): ArrayList<String>? {
        if (!AppUtils2.isNullOrEmptyValue(locationType)) {
            val locations = ArrayList<String>()
            if (locationType.equals("Lattitude/Longitude", ignoreCase = true)) {
                if (!AppUtils2.isNullOrEmptyValue(locationSource)) {
                    // A source starting with "$" is an expression. If it contains "*", it resolves
                    // to an array and the locationValue field is read from each element; otherwise
                    // to one object.
                    if (locationSource.startsWith("$")) {
                        if (locationSource.contains("*", true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                            val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataMap, params.activity!!)
                            val jsArr = JSONArray(resolved)
                            for (g in 0..jsArr.length() - 1) {
                                val child = jsArr.get(g) as JSONObject
                                locations.add(child.optString(locationValue))
                            }
                            return locations

                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(locationValue)) {
                                val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataMap, params.activity!!)
                                val json = JSONObject(resolved)
                                locations.add(json.optString(locationValue))
                                return locations
                            }
                        }
                    } else if (locationSource.equals("raw", ignoreCase = true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                        locations.add(Utils.evaluateExpression(locationValue, presenterImpl.controlDataMap, params.activity!!)!!)
                        return locations
                    } else if (!AppUtils2.isNullOrEmptyValue(locationValue)) {
                        val temp = Utils.queryLatLng(locationSource, params.activity!!, locationValue)
                        temp?.forEach {
                            locations.add(it)
                        }
                        return locations
                    }
                }
            } else {
                if (locationType == "Address") {

                    if (locationSource.startsWith("$")) {
                        if (locationSource.contains("*", true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                            val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataMap, params.activity!!)
                            val jsArr = JSONArray(resolved)
                            for (g in 0..jsArr.length() - 1) {
                                val child = jsArr.get(g) as JSONObject
                                locations.add(child.optString(locationValue))
                            }
                            fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)

                            return null
                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(locationValue)) {
                                val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataMap, params.activity!!)
                                val json = JSONObject(resolved)
                                locations.add(json.optString(locationValue))
                                fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)
                                return null
                            }
                        }
                    } else if (locationSource.equals("raw", ignoreCase = true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                        locations.add(Utils.evaluateExpression(locationValue, presenterImpl.controlDataMap, params.activity!!)!!)
                        fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)
                    } else {
                        val temp = Utils.queryLatLng(locationSource, params.activity!!, locationValue)
                        temp?.forEach {
                            locations.add(it)
                        }
                        fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)
                    }
                }
            }
        }
        return null
    }



    fun checkLocationSettings(params: Params, presenterImpl: FormViewPresenterImpl, functionName: ((String?) -> Unit)?,
                              functionNo: ((String?) -> Unit)?): Boolean {
        var invoked = false

        val builder = GoogleApiClient.Builder(params.activity!!)
        builder.addApi(LocationServices.API)
        val mGoogleApiClient = builder.build()
        mGoogleApiClient.connect()
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Updates are requested every 10 s, and never faster than every 5 s.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        val builder2 = LocationSettingsRequest.Builder()
        builder2.addLocationRequest(locationRequest)
        // This asks Play services to always show the location settings dialog when a change is
        // needed.
        builder2.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder2.build())
        // The settings result arrives later through LocationSettingsCallback. The value returned
        // here is set before that happens and does not reflect it.
        val settingsCallback = LocationSettingsCallback<LocationSettingsResult>(functionName, presenterImpl, params, functionNo)
        result.setResultCallback(ResultCallback<LocationSettingsResult> { settingsResult ->
            settingsCallback.onResult(settingsResult)
            mGoogleApiClient.disconnect()
        })
        return invoked
    }


    fun openDebugActivity(activity: Context) {
        try {
            val debugIntent = Intent(activity, DebugActivity::class.java)
            // NEW_TASK is required because the given Context may not be an Activity.
            debugIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(debugIntent)
        } catch (e: Exception) {
            Logger.logException(e)
        }

    }

    fun requestApiLocation(params: Params, functionName: ((String?) -> Unit)?
                           , functionNo: ((String?) -> Unit)?, formViewPresenterImpl: FormViewPresenterImpl): Boolean {
        val invoked = false
        // The first callback handles success and the second handles failure.
        APIV2.fetchAadhaarProperty(params.activity!!,
                ApiCallAction(params, functionName, formViewPresenterImpl, functionNo),
                StopOnFailureCallback(functionNo, params, formViewPresenterImpl, functionName))
        return invoked
    }


    fun showControl(params: Params) {
        // Recurring runs never make the control visible.
        if (params.isRecuring) {
            return
        }
        // Without a definition row nothing is shown, whereas hideControl requires the row.
        val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return
        // A missing CONTROL_ID resolves to 0.
        val mControlId = mActionTaskDefinitionRow.optInt("CONTROL_ID")
        params.formView?.setControlEnabled(mControlId, true, params)
    }

    fun _validateCustomerDAta(context: Context, jsonObject: JSONObject?): Boolean {
        val _ReqData = jsonObject!!.optString("PAN_NUMBER")
        val requiredData = Utils.resolveDbExpressions(_ReqData, context)

        val _MobileNo = jsonObject.optString("MOBILE_NO")
        val MobileNoTWeek = Utils.resolveDbExpressions(_MobileNo, context)

        val _RmCode = jsonObject.optString("RM_CODE")
        val rmCode = Utils.resolveDbExpressions(_RmCode, context)


        val _RmName = jsonObject.optString("RM_NAME")
        val RmName = Utils.resolveDbExpressions(_RmName, context)

        val _BranchCode = jsonObject.optString("BRANCH_CODE")
        val branchCode = Utils.resolveDbExpressions(_BranchCode, context)


        val _OtherFields = jsonObject.optString("OTHER_FIELD_JSON")
        val otherFields = Utils.resolveDbExpressions(_OtherFields, context)

        val fieldsToValidate = HashMap<String, String>()
        fieldsToValidate["RM_CODE"] = rmCode
        fieldsToValidate["RM_NAME"] = RmName
        fieldsToValidate["MOBILE_NO"] = MobileNoTWeek
        fieldsToValidate["OTHER_FIELD_JSON"] = otherFields

        try {
            if (AppUtils2.isNullOrEmptyValue(requiredData) && AppUtils2.isNullOrEmptyValue(branchCode)) {
                return false
            }
        } catch (e: IllegalStateException) {
            val message = e.message
        }

        return false
    }


    fun hideControl(params: Params) {
        // The definition row, activity and form view must all be non-null here.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlGroupId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_GROUP_ID")
        Logger.recordLog("CONTROL_INVISIBILITY--CONTROL_ID--$controlId--CONTROL_GROUP_ID--$controlGroupId", params.activity!!)
        // optInt returns 0 for a missing key, so a group id, when present, takes precedence over
        // the single control id.
        if (controlGroupId != 0) {
            params.formView!!.setViewVisible(controlGroupId, false)
        } else {
            params.formView!!.setViewVisible(controlId, false)
        }
    }


    fun setDataCollectionEnabled(enable: Params) {
        // opt returns null for a missing key or row, and Kotlin's toString on null gives "null",
        // so the tracker then receives the string "null".
        val enabledValue = enable.mActionTaskDefinitionRow?.opt("ENABLE_DATA_COLLECTION").toString()
        AnalyticsTracker.setAnalyticsEnabled(enabledValue)
    }

    fun updateFieldValue(fieldName: String, params: Params, value: String, formViewPresenterImpl: FormViewPresenterImpl) {
        // "$12." becomes "12". parseInt throws NumberFormatException if anything other than digits
        // is left after removing "$" and ".".
        val fieldId = fieldName.replace("$", "").replace(".", "")
        FormValidator.updateControl(params, Integer.parseInt(fieldId), value, formViewPresenterImpl)
        // The control is updated first and the stored control data second, both under the stripped
        // id.
        formViewPresenterImpl.putControlData(fieldId, value)
    }


    fun runDelayed(params: Params, formViewPresenterImpl: FormViewPresenterImpl, onFail: () -> Unit) {
        val handler = Handler()
        val r = ActionTaskRunnable(params, formViewPresenterImpl, onFail)
        // The runnable runs after a 500 ms delay. Handler() binds to the calling thread's Looper,
        // so this must be called from a thread that has one.
        val timeOut = 500
        handler.postDelayed(r, timeOut.toLong())
    }

    fun updateCalendarEvent(eventId: Int, description: String, title: String, curActivity: Activity) {
        val cr = curActivity.contentResolver
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId.toLong())
        val values = ContentValues()
        values.put(CalendarContract.Events.TITLE, title)
        values.put(CalendarContract.Events.DESCRIPTION, description)
        // With null selection the update targets only the event in the URI. Columns not put in
        // values keep their current values.
        cr.update(uri, values, null, null)
    }


    fun createLocationServiceIntent(params: Params, resultReceiver: TaskResultReceiver, key: String,
                                    locationUpdateTime: String, locationUpdateDistance: String): Intent {
        val intent = Intent(params.activity, LocationTrackingService::class.java)
        intent.putExtra("resultReceiver", resultReceiver)
        intent.putExtra("locationUpdateTime", locationUpdateTime)
        intent.putExtra("locationUpdateDistance", locationUpdateDistance)
        intent.putExtra("key", key)
        return intent
    }

    /**
     * Unlike createLocationServiceIntent, this carries no result receiver, so no result is
     * reported back.
     */
    fun createLocationUpdateIntent(params: Params, key: String, locationUpdateTime: String, locationUpdateDistance: String): Intent {
        val intent = Intent(params.activity, LocationTrackingService::class.java)
        intent.putExtra("locationUpdateTime", locationUpdateTime)
        intent.putExtra("locationUpdateDistance", locationUpdateDistance)
        intent.putExtra("key", key)
        return intent
    }

    fun createStopServiceIntent(params: Params, resultReceiver: TaskResultReceiver, key: String): Intent {
        val stopIntent = Intent(params.activity, LocationTrackingService::class.java)
        // The stop intent carries only the action and the stop receiver, with no key or update
        // settings.
        stopIntent.action = "ACTION_STOP_FOREGROUND_SERVICE"
        stopIntent.putExtra("stopResultReceiver", resultReceiver)
        return stopIntent
    }

    fun parseLatLngList(polyPoints: String): ArrayList<LatLng> {
        val latLngList = ArrayList<LatLng>()
        // Input looks like [{"LATLNG":"12.5,77.6"}], which yields LatLng(12.5, 77.6), with
        // latitude first.
        val polyPointsArray = JSONArray(polyPoints)
        for (i in 0 until polyPointsArray.length()) {
            val latLngRow = polyPointsArray.optJSONObject(i).optString("LATLNG")
            if (latLngRow != null) {
                val splittedLatLngList = latLngRow.split(",")
                // Only the first two comma-separated parts are read. Any further parts are
                // ignored.
                latLngList.add(LatLng(splittedLatLngList[0].toDouble(), splittedLatLngList[1].toDouble()))
            }
        }
        return latLngList
    }

    fun fetchDirections(updatedOrigin: String, updatedDestination: String?, waypointsList: String?,
                        map: ControlModel, gMapImpl: ControlRow, params: Params,
                        presenterImpl: FormViewPresenterImpl) {
        val client = HttpClient()

        var completeUrl: String
        // When waypoints is null, the waypoints parameter is left out of the request entirely.
        if (waypointsList != null) completeUrl = mapsApiUrl("maps") + "/maps/api/directions/json?origin=" + updatedOrigin + "&destination=" + updatedDestination + "&waypoints=" + waypointsList + "&key=" + presenterImpl.getMapsLicenseKey()
        else
            completeUrl = mapsApiUrl("maps") + "/maps/api/directions/json?origin=" + updatedOrigin + "&destination=" + updatedDestination + "&key=" + presenterImpl.getMapsLicenseKey()

        val request = HttpRequest.Builder().url(completeUrl).build()

        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("roads api", "failure $e")
            }

            @Throws(IOException::class)
            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body()
                val jsonObject = JSONObject(responseBody?.string())
                val responseString = jsonObject.optString("status")
                if (responseString == "OK") {
                    val routes = jsonObject.optJSONArray("routes")
                    // Only the first route and its first leg are used. The step polylines are
                    // collected in step order, so the decoded path stays continuous.
                    val legs = routes.getJSONObject(0).optJSONArray("legs")
                    val steps = legs.getJSONObject(0).optJSONArray("steps")
                    val polyPointsList = ArrayList<String>()
                    for (i in 0 until steps.length()) {
                        val poly = steps.getJSONObject(i).optJSONObject("polyline").optString("points")
                        polyPointsList.add(poly)
                    }

                    drawRoutePolyline(polyPointsList, map, gMapImpl, params)
                } else {
                    Logger.logDebug("Geocode", "response status not OK")
                }
            }
        })
    }

    fun drawRoutePolyline(polyPointsList: ArrayList<String>,
                          map: ControlModel, gMapImpl: ControlRow, params: Params) {
        val fullPath = Ref.ObjectRef<ArrayList<LatLng>>()
        fullPath.element = ArrayList()
        // Each step's decoded points are appended in order, so the steps join into one path.
        for (polyPoints in polyPointsList) {
            fullPath.element.addAll(PolyUtil.decode(polyPoints))
        }
        // Drawing is posted to the UI thread. If the activity is null, the route is not drawn.
        params.activity?.runOnUiThread(RouteDrawRunnable(map, fullPath, gMapImpl))
    }

    fun fetchRouteWaypoints(waypointsList: java.util.ArrayList<String>, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        var origin = getLocationString(params, presenterImpl)
        val client = HttpClient()
        val request = HttpRequest.Builder().url("${mapsApiUrl("maps")}/maps/api/geocode/json?address=${origin}&key=${presenterImpl.getMapsLicenseKey()}").build()

        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body()
                val jsonObject = JSONObject(responseBody?.string())
                val status = jsonObject.optString("status")
                if (status == "OK") {
                    // The formatted address, not the coordinates, is passed on as the directions
                    // origin.
                    val originLatLng = jsonObject.optJSONArray("results").getJSONObject(0).optString("formatted_address")
                    var updatedOrigin = originLatLng
                    var updatedDestination: String? = null
                    var waypoints: String? = null

                    // The last point is the destination, all earlier ones are passed as "via:" waypoints
                    for (i in 0 until waypointsList.size) {
                        // With ["A", "B", "C"] this yields waypoints "via:A|via:B" and destination
                        // "C". A single point becomes only the destination and leaves waypoints
                        // null. An empty list leaves both null.
                        if (i == waypointsList.size - 1) {
                            updatedDestination = waypointsList[i]
                        } else if (i == 0) {
                            waypoints = "via:" + waypointsList[i]
                        } else {
                            // Index 0 is always handled before this branch runs, so waypoints
                            // already holds the first "via:" entry when more are appended.
                            waypoints = waypoints.plus("|via:" + waypointsList[i])
                        }
                    }

                    fetchDirections(updatedOrigin, updatedDestination, waypoints, map, gMapImpl, params, presenterImpl)
                }
            }
        })
    }

    fun isOutsideCircle(latitude: Double, longitude: Double, mCircle: OverlayHolder): Boolean {
        val markerLoc = Location("")
        markerLoc.latitude = latitude
        markerLoc.longitude = longitude
        val circleCenter = Location("")
        circleCenter.latitude = mCircle.center().latitude
        circleCenter.longitude = mCircle.center().longitude

        // distanceTo returns metres, so radius() is compared as metres. A point exactly on the
        // edge counts as inside.
        val distance = markerLoc.distanceTo(circleCenter)
        return (distance > mCircle.radius())
    }

    fun geocodeAndMoveMarker(address: String, map: ControlModel, gMapImpl: ControlRow, uniqueRadius: String?, params: Params, presenterImpl: FormViewPresenterImpl) {
        val client = HttpClient()
        val request = HttpRequest.Builder().url("${mapsApiUrl("maps")}/maps/api/geocode/json?address=$address&key=${presenterImpl.getMapsLicenseKey()}").build()
        var updatedLatitude: Double? = null
        var updatedLongitude: Double? = null
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body()
                val jsonObject = JSONObject(responseBody?.string())
                val status = jsonObject.optString("status")
                if (status == "OK") {
                    val geometry = jsonObject.optJSONArray("results").getJSONObject(0).optJSONObject("geometry")
                    val location = geometry.optJSONObject("location")
                    updatedLatitude = location.optString("lat").toDouble()
                    updatedLongitude = location.optString("lng").toDouble()
                    // uniqueRadius fills the value parameter of updateMapLocation. "N" keeps the
                    // marker from leaving an existing circle, and any other string moves it
                    // freely. It must not be null here.
                    updateMapLocation(updatedLatitude!!, updatedLongitude!!, map, gMapImpl, params, uniqueRadius!!)
                } else {
                    Logger.logDebug("Geocode", "response status not OK")
                }
            }
        })
    }


    fun isGpsEnabled(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        // The cast requires a non-null activity and fails otherwise.
        val lm = params.activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

        return gps_enabled
    }

    fun openLocationSettings(params: Params, presenterImpl: FormViewPresenterImpl) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        params.activity?.startActivity(intent)
    }

    fun geocodeAndDrawCircle(address: String, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl, radius: Double) {
        val client = HttpClient()
        val request = HttpRequest.Builder().url("${mapsApiUrl("maps")}/maps/api/geocode/json?address=$address&key=${presenterImpl.getMapsLicenseKey()}").build()
        var updatedLatitude: Double? = null
        var updatedLongitude: Double? = null
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body()
                val jsonObject = JSONObject(responseBody?.string())
                val status = jsonObject.optString("status")
                if (status == "OK") {
                    val geometry = jsonObject.optJSONArray("results").getJSONObject(0).optJSONObject("geometry")
                    val location = geometry.optJSONObject("location")
                    updatedLatitude = location.optString("lat").toDouble()
                    updatedLongitude = location.optString("lng").toDouble()
                    // Passing only d3 leaves value at "NoValue", which makes updateMapLocation
                    // draw a circle of this radius instead of just moving a marker.
                    updateMapLocation(updatedLatitude!!, updatedLongitude!!, map, gMapImpl, params, d3 = radius)
                } else {
                    Logger.logDebug("Geocode", "response status not OK")
                }
            }
        })
    }

    fun updateMapLocation(updatedLatitude: Double, updatedLongitude: Double, map: ControlModel, gMapImpl: ControlRow, params: Params, value: String = "NoValue", d3: Double = 0.0) {
        // "NoValue" is the default, so the circle branch runs only when no value was passed.
        if (value == "NoValue") {
            params.activity?.runOnUiThread(CircleMarkerRunnable(gMapImpl, map, updatedLatitude, updatedLongitude, d3, params))
        } else {
            // With "N" the marker is not moved to a point outside the current circle
            if (gMapImpl.overlay() != null && value == "N") {
                if (isOutsideCircle(updatedLatitude, updatedLongitude, gMapImpl.overlay()!!)) {
                    return
                }
            }
            params.activity?.runOnUiThread(MarkerBoundsRunnable(gMapImpl, map, updatedLatitude, updatedLongitude))
        }
    }



    fun geocodeAddress(address: String, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        val client = HttpClient()
        val request = HttpRequest.Builder()
            .url(mapsApiUrl("maps") + "/maps/api/geocode/json?address=" + address + "&key=" + presenterImpl.getMapsLicenseKey())
            .build()
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(okRequest: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(okResponse: HttpResponse?) {
                val responseBody: String? = okResponse?.body()?.string()
                val jsonObject = JSONObject(responseBody)
                val status = jsonObject.optString("status")
                if (status == "OK") {
                    // Only the first geocoding result is used, even when the address matches
                    // several places.
                    val cLocation = jsonObject.optJSONArray("results")
                        .getJSONObject(0)
                        .optJSONObject("geometry")
                        .optJSONObject("location")
                    val cLat = cLocation.optString("lat")
                    val cLong = cLocation.optString("lng")
                    // Coordinates are joined as "lat,lng", the form the directions origin and
                    // destination parameters take.
                    val destinationLatLng = "$cLat,$cLong"
                    val sourceLatLng = getLocationString(params, presenterImpl)
                    drawDirections(sourceLatLng, destinationLatLng, map, gMapImpl, params, presenterImpl)
                } else {
                    Logger.logDebug("Geocode", "response status not OK")
                }
            }
        })
    }

    fun drawDirections(originLatLng: String, destinationLatLng: String, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        val client = HttpClient()
        val request = HttpRequest.Builder()
            .url(mapsApiUrl("maps") + "/maps/api/directions/json?origin=" + originLatLng + "&destination=" + destinationLatLng + "&key=" + presenterImpl.getMapsLicenseKey())
            .build()
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(okRequest: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(okResponse: HttpResponse?) {
                val responseBody: String? = okResponse?.body()?.string()
                val jsonObject = JSONObject(responseBody)
                val status = jsonObject.optString("status")
                if (status == "OK") {
                    // Only the first route's overview polyline is drawn, not the step-by-step
                    // legs.
                    val overviewPolyLine = jsonObject.optJSONArray("routes").getJSONObject(0).optJSONObject("overview_polyline")
                    val encodedPolyline = overviewPolyLine.optString("points")
                    drawEncodedPolyline(encodedPolyline, map, gMapImpl, params)
                } else {
                    Logger.logDebug("Geocode", "response status not OK")
                }
            }
        })
    }

    fun drawEncodedPolyline(polyPoints: String, map: ControlModel, gMapImpl: ControlRow, params: Params) {
        val points = Ref.ObjectRef<List<LatLng>>().apply { element = PolyUtil.decode(polyPoints) }
        // Plotting is posted to the activity's UI thread; when params.activity is null, nothing is
        // drawn and no error is raised.
        params.activity?.runOnUiThread(RoutePlotRunnable(map, points, gMapImpl))
    }

    fun isNetworkConnected(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        val cm = params.activity?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network at all.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    fun clearMapOverlays(gMapImpl: ControlRow) {
        for (marker in gMapImpl.markers) marker?.remove()
        for (polyline in gMapImpl.polylines) polyline.remove()
        gMapImpl.overlayHolder?.clear()
    }

    fun isServiceRunning(serviceClass: Class<*>, params: Params): Boolean {
        val manager = params.activity?.getSystemService(android.app.Activity.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service, so the match is not cut off by a limit.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Services are matched by fully qualified class name only.
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun saveImageControl(params: Params, presenterImpl: FormViewPresenterImpl, onSuccess: ((String?) -> Unit)?, onFailure: ((String?) -> Unit)?) {
        presenterImpl.refresh()
        // The success callback is registered before the row is built, and it stays registered even
        // when there is no current control data.
        presenterImpl.updateHighOrderFunctionCallback(onSuccess)
        // Without current control data, only the refresh and the callback registration happen.
        if (params.currentControlData != null) {
            val imageControlRowJsonObject = JSONObject()
            // optString yields an empty string for any key missing from the definition row, so
            // every field is always present.
            imageControlRowJsonObject.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", params.mActionTaskDefinitionRow!!.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID"))
            imageControlRowJsonObject.put("IMAGE_COUNT_ASS_ATTRIBUTE_ID", params.mActionTaskDefinitionRow!!.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID"))
            imageControlRowJsonObject.put("PURPOSE_ID", params.mActionTaskDefinitionRow!!.optString("PURPOSE_ID"))
            imageControlRowJsonObject.put("DOC_TYPE_ATTR", params.mActionTaskDefinitionRow!!.optString("DOC_TYPE_ATTR"))
            imageControlRowJsonObject.put("DOC_BUNDLE_ID_ATTR", params.mActionTaskDefinitionRow!!.optString("DOC_BUNDLE_ID_ATTR"))
            imageControlRowJsonObject.put("IMAGE_DESTINATION", params.mActionTaskDefinitionRow!!.optString("IMAGE_DESTINATION"))
            imageControlRowJsonObject.put("PRI_KEY_2_ATTR", params.mActionTaskDefinitionRow!!.optString("PRI_KEY_2_ATTR"))
            imageControlRowJsonObject.put("PRI_KEY_3_ATTR", params.mActionTaskDefinitionRow!!.optString("PRI_KEY_3_ATTR"))
            imageControlRowJsonObject.put("FOLDER", params.mActionTaskDefinitionRow!!.optString("FOLDER"))
            imageControlRowJsonObject.put("KEEP_DELETED_IMAGE", params.mActionTaskDefinitionRow!!.optString("KEEP_DELETED_IMAGE"))
            imageControlRowJsonObject.put("DEFAULT_CAMERA", params.mActionTaskDefinitionRow!!.optString("DEFAULT_CAMERA"))
            imageControlRowJsonObject.put("COMPRESSION_REQUIRED", params.mActionTaskDefinitionRow!!.optString("COMPRESSION_REQUIRED"))
            imageControlRowJsonObject.put("CAMERA_TEMPLATE_ID", params.mActionTaskDefinitionRow!!.optString("CAMERA_TEMPLATE_ID"))
            imageControlRowJsonObject.put("IMAGE_FORMAT", params.mActionTaskDefinitionRow!!.optString("IMAGE_FORMAT"))
            imageControlRowJsonObject.put("MAX_IMAGE_ALLOWED", params.mActionTaskDefinitionRow!!.optString("MAX_IMAGE_ALLOWED"))
            imageControlRowJsonObject.put("RESOLUTION", params.mActionTaskDefinitionRow!!.optString("RESOLUTION"))
            imageControlRowJsonObject.put("COMPRESSION_PERCENTAGE", params.mActionTaskDefinitionRow!!.optString("COMPRESSION_PERCENTAGE"))
            imageControlRowJsonObject.put("IMAGE_SIZE_KB", params.mActionTaskDefinitionRow!!.optString("IMAGE_SIZE_KB"))
            // The value comes from ACTION_GROUP_ID, read as an int, so a missing key gives 0
            // rather than an empty string.
            imageControlRowJsonObject.put("IMAGE_CONTROL_DFN_ID", params.mActionTaskDefinitionRow!!.optInt("ACTION_GROUP_ID"))
            imageControlRowJsonObject.put("ENCRYPTION_REQUIRED_FOR", params.mActionTaskDefinitionRow!!.optString("ENCRYPTION_REQUIRED_FOR"))
            imageControlRowJsonObject.put("FILE_CAPTION", params.mActionTaskDefinitionRow!!.optString("FILE_CAPTION"))
            imageControlRowJsonObject.put("REMOVE_TRANSPARENCY", params.mActionTaskDefinitionRow!!.optString("REMOVE_TRANSPARENCY"))
            imageControlRowJsonObject.put("DOC_ID", params.mActionTaskDefinitionRow!!.optString("DOC_ID"))

            // The row is nested as IMAGE_CONTROL_DFN.IMAGE_CONTROL_DFN_ROW inside the action task
            // definition.
            val imageControlRowObject = JSONObject()
            imageControlRowObject.put("IMAGE_CONTROL_DFN_ROW", imageControlRowJsonObject)

            // This changes mActionTaskDefinitionRow in place, so the shared definition row itself
            // carries the image settings and control id.
            params.mActionTaskDefinitionRow!!.put("IMAGE_CONTROL_DFN", imageControlRowObject)
            params.mActionTaskDefinitionRow!!.put("CONTROL_ID", params.currentControlData?.optString("CONTROL_ID"))

            presenterImpl.setEditable(params.mActionTaskDefinitionRow!!, false)
        }
    }

    // Total length of the path through the points, in kilometres.
    fun computeRouteDistance(points: ArrayList<LatLng>): String {
        var distance = 0f
        // With fewer than two points the loop never runs and the result is "0.0".
        for (i in 0 until points.size - 1) {
            val start = points[i]
            val end = points[i + 1]
            val results = FloatArray(3)
            Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results)
            // results[0] holds the distance between the two points in metres.
            distance += results[0]
        }
        // Example: legs of 900 m and 600 m give 1500 m, returned as "1.5".
        return (distance / 1000).toString()
    }
}
