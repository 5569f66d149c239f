package dalteza

import androidx.core.content.ContextCompat
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import dataon.decimal.Api.APIV2
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs map, Play Store, exit, logout and record-sync actions, each configured by
 * params.mActionTaskDefinitionRow.
 */
class ActionTaskHandler2 : TaskActionHandler {

    /**
     * Draws a circle and a marker on a GMAP control from LOCATION_TYPE, LOCATION and
     * CIRCLE_RADIUS. Any other control type is left untouched.
     */
    fun showLocation(params: Params, presenterImpl: FormViewPresenterImpl, c1: ((String) -> Unit)?, c2: ((String) -> Unit)?) {
        // optInt returns 0 when CONTROL_ID is absent. The empty JSON then has no CONTROL_TYPE, so
        // nothing is drawn.
        val controlId: Int = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlJSON: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).currentData
        } else {
            JSONObject()
        }

        val circle_radius = params.mActionTaskDefinitionRow!!.optString("CIRCLE_RADIUS")
        val location_type: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE")
        val location_source: String = params.mActionTaskDefinitionRow!!.optString("LOCATION")


        val controlType: String = controlJSON.optString("CONTROL_TYPE")
        if (controlType == "GMAP") {
            val gMapImpl: ControlRow = presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val map: GoogleMap = (gMapImpl).getMap()

            if (!AppUtils2.isNullOrEmptyValue(location_type)){
                if ((location_type == "Lattitude/Longitude")){
                    if (!AppUtils2.isNullOrEmptyValue(location_source)) {
                        // "latitude~longitude", each part an expression of its own
                        if(location_source.contains("~")){
                            val latlon=location_source.split("~")
                            val recLat= latlon[0]
                            val lat = Utils.evaluateExpression(recLat,  presenterImpl.selectedValues,params.activity!!)?.toDouble()
                            val recLon= latlon[1]
                            val lon = Utils.evaluateExpression(recLon,  presenterImpl.selectedValues,params.activity!!)?.toDouble()

                            val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.selectedValues,params.activity!!)?.toDouble()

                            if (lat != null && lon != null){
                                val circleOptions: CircleOptions = CircleOptions()
                                circleOptions.center(LatLng(lat, lon))
                                // CIRCLE_RADIUS must evaluate to a number, taken by the Maps API
                                // as metres.
                                circleOptions.radius(recRadius!!)
                                circleOptions.fillColor(Color.RED)
                                circleOptions.strokeWidth(3.0f)
                                circleOptions.strokeColor(ContextCompat.getColor(params.activity!!, R.color.MapCirclecolor))
                                gMapImpl.setCircle(map.addCircle(circleOptions))

                                // Zoom 15 centres the camera on the same point as the circle and
                                // the marker.
                                val cu = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f)
                                val sr = MarkerOptions()
                                sr.position(LatLng(lat,lon))
                                map.addMarker(sr)
                                map.moveCamera(cu)
                            }
                            // This return also covers the case where either part fails to
                            // evaluate, so a "~" source never falls through to the comma form
                            // below and draws nothing.
                            return
                        }
                    }
                    // otherwise the whole expression evaluates to "latitude,longitude"
                    val circleLatLong = Utils.evaluateExpression(location_source,  presenterImpl.selectedValues,params.activity!!)?.split(",")
                    // For example, "12.97,77.59" gives lat 12.97 and lon 77.59. The value needs a
                    // comma, or there is no second part to read.
                    val lat = java.lang.Double.parseDouble(circleLatLong?.get(0))
                    val lon = java.lang.Double.parseDouble(circleLatLong?.get(1))
                    val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.selectedValues,params.activity!!)?.toDouble()

                    val circleOptions: CircleOptions = CircleOptions()
                    circleOptions.center(LatLng(lat, lon));
                    circleOptions.radius(recRadius!!);
                    circleOptions.fillColor(Color.RED);
                    circleOptions.strokeWidth(3f)
                    circleOptions.strokeColor(ContextCompat.getColor(params.activity!!, R.color.MapCirclecolor))
                    gMapImpl.setCircle(map.addCircle(circleOptions))

                    val cu = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f)
                    val sr = MarkerOptions()
                    sr.position(LatLng(lat,lon))
                    map.addMarker(sr)
                    map.moveCamera(cu)

                }
                else if ((location_type == "Address")){
                    // A "$" marks the address as an expression over selectedValues. Otherwise
                    // LOCATION is geocoded as literal text.
                    if (location_source.contains("$")){
                        val circleLatLong = Utils.evaluateExpression(location_source,  presenterImpl.selectedValues,params.activity!!)
                        val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.selectedValues,params.activity!!)?.toDouble()
                        geocodeAndDrawCircle(circleLatLong!!, map, gMapImpl, params, presenterImpl, recRadius!!)
                    }
                    else{
                        val recRadius =Utils.evaluateExpression(circle_radius,  presenterImpl.selectedValues,params.activity!!)?.toDouble()
                        geocodeAndDrawCircle(location_source, map, gMapImpl, params, presenterImpl, recRadius!!)
                    }
                }
            }
        }
        return
    }

    fun openPlayStore(params: Params) {
        val actionBody = params.mActionTaskDefinitionRow
        val packageName: String? = actionBody?.optString("PACKAGE_NAME")

        try {
            // The market: scheme opens the Play Store app. When no activity can handle it, the web
            // page for the same package is opened instead.
            params.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            params.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun confirmExit(params: Params) {
        val message = CopManager.getMessage("EXIT101", params.activity!!)
        NotifyUtils.showDialog(params.activity!!, message, NonCanceFinishAffinityAction(params), false)
    }

    /**
     * Always returns true, whatever was drawn.
     */
    fun executeTask(params: Params, presenterImpl: FormViewPresenterImpl, c1: ((String) -> Unit)?, c2: ((String) -> Unit)?): Boolean {
        val controlId: Int = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        val controlJSON: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).currentData
        } else {
            JSONObject()
        }

        val location_type: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE").trim()
        // Reads LOCATION_SOURCE, where showLocation reads LOCATION, and all three values are
        // trimmed.
        val location_source: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_SOURCE").trim()
        val location_value: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_VALUE").trim()

        // At most one settings screen opens: GPS is checked only when the network is connected,
        // and neither check stops the drawing below.
        if (!isNetworkConnected(params, presenterImpl)){
            openLocationSettings2(params, presenterImpl)
        }
        else if (!isGpsEnabled(params, presenterImpl)){
            openLocationSettings(params, presenterImpl)
        }

        if (controlJSON.optString("CONTROL_TYPE") == "GMAP") {
            val gMapImpl: ControlRow = presenterImpl.widgetMap[controlId.toString()] as ControlRow
            val map: GoogleMap = gMapImpl.getMap()
            // Old overlays are cleared first so repeated runs replace the routes or markers
            // instead of stacking them.
            clearMapOverlays(gMapImpl)
            if (!AppUtils2.isNullOrEmptyValue(location_type)){
                // Matched ignoring case here. "Address" below and both types in showLocation must
                // match exactly.
                if (location_type.equals("Lattitude/Longitude", true)){
                    if (!AppUtils2.isNullOrEmptyValue(location_source)) {
                        // A "$" prefix marks LOCATION_SOURCE as an expression over
                        // controlDataSnapshot, whereas showLocation evaluates against
                        // selectedValues.
                        if (location_source.startsWith("$")) {
                            // A "*" means the expression yields a JSON array, and each element's
                            // LOCATION_VALUE field is drawn. Without it the result is a single
                            // JSON object.
                            if (location_source.contains("*", true)) {
                                if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                    val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataSnapshot,params.activity!!)
                                    val dataArray = JSONArray(controlValues)
                                    for (i in 0 until dataArray.length()) {
                                        val latLng = (dataArray.get(i) as JSONObject).optString(location_value)
                                        // One drawDirections call is made per array element, each
                                        // starting from getLocationString.
                                        drawDirections(getLocationString(params, presenterImpl), latLng!!, map, gMapImpl, params, presenterImpl)
                                    }
                                }
                            } else {
                                if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                    val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataSnapshot,params.activity!!)
                                    val dataObject = JSONObject(controlValues)
                                    val latLng = dataObject.optString(location_value)
                                    drawDirections(getLocationString(params, presenterImpl), latLng!!, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        } else if (location_source.equals("raw", true)) {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_value,  presenterImpl.controlDataSnapshot,params.activity!!)
                                drawDirections(getLocationString(params, presenterImpl), controlValues!!, map, gMapImpl, params, presenterImpl)
                            }
                        } else {
                            // Any other source is handed to Utils.queryLatLng with LOCATION_VALUE.
                            // A null result draws nothing, and every returned string gets its own
                            // route.
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val recordList = Utils.queryLatLng(location_source, params.activity!!, location_value)
                                recordList?.forEach {
                                    drawDirections(getLocationString(params, presenterImpl), it, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        }
                    }
                }
                else if (location_type == "Address"){
                    if (location_source.startsWith("$")) {
                        if (location_source.contains("*", true)) {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataSnapshot,params.activity!!)
                                val dataArray = JSONArray(controlValues)
                                for (i in 0 until dataArray.length()) {
                                    val latLng = (dataArray.get(i) as JSONObject).optString(location_value)
                                    geocodeAddress(latLng, map, gMapImpl, params, presenterImpl)
                                }
                            }
                        } else {
                            if (!AppUtils2.isNullOrEmptyValue(location_value)) {
                                val controlValues = Utils.evaluateExpression(location_source,  presenterImpl.controlDataSnapshot,params.activity!!)
                                val dataObject = JSONObject(controlValues)
                                val latLng = dataObject.optString(location_value)
                                geocodeAddress(latLng, map, gMapImpl, params, presenterImpl)
                            }
                        }
                    } else if (location_source.equals("raw", true) && !AppUtils2.isNullOrEmptyValue(location_value)) {
                        val controlValues = Utils.evaluateExpression(location_value,  presenterImpl.controlDataSnapshot,params.activity!!)
                        geocodeAddress(controlValues!!, map, gMapImpl, params, presenterImpl)
                    } else {
                        val recordList = Utils.queryLatLng(location_source, params.activity!!, location_value)
                        recordList?.forEach {
                            geocodeAddress(it, map, gMapImpl, params, presenterImpl)
                        }
                    }
                }
            }
        }
        return true
    }

    fun checkLogoutStatus(params: Params) {
        // One shared BooleanRef goes to both result handlers. It defaults to true when the row or
        // its CHECK_LOGOUT_STATUS key is absent.
        val check_logout_status = Ref.BooleanRef()
        check_logout_status.element = true

        if (params.mActionTaskDefinitionRow != null) {
            check_logout_status.element = Utils.optBooleanValue(params.mActionTaskDefinitionRow!!, "CHECK_LOGOUT_STATUS", true)
        }

        val count: Int = DbMiddleware.getUnsyncedCount(params.activity!!)

        // The server request is sent only when no records are left unsynced. Otherwise LOG100 is
        // shown, if a form view exists.
        if (count == 0) {
            if (params.activity != null) {
                APIV2.sendDefaultRequest(params.activity!!, ErrorResultHandler(check_logout_status, params), SuccessListHandler(check_logout_status, params))
                return
            } else {
                return
            }
        }
        if (params.formView != null) {
            params.formView!!.showMessage("ERROR", CopManager.getMessage("LOG100", params.activity!!))
        }
    }

    /**
     * Returns true without syncing when there is no definition row. Otherwise it returns
     * syncTable's result for REF_KEY_1 and RECORD_WHERE_CLAUSE.
     */
    fun processRecords(params: Params, formViewPresenterImpl: FormViewPresenterImpl, c1: ((String) -> Unit)?, c2: ((String) -> Unit)?, changeStatus: Boolean = false): Boolean {
        val actionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (actionTaskDefinitionRow != null) {
            val refKey1 = actionTaskDefinitionRow.optString("REF_KEY_1")
            val recordIds = actionTaskDefinitionRow.optString("RECORD_WHERE_CLAUSE")
            return ActionTaskHandler().syncTable(params.activity, refKey1, params, formViewPresenterImpl, c1, c2, recordIds, changeStatus)
        }
        return true
    }
}
