package dalteza

import android.app.ActivityManager
import android.location.Location
import android.net.ConnectivityManager
import com.google.android.gms.maps.model.LatLng
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.io.IOException
import org.json.JSONObject

class ActionTaskHandler2 : ActionTaskHandler {
    fun geocodeAddress(address: String, map: ControlModel, gMapImpl: ControlRow, params: Params, presenterImpl: FormViewPresenterImpl) {
        val client = HttpClient()
        val request = HttpRequest.Builder()
            .url("https://maps.googleapis.com/maps/api/geocode/json?address=" + address + "&key=" + presenterImpl.mapsLicenseKey)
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
            .url("https://maps.googleapis.com/maps/api/directions/json?origin=" + originLatLng + "&destination=" + destinationLatLng + "&key=" + presenterImpl.mapsLicenseKey)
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
        val points = PolylineDecoder.decode(polyPoints)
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

    fun saveImageControl(params: Params, presenterImpl: FormViewPresenterImpl, onSuccess: ((String) -> Unit)?, onFailure: ((String?) -> Unit)?) {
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
