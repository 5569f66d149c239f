/*
 * Receives a result bundle with a latitude and longitude, removes the previous marker, and adds a
 * draggable pickup marker at that point to the map and to row's markers. The three Ref holders
 * share the marker, map and row with the code that created this callback, so that code sees the
 * new marker.
 */
package dalteza

import android.os.Bundle

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlin.jvm.internal.Ref

class PickupMarkerCallback(
    private val marker: Ref.ObjectRef<Marker?>,
    private val model: Ref.ObjectRef<ControlModel>,
    private val row: Ref.ObjectRef<ControlRow>
) : TaskResultReceiver.TaskResultCallback {
    override fun onResult(resultCode: Int, resultData: Bundle?) {
        // If the bundle lacks these keys, getDouble returns 0.0, which places the marker at 0,0.
        val lat: Double? = resultData?.getDouble("latitude")
        val lng: Double? = resultData?.getDouble("longitude")
        marker.element?.remove()
        if (lat != null && lng != null) {
            marker.element = model.element.addMarker(MarkerOptions().apply {
                position(LatLng(lat, lng))
                title("pickup")
                draggable(true)
            })
        }
        row.element.getMarkers().add(marker.element)
    }
}
