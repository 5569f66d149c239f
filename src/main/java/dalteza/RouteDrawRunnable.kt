package dalteza

import com.google.android.gms.maps.model.LatLng

import kotlin.jvm.internal.Ref

class RouteDrawRunnable(
    private val model: tn1,
    private val latLongList: Ref.ObjectRef<List<LatLng>>,
    private val row: ControlRow
) : Runnable {
    /**
     * The list must be non-empty: [0] and last() throw on an empty list, and with one point both
     * are the same.
     */
    override fun run() {
        val pl: yo1 = model.a(zo1().apply {
            c(latLongList.element)
        })
        val ru: rn1 = sn1.a(latLongList.element[0], 15f)
        val ma: vo1 = model.a(wo1().apply {
            a(latLongList.element[0])
            b("pickup")
            a(true)
        })
        val marker: vo1 = model.a(wo1().apply {
            a(latLongList.element.last())
            b("destination")
        })
        row.getMarkers().add(ma)
        row.getMarkers().add(marker)
        val polyList: MutableList<yo1> = row.getPolylines()
        polyList.add(pl)
        model.a(ru)
    }
}
