/*
 * Draws a circle of the given radius and a marker at one point on the map held by model, records
 * both on row, then moves the camera. The circle has a red fill and a 3-pixel stroke in the app's
 * map circle colour. The camera fits every marker that row holds, with 100 px padding, so earlier
 * markers stay in view.
 */
package dalteza

import android.graphics.Color
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.jsfconnectorapp.connector_prod.R

class CircleMarkerRunnable(
    private val row: ControlRow,
    private val model: ControlModel,
    private val lat: Double,
    private val lng: Double,
    private val radius: Double,
    private val params: Params
) : Runnable {
    override fun run() {
        // row.run only scopes the call. The circle comes from model and is then stored on row, so
        // row keeps a handle to it.
        val circleWrapper = row.run {
            model.addCircle(
                CircleOptions().apply {
                    center(LatLng(lat, lng))
                    radius(this@CircleMarkerRunnable.radius)
                    fillColor(Color.RED)
                    strokeWidth(3f)
                    strokeColor(ContextCompat.getColor(params.activity ?: throw NullPointerException(), R.color.MapCirclecolor))
                }
            )
        }
        row.addCircle(circleWrapper)
        row.run {
            getMarkers().add(model.addMarker(MarkerOptions().apply { position(LatLng(lat, lng)) }))
        }
        if (row.getMarkers().size > 0) {
            val builder = LatLngBounds.Builder()
            for (mark: Marker? in row.getMarkers()) {
                builder.include(mark?.position)
                // The camera moves once per marker, using the bounds built so far, so the last
                // move is the one that includes every marker.
                model.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
            }
        } else {
            model.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        }
    }
}
