package dalteza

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

// Handles the action tasks that copy values, check and request location, delay tasks, change control
// visibility, read calendar events for a time range and build a URL from online parameters.
class ActionTaskHandler2 : JsonHelper {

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
        onSuccess: ((String) -> Unit)?,
        onError: ((String) -> Unit)?): Boolean {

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

            val sStartDate1 = Utils.evaluateExpression(sStartDate,presenter.selectedValues,params.activity!!)
            val sEndDate1 = Utils.evaluateExpression(sEndDate,presenter.selectedValues,params.activity!!)
            val sSTime1 = Utils.evaluateExpression(sSTime,presenter.selectedValues,params.activity!!)
            val sETime1 = Utils.evaluateExpression(sETime,presenter.selectedValues,params.activity!!)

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

            // The end date uses the month of the start date
            val reminderTimeEnd = if(!AppUtils2.isNullOrEmptyValue(sETime1)) Calendar.getInstance() else null
            reminderTimeEnd?.let {
                it.set(datePartEnd!![0].toInt(),month,datePartEnd[2].toInt())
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
            presenter.requestPermissionsCompat(params.activity!!,presenter.calendarPermissions,12316)
        }
        return noErrors

    }

    fun runAfterDelay(
        param: Params,
        presenter: FormViewPresenterImpl,
        onSuccess: ((String) -> Unit)?,
        onError: ((String) -> Unit)?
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
            params.formView!!.setControlVisible(controlGroupId,true)  }
        else {
            params.formView!!.setControlVisible(controlId,true)
        }
    }

    /**
     * Builds "processId?a=1&b=2" from the parameter map. Without parameters it returns processId
     * alone, and null when there is no definition row.
     */
    private fun buildUrl(params:Params):String?
    {
        var urlToReturn: String? = null
        val processId = params.mActionTaskDefinitionRow?.optString("PROCESS_ID")
        Utils.evaluateExpression(processId,params.controlData,params.activity!!)
        val onlineGaMap = params.mActionTaskDefinitionRow?.opt("ONLINE_GAPARAM_MAP")
        when (onlineGaMap) {
            is JSONArray -> {
                for (index in 0 until onlineGaMap.length()) {
                    val onlineGaParam = onlineGaMap.optJSONObject(index)
                    val sParamNamePath = onlineGaParam.getStringValue("PARAM_NAME_PATH", true)
                    Utils.evaluateExpression(sParamNamePath, params.controlData, params.activity!!)
                    val sParamSource = onlineGaParam.getStringValue("PARAM_SOURCE", true)
                    val sParamValue = onlineGaParam.getStringValue("PARAM_VALUE", true)
                    val sParamTable = onlineGaParam.getStringValue("TABLE_NAME", true)
                    val sParamWhere = onlineGaParam.getStringValue("WHERE_CLAUSE", true)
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
                val sParamNamePath = onlineGaParam.getStringValue("PARAM_NAME_PATH", true)
                val sParamSource = onlineGaParam.getStringValue("PARAM_SOURCE", true)
                val sParamValue = onlineGaParam.getStringValue("PARAM_VALUE", true)
                val sParamTable = onlineGaParam.getStringValue("TABLE_NAME", true)
                val sParamWhere = onlineGaParam.getStringValue("WHERE_CLAUSE", true)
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

}
