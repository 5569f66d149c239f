package dalteza

import android.graphics.Color

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.jsfconnectorapp.connector_prod.R

class CircleMarkerRunnable(
    private val row: ControlRow,
    private val model: tn1,
    private val lat: Double,
    private val lng: Double,
    private val radius: Double,
    private val params: Params
) : Runnable {
    override fun run() {
        val circleWrapper = row.run {
            model.a(
                uo1().apply {
                    a(LatLng(lat, lng))
                    a(radius)
                    j(Color.RED)
                    a(3f)
                    // Throws NullPointerException without an activity, before anything is added to
                    // the row.
                    i(s6.a(params.activity ?: throw NullPointerException(), R.color.MapCirclecolor))
                }
            )
        }
        row.addCircle(circleWrapper)
        row.run {
            getMarkers().add(model.a(wo1().apply { a(LatLng(lat, lng)) }))
        }
        if (row.getMarkers().size > 0) {
            val builder = LatLngBounds.Builder()
            for (mark: vo1? in row.getMarkers()) {
                builder.include(mark?.a())
                // Called once per marker with the bounds so far; only the last call covers every
                // marker.
                model.a(sn1.a(builder.build(), 100))
            }
        } else {
            model.a(sn1.a(LatLng(lat, lng), 15f))
        }
    }
}
