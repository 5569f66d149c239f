package dalteza

import androidx.core.content.ContextCompat
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import com.dalnelix.pwc.model.PWCClient
import com.google.android.gms.maps.GoogleMap
import dataon.decimal.LocationTrackingService
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import kotlin.jvm.internal.Ref
import org.json.JSONObject

// This excerpt holds the location, map and navigation actions of the handler: requesting the
// device location, opening screens, starting the location and map tracking, and moving to the next form.
// Used here, declared in other parts:
//   fun isNetworkConnected(params: Params, presenterImpl: FormViewPresenterImpl): Boolean
//   fun isGpsEnabled(params: Params, presenterImpl: FormViewPresenterImpl): Boolean
//   fun openLocationSettings(params: Params, presenterImpl: FormViewPresenterImpl)
//   fun createLocationServiceIntent(params: Params, receiver: TaskResultReceiver, mapsKey: String, s1: String, s2: String): Intent
//   fun createLocationUpdateIntent(params: Params, mapsKey: String, s1: String, s2: String): Intent
//   fun isServiceRunning(clazz: Class<*>, params: Params): Boolean
//   fun resolveLocations(s1: String, s2: String, s3: String, model: ControlModel?, row: GMapImpl?, params: Params, presenterImpl: FormViewPresenterImpl): Iterable<String>?
//   fun snapToRoads(s1: String, s2: String, model: ControlModel?, row: GMapImpl?, params: Params, presenterImpl: FormViewPresenterImpl)
//   fun clearMapOverlays(row: GMapImpl?)
object ActionTaskHandler2 : TaskHandler {

    /**
     * Returns "lat,lng" from the GPS provider's last fix only. Example: a fix at 12.97, 77.59
     * gives "12.97,77.59". With no fix or no permission it gives "null,null".
     */
    fun getLocationString(params: Params, presenterImpl: FormViewPresenterImpl): String {
        var lastKnownLocation: Location? = null
        // params.activity must be non-null. A null result of the safe call fails the cast and
        // throws.
        val locationManager = params.activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (Build.VERSION.SDK_INT >= 23) {
            // Both fine and coarse permission must be granted. If either is missing, the location
            // stays null and no request is made.
            if (ContextCompat.checkSelfPermission(params.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(params.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
        } else {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        return lastKnownLocation?.latitude.toString() + "," + lastKnownLocation?.longitude
    }

    fun requestLocation(params: Params, formViewPresenterImpl: FormViewPresenterImpl,
                        onSuccess: Transformer<String, Unit>?, onFail: Transformer<String, Unit>?, isFetchOnly: Boolean) {
        try {
            // With no task row or no location utility this returns without calling onSuccess or
            // onFail.
            val actionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return
            val locationUtils = CopManager.mLocationUtil ?: return

            locationUtils.requestLocation(params.activity!!,
                    PresenterActionRunner(params, formViewPresenterImpl, onSuccess, onFail),
                    LocationCallback(actionTaskDefinitionRow, params, formViewPresenterImpl, onSuccess, onFail))
        } catch (e: Exception) {
            Logger.logException(e)
            // Any exception is reported to onFail with a fixed message.
            onFail?.transform("Unable to request location")
        }
    }

    fun openLocationSettings2(params: Params, presenterImpl: FormViewPresenterImpl) {
        // Opens the general settings screen, not the location settings screen.
        val intent = Intent(android.provider.Settings.ACTION_SETTINGS)

        params.activity?.startActivity(intent)
    }

    fun openSyncScreen(mContext: Context) {
        PWCClient.getInstance(mContext).openSyncScreen(
                if (BuildConfig.USE_BG_IMAGE) "Y" else "N",
                ContextCompat.getColor(mContext, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary),
                ContextCompat.getColor(mContext, dataon.decimal.jsfconnectorapp.connector_prod.R.color.text_color_violet))
    }

    fun openAttachment(params: Params, formViewPresenterImpl: FormViewPresenterImpl, onFail: NoArgFunction<Unit>) {
        try {
            val actionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return

            // A missing SOURCE_TYPE counts as 0, which lets the data be stored even with no
            // collected file.
            val sourceTypeOf = JsonFetcher.fetchInt(actionTaskDefinitionRow, "SOURCE_TYPE", 0)

            val mActivity = params.activity!!
            val fieldName = actionTaskDefinitionRow.optString("FILE_PATH")

            var imageSource = Utils.collectImageSources(
                    mActivity,
                    actionTaskDefinitionRow,
                    formViewPresenterImpl,
                    fieldName)


            val args = HashMap<String, Any?>()
            args.put("ACTIVITY", params.activity!!)
            // DOC_TYPE must be a String. Any other value throws here and ends in onFail.
            args.put("KEY_IMAGE_DOC_TYPE", Utils.getDocTypeCode(actionTaskDefinitionRow["DOC_TYPE"] as String))
            args.put("ASSOCIATED_ATTRIBUTE_ID", actionTaskDefinitionRow.optString("ASSOCIATED_ATTRIBUTE_ID"))
            args.put("SOURCE_TYPE", sourceTypeOf)
            args.put("KEY_FILE_NAME", imageSource)
            args.put("FROM", AppConstants.TASK)
            args.put("TASK_SEQUENCE", params.taskSequence)
            // Missing control data is replaced by an empty object, so the presenter never receives
            // null.
            args.put("CURRENT_DATA", params.currentControlData ?: JSONObject())
            args.put("IS_RECURING", params.isRecuring)

            // With no collected file only source type 0 may go on
            if (!imageSource.isEmpty() || sourceTypeOf == 0) {
                formViewPresenterImpl.storeDataPair(args,
                        params.currentControlData ?: JSONObject(),
                        params.currentFormData ?: JSONObject())
            } else
                onFail.invoke()
        } catch (e: Exception) {
            Logger.logDebug("Tasks", e.message)
            onFail.invoke()
        }

    }

    fun startQuiz(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        try {
            val attribute: String? = params.mActionTaskDefinitionRow?.optString("REF_KEY_1")
            val quizType: String? = params.mActionTaskDefinitionRow?.optString("COPY_FROM")
            val respPath: String? = params.mActionTaskDefinitionRow?.optString("COPY_TO")

            // Only one attribute value starts an activity. Any other value does nothing.
            when (attribute) {
                "TATA_STRIVE" -> {
                    val intent = Intent().setClass(
                            params.activity,
                            Class.forName("sdk.strive.com.strivesdk.QuizStart")
                    )
                    intent.putExtra("respPath", respPath)
                    params.activity!!.startActivityForResult(intent, 1156)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Always returns false, even after the activity has been started.
        return false
    }

    fun navigateNextForm(params: Params, el: Boolean) {
        // Recurring tasks never navigate.
        if (params.isRecuring) {
            return
        }

        val actionTaskDefinitionRow = params.mActionTaskDefinitionRow
        if (actionTaskDefinitionRow != null) {
            // NAVIGATION_FORM_ID may be an expression. It is evaluated against the control data
            // before being parsed.
            var formIdTemp = actionTaskDefinitionRow.opt("NAVIGATION_FORM_ID")
            if (formIdTemp is String && params.activity != null) {
                formIdTemp = Utils.evaluateExpression(formIdTemp,
                        params.controlData, params.activity!!)
            }
            val nextFormType = actionTaskDefinitionRow.optString("NEXT_FORM_TYPE")
            var formId = 0
            try {
                // A non-numeric result leaves formId at 0, which is handled as "no form".
                formId = Integer.parseInt(formIdTemp.toString())
            } catch (e: Exception) {
            }

            // No form to open; only HOME leads back to the dashboard
            if (formId == 0) {
                if (actionTaskDefinitionRow
                                .optString("NAVIGATION_FORM_ID") != AppConstants.ONE_VIEW) {

                    if (actionTaskDefinitionRow.optString("NAVIGATION_FORM_ID") == "HOME"){

                        AppUtils2.openDashboard(params.activity, false, true)

                    }

                }
                return
            }
            val taskId = actionTaskDefinitionRow.optInt("FORM_ID")
            // When PREVIOUS_FORM_TASK is absent, the previous form's row is treated as deletable
            // ("Y").
            val shouldDeleteRow = actionTaskDefinitionRow.optString("PREVIOUS_FORM_TASK", "Y")
            // A message is looked up only when a validation group is set. A message id of 0 means
            // no message.
            if (actionTaskDefinitionRow.optInt("VALIDATION_GROUP_ID") != 0) {
                val msgId: Int? = params.currentControlData?.optInt("INFO_MSG_ON_NEXT_FORM")
                val message = if (msgId == 0)
                    ""
                else
                    CopManager.getMessage(msgId.toString(), params.activity!!)

                params.formView!!.navigateTo(
                        formId.toString(),
                        taskId,
                        message,
                        el,
                        nextFormType,
                        shouldDeleteRow
                )
            } else {
                params.formView!!.navigateTo(
                        formId.toString(),
                        taskId,
                        "",
                        el,
                        nextFormType,
                        shouldDeleteRow
                )
            }
        }
    }

    fun startLocationTracking(params: Params, presenterImpl: FormViewPresenterImpl,
                              onSuccess: Transformer<String, Unit>?, onFail: Transformer<String, Unit>?) {
        // The task row must be non-null here.
        val controlId = params.mActionTaskDefinitionRow!!.optInt("CONTROL_ID")

        // With CONTROL_ID 0 the model is empty, so the non-map branch below runs.
        val model: JSONObject = if (controlId != 0) {
            (presenterImpl.widgetMap[controlId.toString()] as FormViewWidgetI).currentData
        } else JSONObject()

        var apiToCall: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_TYPE").trim()
        var markerIconStr: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_SOURCE").trim()
        var pathsTest: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_VALUE").trim()
        var timeInSec: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_UPDATE_TIME").trim()
        var distanceInMeter: String = params.mActionTaskDefinitionRow!!.optString("LOCATION_UPDATE_DISTANCE").trim()


        val timeAndDistance: String = timeInSec + "      " + distanceInMeter

        // The no-argument Handler binds to the calling thread's Looper. This method must therefore
        // run on a thread that has one.
        val receiver = TaskResultReceiver(Handler())

        // The settings screen is opened, but this method does not wait. Tracking setup continues
        // regardless.
        if (!isNetworkConnected(params, presenterImpl)) {
            openLocationSettings2(params, presenterImpl)
        } else if (!isGpsEnabled(params, presenterImpl)) {
            openLocationSettings(params, presenterImpl)
        }

        if (model.optString("CONTROL_TYPE") == "GMAP") {
            // The holders give the callback the same map, model and control references. The map
            // starts out null.
            val mMap = Ref.ObjectRef<GoogleMap>()
            mMap.element=null
            val controlRef = Ref.ObjectRef<GMapImpl>()
            controlRef.element=presenterImpl.widgetMap[controlId.toString()] as GMapImpl
            val modelRef = Ref.ObjectRef<ControlModel?>()
            modelRef.element=((presenterImpl.widgetMap[controlId.toString()] as GMapImpl).getModel())
            // Old overlays are removed before new locations are drawn.
            clearMapOverlays(controlRef.element)
            // "Address" only resolves and places locations. It never snaps a route.
            if (apiToCall=="Address"){
                resolveLocations(apiToCall, markerIconStr, pathsTest, modelRef.element, controlRef.element, params, presenterImpl)
            }else{
                // The route string is the device location followed by each resolved location,
                // joined by "|". Example: "12.9,77.5|13.0,77.6|13.1,77.7".
                var pickupLocation: String=getLocationString(params, presenterImpl)
                var resArray=resolveLocations(apiToCall, markerIconStr, pathsTest, modelRef.element, controlRef.element, params, presenterImpl)
                if(resArray!=null){
                    for (item in resArray){
                        pickupLocation += "|"+item.toString()
                    }
                }

                snapToRoads(pickupLocation, presenterImpl.mapsLicenseKey, modelRef.element,controlRef.element, params, presenterImpl)
            }

            receiver.setCallback(PickupMarkerCallback(mMap, modelRef, controlRef))

            // The service is started only when it is not already running, so repeated calls never
            // start a second one. A running service does not receive this receiver.
            if (!isServiceRunning(LocationTrackingService::class.java, params)) {
                ContextCompat.startActivity(params.activity!!,
                        createLocationServiceIntent(params, receiver, presenterImpl.mapsLicenseKey, timeInSec, distanceInMeter))
            }
        } else {
            if (!isServiceRunning(LocationTrackingService::class.java, params)) {
                ContextCompat.startActivity(params.activity!!,
                        createLocationUpdateIntent(params, presenterImpl.mapsLicenseKey, timeInSec, distanceInMeter))
            }
        }

    }

}
