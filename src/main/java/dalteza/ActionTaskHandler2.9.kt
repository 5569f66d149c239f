package dalteza

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.provider.CalendarContract
import android.provider.Settings
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import dataon.decimal.Api.APIV2
import dataon.decimal.LocationTrackingService
import dataon.decimal.Logs.DebugActivity
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class ActionTaskHandler : ILayoutAction {

    fun checkLocationSettings(params: Params, presenterImpl: FormViewPresenterImpl?, functionName: (String) -> Unit,
                              functionNo: (String) -> Unit): Boolean {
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
        result.setResultCallback(LocationSettingsCallback(functionName, presenterImpl, params, functionNo))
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

    fun requestApiLocation(params: Params, functionName: ((String) -> Unit)?
                           , functionNo: ((String) -> Unit)?, formViewPresenterImpl: FormViewPresenterImpl): Boolean {
        val invoked = false
        // The first callback handles failure and the second handles success.
        APIV2.fetchAadhaarProperty(params.activity!!,
                StopOnFailureCallback(functionNo, params, formViewPresenterImpl, functionName),
                ApiCallAction(params, functionName, formViewPresenterImpl, functionNo))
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
        params.formView?.setControlVisibility(mControlId, true, params)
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
            params.formView!!.setControlVisibility(controlGroupId, false)
        } else {
            params.formView!!.setControlVisibility(controlId, false)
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
        if (waypointsList != null) completeUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + updatedOrigin + "&destination=" + updatedDestination + "&waypoints=" + waypointsList + "&key=" + presenterImpl.mapsLicenseKey
        else
            completeUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + updatedOrigin + "&destination=" + updatedDestination + "&key=" + presenterImpl.mapsLicenseKey

        val request = HttpRequest.HttpRequestBuilder().url(completeUrl).build()

        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("roads api", "failure $e")
            }

            @Throws(IOException::class)
            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body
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
        var orignalOrigin = getLocationString(params, presenterImpl)
        val client = HttpClient()
        val request = HttpRequest.HttpRequestBuilder().url("https://maps.googleapis.com/maps/api/geocode/json?address=${orignalOrigin}&key=${presenterImpl.mapsLicenseKey}").build()

        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body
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
        val request = HttpRequest.HttpRequestBuilder().url("https://maps.googleapis.com/maps/api/geocode/json?address=$address&key=${presenterImpl.mapsLicenseKey}").build()
        var updatedLatitude: Double? = null
        var updatedLongitude: Double? = null
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body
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
        val request = HttpRequest.HttpRequestBuilder().url("https://maps.googleapis.com/maps/api/geocode/json?address=$address&key=${presenterImpl.mapsLicenseKey}").build()
        var updatedLatitude: Double? = null
        var updatedLongitude: Double? = null
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request1: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure $e")
            }

            override fun onResponse(response: HttpResponse?) {
                val responseBody = response?.body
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


}
