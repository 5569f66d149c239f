package dalteza

import android.widget.LinearLayout

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback

import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

/**
 * A GMAP control: the Maps SDK's map under the control's id, kept in the presenter's widget map
 * as the ControlRow that the map tasks draw on. Once the SDK hands the map over, the control's
 * ONDRAW actions run (GOOGLE_MAP_ROUTE, GOOGLE_MAP_MARKER, GOOGLE_MAP_CIRCLE, ...).
 */
class GoogleMapControl : ControlRow(), FormFieldRenderer, OnMapReadyCallback {

    lateinit var currentControlData: JSONObject
    private lateinit var onDraw: () -> Unit

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        bforecallback: Int,
        formDisabled: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val layout = LinearLayout(activity)
        layout.id = mControlID.toInt()
        val mapView = MapView(activity)
        layout.addView(mapView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (300 * activity.resources.displayMetrics.density).toInt()))
        mFormsLayoutll.addView(layout)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
        onDraw = { ControlEventDispatcher(activity, layout, currentControlData, mFormViewPresenter, mCurrentData).dispatchEvent() }
        mapView.onCreate(null)
        mapView.onResume()
        mapView.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        setMap(map)
        onDraw()
    }
}
