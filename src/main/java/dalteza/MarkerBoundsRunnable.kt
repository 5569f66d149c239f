package dalteza

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class MarkerBoundsRunnable(
    private val row: ControlRow,
    private val model: tn1,
    private val lat: Double,
    private val lng: Double
) : Runnable {
    override fun run() {
        row.run {
            getMarkers().add(model.a(wo1().apply { a(LatLng(lat, lng)) }))
        }
        if (row.getMarkers().size > 0) {
            val builder = LatLngBounds.Builder()
            for (mark: vo1? in row.getMarkers()) {
                builder.include(mark?.a())
                // Called once per marker with the bounds so far; only the last call includes every
                // marker.
                model.a(sn1.a(builder.build(), 100))
            }
        } else {
            model.a(sn1.a(LatLng(lat, lng), 15f))
        }
    }
}
