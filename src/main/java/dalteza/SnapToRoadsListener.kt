/*
 * Passes location provider events to a LocationUpdateListener, replacing each raw fix with a point
 * snapped to a road by the Google Roads API. onLocationChanged sends the latitude,longitude pair
 * asynchronously through OkHttp. When the reply has snappedPoints, the first point's coordinates
 * go to onLocationChanged(lat, longi); otherwise the API error message is logged. Provider
 * enabled, disabled and status events are passed through unchanged.
 */
package dalteza

import com.squareup.okhttp.Callback as HttpCallback
import com.squareup.okhttp.OkHttpClient as HttpClient
import com.squareup.okhttp.Request as HttpRequest
import com.squareup.okhttp.Response as HttpResponse
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import dataon.decimal.Utility.Logger
import java.io.IOException
import org.json.JSONObject

class SnapToRoadsListener(var locationUpdates: LocationUpdateListener,var apiKey:String?): LocationListener  {
    override fun onLocationChanged(location: Location?) {
        // A null location sends the text "null" for both coordinates, because toString on a null
        // Double returns "null".
        snapToRoad(location?.latitude.toString(), location?.longitude.toString(), apiKey)
    }

    override fun onProviderDisabled(provider: String?) {
        locationUpdates.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String?) {
        locationUpdates.onProviderEnabled(provider)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        locationUpdates.onStatusChanged(provider, status,extras)
    }

    fun snapToRoad(latitude: String, longitude: String, api_key: String?){
        var client=HttpClient()
        // Coordinates and key are appended unencoded, and path holds a single point, so only the
        // first snapped point is read back.
        var  url=
            mapsApiUrl("roads") + "/v1/snapToRoads?path="+latitude+","+longitude+"&interpolate=true&key="+api_key
        val request = HttpRequest.Builder().url(url).build()
        client.newCall(request).enqueue(object : HttpCallback {
            override fun onFailure(request: HttpRequest?, e: IOException?) {
                Logger.logDebug("Geocode", "failure "+e)
            }

            override fun onResponse(response: HttpResponse?) {
                var bodyStr = response?.body()?.string()
                // This runs on OkHttp's callback thread, so the listener's onLocationChanged is
                // called off the main thread.
                val jsonObj = JSONObject(bodyStr)
                val snappedPointsArray = jsonObj.optJSONArray("snappedPoints")
                if (snappedPointsArray != null) {
                    val snappedPoints = snappedPointsArray.optJSONObject(0)
                    val location = snappedPoints.optJSONObject("location")
                    val latitudeStr = location.optString("latitude")
                    var lat: Double = latitudeStr.toDouble()
                    val longitudeStr = location.optString("longitude")
                    val longi: Double = longitudeStr.toDouble()
                    locationUpdates.onLocationChanged(lat, longi)
                } else {
                    Logger.logDebug("nearestRoads google api  ", jsonObj.optJSONObject("error")?.optString("message") ?: "")
                }

            }
        })
    }
}
