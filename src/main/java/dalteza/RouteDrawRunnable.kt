/*
 * Draws a route on the map held by model. It adds a polyline through every point in latLongList, a
 * draggable pickup marker at the first point and a destination marker at the last, and records all
 * three on row. The camera then zooms to level 15 on the first point.
 */
package dalteza

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import kotlin.jvm.internal.Ref

class RouteDrawRunnable(
    private val model: ControlModel,
    private val latLongList: Ref.ObjectRef<out List<LatLng>>,
    private val row: ControlRow
) : Runnable {
    override fun run() {
        val pl: Polyline = model.addPolyline(PolylineOptions().apply {
            addAll(latLongList.element)
        })
        // The list must hold at least one point. An empty list throws here, after the polyline has
        // already been added. A one-point list puts both markers on the same spot.
        val ru: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLongList.element[0], 15f)
        val ma: Marker = model.addMarker(MarkerOptions().apply {
            position(latLongList.element[0])
            title("pickup")
            draggable(true)
        })
        val marker: Marker = model.addMarker(MarkerOptions().apply {
            position(latLongList.element.last())
            title("destination")
        })
        row.getMarkers().add(ma)
        row.getMarkers().add(marker)
        val polyList: MutableList<Polyline> = row.getPolylines()
        polyList.add(pl)
        model.moveCamera(ru)
    }
}
