/*
 * Adds a marker at one point to the map held by model, records it on row, and moves the camera to
 * fit all of row's markers with 100 px padding.
 */
package dalteza

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MarkerBoundsRunnable(
    private val row: ControlRow,
    private val model: ControlModel,
    private val lat: Double,
    private val lng: Double
) : Runnable {
    override fun run() {
        // row.run only scopes the call. The new marker joins row's list, so the bounds below
        // include it along with any earlier markers.
        row.run {
            getMarkers().add(model.addMarker(MarkerOptions().apply { position(LatLng(lat, lng)) }))
        }
        if (row.getMarkers().size > 0) {
            val builder = LatLngBounds.Builder()
            for (mark: Marker? in row.getMarkers()) {
                builder.include(mark?.position)
                model.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
            }
        } else {
            model.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        }
    }
}
