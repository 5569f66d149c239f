/*
 * Draws a route like RoutePlotRunnable and also shows the distance on the destination marker. The
 * polyline runs through every point, with a draggable "pickup" marker at the first point and a
 * destination marker at the last. Both markers and the line are recorded on the row, and the
 * camera centres on the start at zoom 15.
 */
package dalteza

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.jvm.internal.Ref

class RoutePlotWithDistanceRunnable : Runnable {
    val model: ControlModel
    val latLongList: ArrayList<LatLng>
    /**
     * The distance is read from element when run executes, not when the runnable is constructed.
     */
    val distance: Ref.ObjectRef<String>
    val row: ControlRow

    internal constructor(model: ControlModel, latLongList: ArrayList<LatLng>, distance: Ref.ObjectRef<String>, row: ControlRow) {
        this.model = model
        this.latLongList = latLongList
        this.distance = distance
        this.row = row
    }

    override fun run() {
        val builder = PolylineOptions()
        builder.addAll(this.latLongList)
        val polyLine = this.model.addPolyline(builder)
        // latLongList must be non-empty, or get(0) throws.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(this.latLongList.get(0), 15.0f)
        val pickupMarker = MarkerOptions()
        pickupMarker.position(this.latLongList.get(0))
        pickupMarker.title("pickup")
        pickupMarker.draggable(true)
        val pickup = this.model.addMarker(pickupMarker)

        val destinationMarker = MarkerOptions()
        destinationMarker.position(latLongList.last())
        destinationMarker.title("destination")

        val destination = this.model.addMarker(destinationMarker)
        // The title "destination" is replaced by the distance, so an element of "12.5" shows "12.5
        // km". showInfoWindow then displays it right away.
        destination.setTitle("${this.distance.element} km")
        destination.showInfoWindow()

        this.row.markers.add(pickup)
        this.row.markers.add(destination)
        this.row.polylines.add(polyLine)

        this.model.moveCamera(cameraUpdate)
    }

}
