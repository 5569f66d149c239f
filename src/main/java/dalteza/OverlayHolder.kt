package dalteza

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng

/**
 * The circle drawn on a map control (ControlRow): map tasks leave out markers outside it, and it
 * is taken off the map with the control's other overlays.
 */
class OverlayHolder(private val circle: Circle) {
    fun center(): LatLng = circle.center

    fun radius(): Double = circle.radius

    fun clear() = circle.remove()
}
