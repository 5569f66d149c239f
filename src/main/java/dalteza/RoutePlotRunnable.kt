/*
 * Draws a route on the map model. A polyline runs through every point, with a draggable "pickup"
 * marker at the first point and a "destination" marker at the last. All three objects are recorded
 * on the row, and the camera centres on the start at zoom 15.
 */
package dalteza

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.jvm.internal.Ref

class RoutePlotRunnable : Runnable {
    val model: ControlModel
    /**
     * The list is read from element when run executes, so whatever value the holder has at that
     * moment is used.
     */
    val latLongList: Ref.ObjectRef<List<LatLng>>
    val row: ControlRow

    internal constructor(model: ControlModel, latLongList: Ref.ObjectRef<List<LatLng>>, row: ControlRow) {
        this.model = model
        this.latLongList = latLongList
        this.row = row
    }

    override fun run() {
        val builder = PolylineOptions()
        builder.addAll(latLongList.element)
        val polyLine = model.addPolyline(builder)
        // The list must be non-empty, or element[0] throws. With a single point, both markers sit
        // on the same spot.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLongList.element[0], 15f)
        val pickupMarker = MarkerOptions()
        pickupMarker.position(latLongList.element[0])
        pickupMarker.title("pickup")
        pickupMarker.draggable(true)
        val pickup = model.addMarker(pickupMarker)

        val destinationMarker = MarkerOptions()
        destinationMarker.position(latLongList.element.last())
        destinationMarker.title("destination")

        val destination = model.addMarker(destinationMarker)

        // The row stores the markers in pickup-then-destination order, followed by the polyline.
        row.markers.add(pickup)
        row.markers.add(destination)
        row.polylines.add(polyLine)

        model.moveCamera(cameraUpdate)
    }
}
