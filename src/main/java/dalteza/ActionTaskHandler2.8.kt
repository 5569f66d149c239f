package dalteza

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.google.android.gms.maps.model.LatLng

import dataon.decimal.Api.APIV2
import dataon.decimal.CopApplication
import dataon.decimal.LocationTrackingService
import dataon.decimal.Managers.IdGenerator
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.LanguageModel
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import java.io.File
import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

// Handlers for form action tasks: location tracking results, generated values, language
// switching, messages, login checks, route drawing, road snapping and database export.
class ActionTaskHandler2 : JsonAccessor {

    /**
     * Stops a running tracking service and handles the path it sends back; if the service is not
     * running, no stop intent is sent and nothing is written.
     */
    fun startTracking(params: Params, presenterImpl: FormViewPresenterImpl, isBackCall: Transformer<String, UnitObject>?, callback: Transformer<String, UnitObject>?) {
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val path = params.mActionTaskDefinitionRow!!.optString("LOCATION_PATH").trim()
        val distancePath = params.mActionTaskDefinitionRow!!.optString("DISTANCE_PATH").trim()

        var control = JSONObject()
        // CONTROL_ID 0 means no control, so control stays empty and results always take the
        // non-map branch. A non-zero id must map to a FormFieldRenderer widget or the cast throws.
        if (controlId != 0) {
            control = (presenterImpl.widgetMap[controlId.toString()] as FormFieldRenderer).currentData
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
                        dispatchTask(parseDateParts(pathValue), tn, gMap, params)
                        // The TRACKING table is dropped only after the path has been stored and
                        // drawn, so the next session starts with no leftover points.
                        val db3 = params.activity!!.openOrCreateDatabase("TRACK_DATABASE", 0, null)
                        db3.execSQL("DROP TABLE IF EXISTS TRACKING")
                    } else {
                        DbMiddleware.updateObjectPathString(path, pathValue, true, params.activity?.applicationContext!!)
                        // Distance is computed and stored only when DISTANCE_PATH is set.
                        if (!AppUtils2.isNullOrEmptyValue(distancePath)) {
                            val s3 = computeRouteDistance(parseDateParts(pathValue))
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

    fun executeTask(params: Params, presenterImpl: FormViewPresenterImpl, isBackCall: Transformer<String, UnitObject>?, callbackForOnce: Transformer<String, UnitObject>?) {
        val actionRow = params.mActionTaskDefinitionRow
        if (actionRow != null) {
            val language = actionRow.optString("LANGUAGE")
            val reload = actionRow.optString("RELOAD")
            // getString throws when MULTIPLE_TRIGGER is missing, unlike the optString reads above.
            val triggerValue = actionRow.getString("MULTIPLE_TRIGGER")

            val isMultipleTrigger = triggerValue.equals("Y", ignoreCase = true)

            val isLangeSelected = SessionPrefs.instance.getBoolean2(CopApplication.getInstance(), SessionPrefs.instance.languageChanged, false)

            var matchedLang: LanguageModel? = null
            for (model in CopManager.languageManager) {
                if (model.language.trim() == language.trim()) {
                    matchedLang = model
                    break
                }
            }

            // The language switches only to a known language, and only if repeat triggers are
            // allowed or no switch has happened yet in this session.
            if (matchedLang != null && (isMultipleTrigger || !isMultipleTrigger && !isLangeSelected)) {

                val loadedAlready = presenterImpl.activity.intent.getBooleanExtra("reloaded", false)

                // The "reloaded" extra lets the activity restart at most once; without it, the
                // restarted activity would restart again.
                if (reload.equals("Y", ignoreCase = true) && !loadedAlready) {
                    val intentn = presenterImpl.activity.intent
                    intentn.putExtra("reloaded", true)
                    presenterImpl.activity.finish()
                    presenterImpl.activity.startActivity(intentn)
                }

                CopManager.selectedLanguage = language
                SessionPrefs.instance.saveBoolean(CopApplication.getInstance(), SessionPrefs.instance.languageChanged, true)
            }
        }
        // Runs whether or not a language switch happened.
        val id = params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
        presenterImpl.showOptionsWithFlag(id, params.currentControlData!!, isBackCall, callbackForOnce, params.from ?: "", "", params.isRecuring)
    }

    fun showMessageDialog(params: Params, formViewPresenterImpl: FormViewPresenterImpl, actionTaskResponeHandler: Transformer<String, UnitObject>?): Boolean {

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
        FormValidator.getControlValues().clear()
    }

    fun checkLogin(context: Activity, reloginView: ReloginView) {
        // Login details are fetched only when no unsynced records remain. Otherwise the LOG100
        // message is shown with the last login id, as message type 4.
        if (DbMiddleware.getUnsyncedCount(context) == 0) {
            val callback = SendStatusAction(reloginView)
            APIV2.fetchLoginDetails(context, callback, SuccessResponseHandler(context))
        } else {
            val lastId = SessionPrefs.buildLoginId(context)
            val msg = CopManager.getMessage("LOG100", context) + "\n\n" + context.getString(R.string.lastLoginId, lastId)
            reloginView.showMessage(4.toByte(), msg)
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
        params.activity?.runOnUiThread(RoutePlotWithDistanceRunnable(widgetProps, points, r, gMap))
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
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(exportedDb))
            activity!!.startActivity(Intent.createChooser(intent, "Pick an Email provider"))

        } catch (e: Exception) {
            e.toString()
        }

    }

    fun snapToRoads(path: String, apiKey: String, widgetProps: ControlModel, gMap: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        val httpClient = HttpClient()
        // interpolate=true asks the Roads API for extra points along the road, not only the
        // snapped inputs.
        val url = "https://roads.googleapis.com/v1/snapToRoads?path=$path&interpolate=true&key=$apiKey"
        val requestBuilder = HttpRequest.HttpRequestBuilder()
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
                performAction(origin, destination, waypoints, widgetProps, gMap, params, presenterImpl)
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
                            val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataSnapshot, params.activity!!)
                            val jsArr = JSONArray(resolved)
                            for (g in 0..jsArr.length() - 1) {
                                val child = jsArr.get(g) as JSONObject
                                locations.add(child.optString(locationValue))
                            }
                            return locations

                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(locationValue)) {
                                val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataSnapshot, params.activity!!)
                                val json = JSONObject(resolved)
                                locations.add(json.optString(locationValue))
                                return locations
                            }
                        }
                    } else if (locationSource.equals("raw", ignoreCase = true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                        locations.add(Utils.evaluateExpression(locationValue, presenterImpl.controlDataSnapshot, params.activity!!)!!)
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
                            val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataSnapshot, params.activity!!)
                            val jsArr = JSONArray(resolved)
                            for (g in 0..jsArr.length() - 1) {
                                val child = jsArr.get(g) as JSONObject
                                locations.add(child.optString(locationValue))
                            }
                            fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)

                            return null
                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(locationValue)) {
                                val resolved = Utils.evaluateExpression(locationSource, presenterImpl.controlDataSnapshot, params.activity!!)
                                val json = JSONObject(resolved)
                                locations.add(json.optString(locationValue))
                                fetchRouteWaypoints(locations, map, gMapImpl, params, presenterImpl)
                                return null
                            }
                        }
                    } else if (locationSource.equals("raw", ignoreCase = true) && !AppUtils2.isNullOrEmptyValue(locationValue)) {
                        locations.add(Utils.evaluateExpression(locationValue, presenterImpl.controlDataSnapshot, params.activity!!))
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

}
