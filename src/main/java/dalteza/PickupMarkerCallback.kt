package dalteza

import android.os.Bundle

import com.google.android.gms.maps.model.LatLng

import kotlin.jvm.internal.Ref

class PickupMarkerCallback(
    private val marker: Ref.ObjectRef<vo1?>,
    private val model: Ref.ObjectRef<tn1>,
    private val row: Ref.ObjectRef<ControlRow>
) : TaskResultReceiver.TaskResultCallback {
    override fun onResult(resultCode: Int, resultData: Bundle?) {
        // Bundle.getDouble returns 0.0 for a missing key, so lat and lng are null only when
        // resultData is null.
        val lat: Double? = resultData?.getDouble("latitude")
        val lng: Double? = resultData?.getDouble("longitude")
        marker.element?.b()
        if (lat != null && lng != null) {
            marker.element = model.element.a(wo1().apply {
                a(LatLng(lat, lng))
                b("pickup")
                a(true)
            })
        }
        row.element.getMarkers().add(marker.element)
    }
}
