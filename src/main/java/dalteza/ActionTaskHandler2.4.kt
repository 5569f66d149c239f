package dalteza

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class ActionTaskHandler2 : JsonAccessor {

    // Places markers on the control's map from the paths in the task definition and moves the camera to them.
    fun executeMapAction(params: Params, presenterImpl: FormViewPresenterImpl, onSuccessAction: ((String) -> Unit)?, onFailedAction: ((String) -> Unit)?): Boolean {
        // A missing CONTROL_ID gives 0, so controlData stays an empty object, the GMAP check below
        // fails and the method returns true without touching any map.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")
        var controlData = JSONObject()
        // The same widget-map entry is cast to FormFieldRenderer here and to ControlRow below, so
        // the registered widget has to be both.
        if (controlId != 0) controlData = (presenterImpl.getWidgetMap()[controlId.toString()] as FormFieldRenderer).getCurrentData()
        val viewOrListPathOrObjectPath = params.mActionTaskDefinitionRow!!.optString("VIEW_OR_ARRAY_PATH_OR_SINGLE_OBJECT_OF_ARRAY_PATH")
        val latLngPathOrColumns = params.mActionTaskDefinitionRow!!.optString("LAT_LONG_PATH_OR_COLUMN_NAMES")
        val addressPath = params.mActionTaskDefinitionRow!!.optString("ADDRESS_PATH")
        val markerOutOfCircle = params.mActionTaskDefinitionRow!!.optString("MARKER_OUT_OF_CIRCLE")

        // Only GMAP controls are handled. Every other control type falls through to the final
        // return true.
        if (controlData.optString("CONTROL_TYPE") == "GMAP") {
            val controlRow = presenterImpl.getWidgetMap()[controlId.toString()] as ControlRow
            val model = (presenterImpl.getWidgetMap()[controlId.toString()] as ControlRow).getModel()

            if (!AppUtils2.isNullOrEmptyValue(viewOrListPathOrObjectPath)) {
                // A path starting with "$" is evaluated as an expression against the control data
                // snapshot. Any other value is passed to the Utils query helpers as a source name.
                if (viewOrListPathOrObjectPath.startsWith("\$", true)) {
                    // A "*" in the path means the expression yields a JSON array of rows. Without
                    // it, the result is parsed as a single JSON object.
                    if (viewOrListPathOrObjectPath.contains("*", true)) {
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            // "~" separates two column names, latitude first, e.g. "LAT~LNG".
                            // Parts after the second one are ignored.
                            if (latLngPathOrColumns.contains("~")) {
                                val latLngColAr = latLngPathOrColumns.split("~")
                                val latCol = latLngColAr[0]
                                val lngCol = latLngColAr[1]
                                val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.getControlDataSnapshot(), params.activity!!)
                                val jsonArr = JSONArray(strJsonData)
                                val builder = LatLngBounds.Builder()
                                for (j in 0 until jsonArr.length()) {
                                    // Every element must be a JSON object. Any other element makes
                                    // the cast throw and aborts the whole action.
                                    val jsonData = jsonArr.get(j) as JSONObject
                                    val lat = jsonData.optString(latCol).toDouble()
                                    val lng = jsonData.optString(lngCol).toDouble()
                                    var showMarker = true
                                    controlRow.getOverlay()?.let {
                                        // Only "N" hides points outside the overlay circle. Any
                                        // other value shows every point, and without an overlay
                                        // nothing is filtered.
                                        if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                    }
                                    if (showMarker) {
                                        val latLng = LatLng(lat, lng)
                                        val options = MarkerOptions()
                                        options.position(latLng)
                                        // The bounds include only the markers actually added, so
                                        // filtered points do not widen the camera area.
                                        builder.include(model.addMarker(options).position)
                                    }
                                }
                                val bounds = builder.build()
                                // Fits all markers into view with 100 pixels of padding around the
                                // bounds.
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                                // Returning here keeps the "~" form from also running the
                                // single-field branch below, which would use the whole "LAT~LNG"
                                // text as one key.
                                return true
                            }
                        }

                        // Reached only without "~". The whole value names one field holding
                        // "lat,lng", e.g. "12.5,77.6" gives lat 12.5 and lng 77.6.
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.getControlDataSnapshot(), params.activity!!)
                            val jsonArr = JSONArray(strJsonData)
                            val builder = LatLngBounds.Builder()
                            for (j in 0 until jsonArr.length()) {
                                val jsonData = jsonArr.get(j) as JSONObject
                                val latLngVal = jsonData.optString(latLngPathOrColumns)
                                val latLngSplit = latLngVal.split(",")
                                val lat = latLngSplit[0].toDouble()
                                val lng = latLngSplit[1].toDouble()
                                var showMarker = true
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                }
                                if (showMarker) {
                                    val latLng = LatLng(lat, lng)
                                    val options = MarkerOptions()
                                    options.position(latLng)
                                    builder.include(model.addMarker(options).position)
                                }
                            }
                            val bounds = builder.build()
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                            model.moveCamera(cu)
                        } else if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                            val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.getControlDataSnapshot(), params.activity!!)
                            val jsonArr = JSONArray(strJsonData)
                            // The address expression is evaluated once against the selected
                            // values. Its result is the key read from every row.
                            val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)
                            for (j in 0 until jsonArr.length()) {
                                val jsonData = jsonArr.get(j) as JSONObject
                                val res = jsonData.optString(address)
                                geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                            }
                        }
                    } else {
                        val strJsonData = Utils.evaluateExpression(viewOrListPathOrObjectPath, presenterImpl.getControlDataSnapshot(), params.activity!!)
                        val jsonData = JSONObject(strJsonData)
                        val builder = LatLngBounds.Builder()
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            if (latLngPathOrColumns.contains("~")) {
                                val latLngColAr = latLngPathOrColumns.split("~")
                                val latCol = latLngColAr[0]
                                val lngCol = latLngColAr[1]
                                val lat = jsonData.optString(latCol).toDouble()
                                val lng = jsonData.optString(lngCol).toDouble()
                                // With an overlay the marker is added only for "N" and a point outside the circle
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle != "N" || !isOutsideCircle(lat, lng, it)) {
                                        val bounds = builder.build()
                                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                        model.moveCamera(cu)
                                        return true
                                    }
                                }

                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)

                                val bounds = builder.build()
                                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                                model.moveCamera(cu)
                                return true
                            }
                        }

                        // Only the single-field "lat,lng" form gets here, because the "~" branch
                        // above always returns.
                        if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                            val latLngVal = jsonData.optString(latLngPathOrColumns)
                            val latLngSplit = latLngVal.split(",")
                            val lat = latLngSplit[0].toDouble()
                            val lng = latLngSplit[1].toDouble()
                            var showMarker = true
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                            }
                            if (showMarker) {
                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)
                            }

                            val bounds = builder.build()
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                            model.moveCamera(cu)
                        } else {
                            // With no lat/lng setting, the address key is taken from the selected
                            // values and looked up in the single object.
                            val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)
                            val res = jsonData.optString(address)
                            geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                        }
                    }
                } else {
                    // Non-"$" paths go to the query helpers, which return the coordinate values
                    // directly instead of JSON.
                    val builder = LatLngBounds.Builder()
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        if (latLngPathOrColumns.contains("~")) {
                            val latLngColAr = latLngPathOrColumns.split("~")
                            val latCol = latLngColAr[0]
                            val lngCol = latLngColAr[1]
                            val dataList = Utils.queryLatLngPairs(viewOrListPathOrObjectPath, params.activity!!, latCol, lngCol)
                            // A null result from the query adds no markers, but the bounds are
                            // still built and the camera moved.
                            dataList?.forEach {
                                val lat = it.first.toDouble()
                                val lng = it.second.toDouble()
                                var showMarker = true
                                // lat and lng are read before this lambda's it shadows the pair,
                                // so the shadowing does not change them.
                                controlRow.getOverlay()?.let {
                                    if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                                }
                                if (showMarker) {
                                    val latLng = LatLng(lat, lng)
                                    val options = MarkerOptions()
                                    options.position(latLng)
                                    builder.include(model.addMarker(options).position)
                                }
                            }
                            val bounds = builder.build()
                            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                            model.moveCamera(cu)
                            return true
                        }
                    }
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        val dataList = Utils.queryLatLng(viewOrListPathOrObjectPath, params.activity!!, latLngPathOrColumns)
                        dataList?.forEach {
                            val latLngSplit = it.split(",")
                            val lat = latLngSplit[0].toDouble()
                            val lng = latLngSplit[1].toDouble()
                            var showMarker = true
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") showMarker = !(isOutsideCircle(lat, lng, it))
                            }
                            if (showMarker) {
                                val latLng = LatLng(lat, lng)
                                val options = MarkerOptions()
                                options.position(latLng)
                                builder.include(model.addMarker(options).position)
                            }
                        }
                        val bounds = builder.build()
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                        model.moveCamera(cu)
                    } else if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                        // In this mode addressPath names the column holding the address text for
                        // each row.
                        val dataList = Utils.queryLatLng(viewOrListPathOrObjectPath, params.activity!!, addressPath)
                        dataList?.forEach {
                            val res = it
                            geocodeAndMoveMarker(res, model, controlRow, markerOutOfCircle, params, presenterImpl)
                        }
                    }
                }
            } else {
                // With no source path, the coordinates come from expressions over the selected
                // values, and the setting must start with "$".
                if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns) && latLngPathOrColumns.startsWith("$")) {
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns) && latLngPathOrColumns.contains("~")) {
                        val latLngColAr = latLngPathOrColumns.split("~")
                        // Each half is its own expression, e.g. "$lat~$lng". A null result from
                        // either half skips the marker but still returns true.
                        val lat = Utils.evaluateExpression(latLngColAr[0], presenterImpl.getSelectedValues(), params.activity!!)?.toDouble()
                        val lng = Utils.evaluateExpression(latLngColAr[1], presenterImpl.getSelectedValues(), params.activity!!)?.toDouble()
                        if (lat != null && lng != null) {
                            controlRow.getOverlay()?.let {
                                if (markerOutOfCircle == "N") {
                                    // A point outside the circle ends the action with no marker
                                    // and no camera move.
                                    if (isOutsideCircle(lat, lng, it)) return true
                                }
                            }
                            // A single point gets a fixed zoom of 15 instead of a bounds fit.
                            val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f)
                            val options = MarkerOptions()
                            options.position(LatLng(lat, lng))
                            model.addMarker(options)
                            model.moveCamera(zoom)
                        }
                        return true
                    }
                    if (!AppUtils2.isNullOrEmptyValue(latLngPathOrColumns)) {
                        val splitLatLng = Utils.evaluateExpression(latLngPathOrColumns, presenterImpl.getSelectedValues(), params.activity!!)?.split(",")
                        // The expression must yield "lat,lng". A null result fails the !! here.
                        val lat = splitLatLng?.get(0)!!.toDouble()
                        val lng = splitLatLng[1].toDouble()
                        controlRow.getOverlay()?.let {
                            if (markerOutOfCircle == "N") {
                                if (isOutsideCircle(lat, lng, it)) return true
                            }
                        }
                        val zoom = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15.0f)
                        val options = MarkerOptions()
                        options.position(LatLng(lat, lng))
                        model.addMarker(options)
                        model.moveCamera(zoom)
                        return true
                    }
                    return true
                }

                // An address containing "$" is evaluated as an expression against the selected
                // values. Otherwise it is geocoded as literal text below.
                if (!AppUtils2.isNullOrEmptyValue(addressPath) && addressPath.contains("$")) {
                    val address = Utils.evaluateExpression(addressPath, presenterImpl.getSelectedValues(), params.activity!!)!!
                    geocodeAndMoveMarker(address, model, controlRow, markerOutOfCircle, params, presenterImpl)
                    return true
                }

                if (!AppUtils2.isNullOrEmptyValue(addressPath)) {
                    geocodeAndMoveMarker(addressPath, model, controlRow, markerOutOfCircle, params, presenterImpl)
                }
            }
        }
        // Every path that does not throw returns true.
        return true
    }

    /**
     * Does nothing without a definition row. A missing CONTROL_ID passes 0 to updateControl.
     */
    fun refreshControl(params: Params) {
        params.mActionTaskDefinitionRow?.let {
            val controlId = it.optInt("CONTROL_ID")
            params.formView?.updateControl(controlId, false, params)
        }
    }
}
