/*
 * Receives a location and writes its latitude, longitude and resolved address under the REF_KEY_1
 * path of the reference row. It then logs the location, saves it as a timestamped user location,
 * and continues the flow through the presenter's options for the current task sequence. With a
 * null location, the latitude and longitude are stored as the text "null".
 */
package dalteza

import android.location.Location

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Model.Pojo.UserLocationInfo
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import java.util.LinkedHashMap

import kotlin.jvm.internal.Lambda

import org.json.JSONObject

class LocationCallback(
    private val refRow: JSONObject,
    private val params: Params,
    private val impl: FormViewPresenterImpl,
    private val onSuccess: Function1<String?, Unit>?,
    private val onFailure: Function1<String?, Unit>?
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        onLocation(p1 as Location?)
    }

    fun onLocation(location: Location?) {
        val lat = location?.latitude
        val lon = location?.longitude
        val addr = Utils.getAddressFromLocation(params.activity ?: throw NullPointerException(), location)
        val key = refRow.optString("REF_KEY_1")
        // Each key joins the reference key and a field name with a dot. For example, a REF_KEY_1
        // of ORDER gives ORDER.LATITUDE, ORDER.LONGITUDE and ORDER.LOCATION.
        val pathMap = LinkedHashMap<String, Any?>().apply {
            put("$key.LATITUDE", "$lat")
            put("$key.LONGITUDE", "$lon")
            put("$key.LOCATION", addr)
        }
        DbMiddleware.updatePathValues(pathMap, params.activity ?: throw NullPointerException())
        Logger.recordLog("LOCATION--LATITUDE--$lat--LONGITUDE--$lon--LOCATION--" + addr, params.activity ?: throw NullPointerException())
        val loc = UserLocationInfo().apply {
            latitude = "$lat"
            longitude = "$lon"
            timeStamp = DateUtils.formatDateTime(System.currentTimeMillis())
            locationName = addr
        }
        DbMiddleware.saveUserLocation(loc, params.activity ?: throw NullPointerException())
        // This runs only after the location has been stored, logged and saved. onSuccess and
        // onFailure are passed in that order, and the !! calls throw if the task row or the
        // control data is null.
        impl.showOptionsWithFlag(
            params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
            params.currentControlData!!,
            onSuccess,
            onFailure,
            params.from ?: "",
            "",
            params.isRecuring
        )
    }
}
