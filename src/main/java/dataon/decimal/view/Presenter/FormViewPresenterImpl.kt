/*
 * Presents a dynamic form whose controls are described by JSON rows: it keeps the values users
 * pick, builds value lists, runs each control's configured task chains, opens camera, recorder,
 * signature and external SDK screens, and stores what comes back. Event handlers such as
 * showOptionsWithFlag build Params from the shared maps and run task rows in TASK_SEQ order. When
 * a task hands off to another screen or a permission prompt, the chain stops and the state needed
 * to resume is kept in currentParams, currentControlData, pendingControlData and taskSeq.
 * handleActivityResult, onRequestPermissionsResult and onResponse read that state and call
 * showOptionsWithFlag again with the finished row's sequence, so the remaining rows run.
 * cameraHandler must be set by the method that opens a capture screen before its result arrives,
 * and a tooltip walk pages through controlIds, skipping controls that cannot show one.
 */
package dataon.decimal.view.Presenter

import dalteza.AppUtils2.isBlankValue
import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.dataonsdkinterface.R as SdkR
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Forms.CameraV2.CameraHandler
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Contact
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.R as FormR
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.activity.FormsActivity
import dataon.decimal.view.activity.SignaturePadActivity

import decimal.com.cameradataon.view.CameraActivity

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import dalteza.AadhaarDataHandler
import dalteza.NotifyUtils
import dalteza.AppConstants
import dalteza.AudioRecorderFragment
import dalteza.BitmapUtils
import dalteza.ActionFilter
import dalteza.PerformAction
import dalteza.ChildControlUpdater
import dalteza.ResponseExtractor
import dalteza.LovRegistry
import dalteza.FormValidator
import dalteza.FormDataHandler
import dalteza.FormEvent
import dalteza.HostActivity
import dalteza.ResponseCallback4
import dalteza.Utils
import dalteza.FormView
import dalteza.FormViewPresenter
import dalteza.FormViewWidgetI
import dalteza.JsonAccessor
import dalteza.ActionTaskHandler2
import dalteza.PicDetail
import dalteza.PrinterPacketBuilder
import dalteza.PreviousFormHandler
import dalteza.AppUtils
import dalteza.ResponseCallback
import dalteza.LibraryRouter
import dalteza.DataTransactionListener
import dalteza.ResponseCallback2
import dalteza.SessionPrefs
import dalteza.TaskExecutor
import dalteza.PageablePopUp
import dalteza.FileHandler
import dalteza.RuleRegistry
import dalteza.Pair
import dalteza.isBlankValue
import dalteza.isEmptyValue
import dalteza.iterator
import dalteza.optBooleanValue
import dalteza.optLongValue
import dalteza.writeBase64ToFile
import dalteza.writeToFile

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements several callback interfaces at once, so the same instance is passed as listener to
 * LibraryRouter.initialize, CameraHandler and the recorder dialog; results from all of them land
 * back here and share the fields below.
 */
class FormViewPresenterImpl(formView: FormView, activity: Activity, mFormsLayoutll: LinearLayout) : FormViewPresenter,
    JsonAccessor, ResponseCallback2, DataTransactionListener, AudioRecorderFragment.DismissListener {

    companion object {
        val TAG: String = javaClass.simpleName
    }

    val formView: FormView = formView

    val activity: Activity = activity

    val formLayout: LinearLayout = mFormsLayoutll

    /**
     * Pending location task; it is set together with pendingPresenter and the two callbacks below
     * by setPendingLocationTask, and read only when request code 1 returns RESULT_OK.
     */
    private var params: Params? = null

    private var onSuccessCallback: ((String?) -> Unit)? = null

    private var onFailureCallback: ((String?) -> Unit)? = null

    private var pendingPresenter: FormViewPresenterImpl? = null

    /**
     * Created lazily by whichever of showFirstTooltip, attachToView or popupListener.onNext runs
     * first; the page count and close-on-outside flag given by that first caller stay with the
     * popup for all later pages.
     */
    lateinit var tooltipPopup: PageablePopUp

    /**
     * Control data of a task chain that stopped; runTask and updateHighOrderFunctionCallback set
     * it, and the results for request codes 10, 20001 and 20002 read it.
     */
    private var pendingControlData: JSONObject? = null

    /**
     * Set by each method that opens a capture, recorder or preview screen; result handlers use it
     * to save or delete files, so a result that arrives before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraHandler: CameraHandler

    var sequence = 0
        private set

    /**
     * Set through updateHighOrderFunctionCallback and invoked with null once a capture or external
     * result has been handed on for storing, so the caller's remaining work can continue.
     */
    var onResultCallback: ((String?) -> Unit)? = null

    private var onErrorCallback: ((String?) -> Unit)? = null

    private var shouldRecur = false

    /**
     * TASK_SEQ of the row whose runTask returned false; the location permission result (10004) and
     * request code 20002 resume the chain from it, and resetPendingAction puts it back to 0.
     */
    private var taskSeq = 0

    /**
     * Control id string to control definition. storeData replaces the map, and Params built
     * later take the new one.
     */
    private var parentLayoutMap = HashMap<String, JSONObject>()

    /**
     * Control id to the LOV list built by getLovList.
     */
    private var autoCompleteLovMap = HashMap<Int, List<AutoCompleteLov>>()

    /**
     * Control id to its selected values. Params hold this same map, so running tasks see later
     * updates; refresh clears it and refills it from FormValidator.controlValues.
     */
    val controlDataMap = HashMap<String, ArrayList<String>>()

    /**
     * View id as a string to its widget; tooltip paging casts the entry to FormViewWidgetI to read
     * the control's current data.
     */
    val widgetMap = HashMap<String, Any>()

    /**
     * Form-level definition set by storeData, storeDataPair or bindToActivity; FORM_ID is read
     * from it whenever a CameraHandler is built for a control.
     */
    private var currentFormData = JSONObject()

    /**
     * Params of the task that ran last; activity results read its row's TASK_SEQ, control data,
     * source and recurring flag to resume the chain after that row.
     */
    private var currentParams: Params = Params()

    /**
     * Order matters: the 12312 branch of onRequestPermissionsResult reads grantResults by index 0
     * to 3 in this same order.
     */
    private val cameraAudioStoragePermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Requested with code 12313; indexes 0 to 2 of the grant results follow this order, camera
     * first.
     */
    private val cameraStoragePermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Requested by onControlChanged with code 12314; a grant calls onControlChanged again.
     */
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Requested by hideControl with code 12315; grant index 0 is camera and index 1 is audio.
     */
    private val cameraAudioPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    val calendarPermissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * Reassigned from LibraryRouter.instance before several SDK launches; its onDataTransaction is
     * called once the permissions for event types 1 and 19 are held.
     */
    var inAppSdk: LibraryRouter = LibraryRouter.instance

    /**
     * Control ids in form order, set by setValues; tooltip paging uses positions in this list and
     * parses each entry as an Int view id, so a non-numeric id throws NumberFormatException.
     */
    var controlIds: ArrayList<String> = ArrayList()
        private set

    /**
     * Control the user acted on last; capture, recorder and SDK launches set it and their result
     * handlers read its attribute ids, so a second launch before the first returns replaces the
     * control those results are stored against.
     */
    var currentControlData: JSONObject = JSONObject()
        private set

    /**
     * Parent control id to a map from each parent code to the child LOV entries allowed under it;
     * mergeData fills it once per parent and reuses it on later selections.
     */
    private val filteredLovMap = HashMap<String, HashMap<String, ArrayList<AutoCompleteLov>>>()

    // Walks through the form controls showing the tooltip of each visible control in turn.
    private val popupListener = object : PageablePopUp.PopUpCallback {
        // Shows the tooltip for the control at position, or moves on: an absent or hidden view, a
        // view with id -1, a view with no widget, a blank header and body, or ENABLE_TOOLTIP false
        // each recurse to position + 1. Example: with controls 0 to 3 where 1 is hidden, onNext(1)
        // shows control 2. Past the end of controlIds it returns with nothing shown.
        override fun onNext(position: Int) {
            if (position >= controlIds.size) {
                return
            }
            val controlId = controlIds[position]
            // Each id is parsed to Int and looked up only inside formLayout, so controls outside
            // the form layout are skipped.
            val view = formLayout.findViewById<View>(controlId.toInt())
            if (view == null || view.visibility != View.VISIBLE || view.id == -1 || widgetMap[view.id.toString()] == null) {
                onNext(position + 1)
            } else {
                val widget = widgetMap[view.id.toString()] as FormViewWidgetI
                val controlDataJson = widget.getCurrentData()
                val tooltipHeader = controlDataJson.optString("TOOLTIP_HEADER")
                val tooltipBody = controlDataJson.optString("TOOLTIP_BODY")
                val enableTooltip = Utils.optBooleanValue(controlDataJson, "ENABLE_TOOLTIP", true)
                val enableNext = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_NEXT", true)
                val enablePrevious = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_BACK", true)
                val closeOnOuter = Utils.optBooleanValue(controlDataJson, "TOOLTIP_CLOSE_ON_OUTER_CLICK", true)
                // Built here with controlIds.size pages and this listener as its callback when no
                // earlier caller has created it.
                if (!::tooltipPopup.isInitialized) {
                    tooltipPopup = PageablePopUp(activity, closeOnOuter, controlIds.size, enableNext, enablePrevious)
                    tooltipPopup.setCallback(this)
                }
                if (!tooltipBody.isBlank() || !tooltipHeader.isBlank()) {
                    if (enableTooltip) {
                        tooltipPopup.setPopupFocusable(closeOnOuter)
                        tooltipPopup.setNextVisible(enableNext)
                        tooltipPopup.setLastPageVisible(enablePrevious)
                        tooltipPopup.showPageText(position, view, tooltipHeader, tooltipBody, controlIds)
                        // Scrolls so the anchor view's top sits at the top of the form's scroll
                        // view, only when the host is a FormsActivity.
                        if (activity is FormsActivity) {
                            (activity as FormsActivity).getScrollView().smoothScrollTo(0, view.top)
                        }
                    } else {
                        onNext(position + 1)
                    }
                } else {
                    onNext(position + 1)
                }
            }
        }

        // Walks backwards with the same rules as onNext: a control that cannot show a tooltip
        // recurses to position - 1, and a position below 0 ends the walk. It uses the existing
        // tooltipPopup and does not create one.
        override fun onPrevious(position: Int) {
            if (position < 0) {
                return
            }
            val controlId = controlIds[position]
            val previousView = formLayout.findViewById<View>(controlId.toInt())
            if (previousView == null || previousView.visibility != View.VISIBLE || previousView.id == -1 || widgetMap[previousView.id.toString()] == null) {
                onPrevious(position - 1)
            } else {
                val widget = widgetMap[previousView.id.toString()] as FormViewWidgetI
                val controlDataJson = widget.getCurrentData()
                val tooltipHeader = controlDataJson.optString("TOOLTIP_HEADER")
                val tooltipBody = controlDataJson.optString("TOOLTIP_BODY")
                val enableTooltip = Utils.optBooleanValue(controlDataJson, "ENABLE_TOOLTIP", true)
                val enableNext = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_NEXT", true)
                val enablePrevious = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_BACK", true)
                val closeOnOuter = Utils.optBooleanValue(controlDataJson, "TOOLTIP_CLOSE_ON_OUTER_CLICK", true)
                // Blank text and a disabled tooltip are tested in one condition here; the effect
                // is the same skip as in onNext.
                if ((tooltipHeader.isBlank() && tooltipBody.isBlank()) || !enableTooltip) {
                    onPrevious(position - 1)
                } else {
                    tooltipPopup.setPopupFocusable(closeOnOuter)
                    tooltipPopup.setNextVisible(enableNext)
                    tooltipPopup.setLastPageVisible(enablePrevious)
                    // Backward paging calls showPageAt, where forward paging calls showPageText.
                    tooltipPopup.showPageAt(position, previousView, tooltipHeader, tooltipBody, controlIds)
                    if (activity is FormsActivity) {
                        (activity as FormsActivity).getScrollView().smoothScrollTo(0, previousView.top)
                    }
                }
            }
        }
    }

    /**
     * Reads the form data from the view on each access, not from currentFormData.
     */
    val formViewData: JSONObject
        get() = formView.currentFormData

    /**
     * Returns the live map, not a copy; controlDataSnapshot gives a new outer map whose value
     * lists are still the same ArrayList objects.
     */
    override fun getSelectedValues(): HashMap<String, ArrayList<String>> {
        return controlDataMap
    }

    /** A copy of the control values as they stand now, for expressions that read "$$." paths. */
    val controlDataSnapshot: HashMap<String, ArrayList<String>>
        get() = HashMap(controlDataMap)

    /**
     * Restarts location utilities when the recorder dialog is closed; reset stops them.
     */
    override fun dismiss() {
        CopManager.startLocationUtils(activity.applicationContext)
    }

    /**
     * Starts the in-app messaging SDK with request type 5 only when
     * CopManager.enableInAppMessaging is set. A NoClassDefFoundError, thrown when the SDK classes
     * are not on the classpath, and any other exception each end in an info message instead of a
     * crash.
     */
    override fun clearAll() {
        try {
            if (CopManager.enableInAppMessaging) {
                val initDataMap = HashMap<String, Any>()
                initDataMap["ACTIVITY"] = activity
                inAppSdk.initialize(5, this, this, initDataMap)
            }
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.sdk_not_found, "DEF131", activity))
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.ops_message, "DEF121", activity))
        }
    }

    /**
     * Routes each permission result by request code: location (10004) resumes the stopped task
     * chain, 12312 and 12313 continue the in-app SDK transaction, 12314 and 12315 retry the audio
     * and video recorders, and 12316 only reports the calendar outcome.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            10004 -> {
                // Checks the current grant state through Utils.hasPermissions rather than
                // grantResults, so the chain resumes only once both location permissions are held.
                if (Utils.hasPermissions(
                        activity,
                        *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    )
                ) {
                    // The waiting chain is read before the reset clears it.
                    val pendingSeq = taskSeq
                    val pendingData = currentControlData
                    val onResult = onResultCallback
                    val onError = onErrorCallback
                    val recur = shouldRecur
                    // resetPendingAction clears currentControlData and the callbacks, which is why
                    // their values were copied first; showOptionsWithFlag then runs the rows after
                    // pendingSeq.
                    resetPendingAction()
                    showOptionsWithFlag(pendingSeq, pendingData, onResult, onError, "", "", recur)
                }
            }
            // All four camera, audio and storage grants must be present; grantResults is indexed
            // up to 3, matching cameraAudioStoragePermissions.
            12312 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                ) {
                    inAppSdk.onDataTransaction(sequence, 0)
                } else if (grantResults.isNotEmpty()) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_camera_per_required, "DEF127", activity), activity)
                    } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_camera_per_required, "DEF127", activity), activity)
                    } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_camera_per_required, "DEF127", activity), activity)
                    }
                }
            // Same pattern for the three camera and storage grants of cameraStoragePermissions;
            // with all granted the SDK transaction continues with the second argument 20.
            12313 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                ) {
                    inAppSdk.onDataTransaction(sequence, 20)
                } else if (grantResults.isNotEmpty()) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_camera_per_required, "DEF127", activity), activity)
                    } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_mic_permis_required, "DEF128", activity), activity)
                    } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.storage_permis_required, "DEF129", activity), activity)
                    }
                }
            // Audio granted: onControlChanged is called again with the saved control, so the
            // recorder opens without another tap.
            12314 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onControlChanged(currentControlData)
                } else {
                    NotifyUtils.showToast(Utils.getMessage(R.string.msg_mic_permis_required, "DEF128", activity), activity)
                }
            // Camera and audio granted: hideControl retries the video recorder with the saved
            // control.
            12315 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    hideControl(currentControlData)
                } else if (grantResults.isNotEmpty()) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_camera_per_required, "DEF127", activity), activity)
                    } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.msg_mic_permis_required, "DEF128", activity), activity)
                    }
                }
            // Calendar result; nothing in this class waits on it, so it only shows a toast.
            12316 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Permission Granted", Toast.LENGTH_LONG).show()
                } else if (grantResults.isNotEmpty()) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.calender_required, "DEF126", activity), activity)
                    } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        NotifyUtils.showToast(Utils.getMessage(R.string.calender_required, "DEF126", activity), activity)
                    }
                }
            }
        }
    }

    /**
     * Builds the bundle for the viewer SDK (request type 6) and ends by hiding the progress shown
     * by hideControl. When the control's associated attribute holds a stored name, its stored row
     * gives the source: a non-local file is fetched through cameraHandler and the first URL is
     * used; a local one uses its base64 stream when present, otherwise its file path. With no
     * stored name the viewer opens with no path.
     */
    fun launchVideoRecorder() {
        val initDataMap = HashMap<String, Any>()
        initDataMap["ACTIVITY"] = activity
        val bundle = Bundle()
        val caption = currentControlData.optString("CAPTION")
        bundle.putString("title", Utils.resolveDbExpressions(caption, activity))
        bundle.putString(activity.getString(SdkR.Strings.loginId), SessionPrefs.buildLoginId(activity))
        bundle.putSerializable(activity.getString(R.string.configuration), buildVideoConfiguration())
        val associateAttributeID = currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID")
        // getJsonString resolves the attribute path to the stored name, with an empty default when
        // nothing is stored.
        val imageKey = DbMiddleware.getJsonString(associateAttributeID, "", activity)
        if (imageKey.isNotEmpty()) {
            val imageBase64String = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "IMAGE_STREAM", "IMAGE_NAME", imageKey) ?: ""
            var filePath = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "FILE_PATH", "IMAGE_NAME", imageKey) ?: ""
            val fileType = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", imageKey) ?: ""
            if (fileType != PicDetail.localType()) {
                // Asynchronous: the viewer launches from this callback, so the progress stays up
                // until URLs arrive; an empty URL list still launches, just without a path.
                cameraHandler.fetchUrls(activity, true, bundle) { urls ->
                    if (urls.isNotEmpty()) {
                        bundle.putString(activity.getString(SdkR.Strings.path), urls[0].path)
                    }
                    initDataMap["DATA"] = bundle
                    launchViewer(initDataMap)
                    AppUtils.hideProgress()
                }
            } else {
                // A non-empty stream takes the path slot in place of the file path.
                if (imageBase64String.isNotEmpty()) {
                    filePath = imageBase64String
                }
                bundle.putString(activity.getString(SdkR.Strings.path), filePath)
                initDataMap["DATA"] = bundle
                launchViewer(initDataMap)
                AppUtils.hideProgress()
            }
        } else {
            initDataMap["DATA"] = bundle
            launchViewer(initDataMap)
            AppUtils.hideProgress()
        }
    }

    /**
     * Clears the chain waiting on a permission; currentControlData becomes an empty object, so
     * handlers that run after this see no attribute ids.
     */
    fun resetPendingAction() {
        this.currentControlData = JSONObject()
        onResultCallback = null
        onErrorCallback = null
        shouldRecur = false
        taskSeq = 0
    }

    /**
     * Starts the tooltip walk at position 0; a hidden first control passes straight to
     * popupListener.onNext(1), and a blank header and body stop the walk there.
     */
    fun showFirstTooltip() {
        if (controlIds.size < 0) {
            return
        }
        // The view is taken as non-null and its widget cast without a check, so controlIds must be
        // non-empty and its first id must name a view with an entry in widgetMap.
        val firstAnchorView: View = formLayout.findViewById(controlIds[0].toInt())
        val widget = widgetMap[firstAnchorView.id.toString()] as FormViewWidgetI
        val controlDataJson = widget.getCurrentData()
        if (firstAnchorView.visibility == View.VISIBLE) {
            val tooltipHeader = controlDataJson.optString("TOOLTIP_HEADER")
            val tooltipBody = controlDataJson.optString("TOOLTIP_BODY")
            Utils.optBooleanValue(controlDataJson, "ENABLE_TOOLTIP", true)
            val closeOnOuter = Utils.optBooleanValue(controlDataJson, "TOOLTIP_CLOSE_ON_OUTER_CLICK", true)
            val enableNext = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_NEXT", true)
            val enablePrevious = Utils.optBooleanValue(controlDataJson, "TOOLTIP_ENABLE_BACK", true)
            if (!::tooltipPopup.isInitialized) {
                // The page count here is formLayout.childCount, while attachToView and onNext use
                // controlIds.size; whichever creates the popup first decides.
                tooltipPopup = PageablePopUp(activity, closeOnOuter, formLayout.childCount, enableNext, enablePrevious)
                tooltipPopup.setCallback(popupListener)
            }
            if (tooltipHeader.isBlank() && tooltipBody.isBlank()) {
                return
            }
            tooltipPopup.setNextVisible(enableNext)
            tooltipPopup.setLastPageVisible(enablePrevious)
            tooltipPopup.showDropDownPage(0, firstAnchorView, Pair(tooltipHeader, tooltipBody), controlIds)
        } else {
            popupListener.onNext(1)
        }
    }

    /**
     * Packs video settings into a list read by position: extension, minimum and maximum duration,
     * torch, camera facing, zoom (default true), quality and the minimum-length message.
     * Reordering it changes what each slot means to the reader.
     */
    fun buildVideoConfiguration(): ArrayList<Any?> {
        val videFileExtension = currentControlData.optString("FILE_EXTENSION")
        val videMinDuration = currentControlData.optLongValue("MIN_DURATION")
        val videMaxDuration = currentControlData.optLongValue("MAX_DURATION")
        val enableTrouch = currentControlData.optString("ENABLE_TORCH")
        val cameraFacing = currentControlData.optString("CAMERA_FACING")
        val enableZoom = currentControlData.optBooleanValue("ENABLE_ZOOM", true)
        val videoQuality = currentControlData.optString("VIDEO_QUALITY")
        val messageMinLength = CopManager.getMessage(currentControlData.optString("MESSAGE_ID_MIN_LENGTH"), activity)
        return arrayListOf(videFileExtension, videMinDuration, videMaxDuration, enableTrouch, cameraFacing, enableZoom, videoQuality, messageMinLength)
    }

    /**
     * Runs validation with both flags false, then replaces the contents of controlDataMap with the
     * values the validator collected; isValid passes true as the first flag and resets validation
     * first.
     */
    override fun refresh() {
        FormValidator.validateForm(activity, formLayout, parentLayoutMap, autoCompleteLovMap, false, false, this)
        controlDataMap.clear()
        controlDataMap.putAll(FormValidator.controlValues)
    }

    /**
     * True only when all four permissions listed in cameraAudioStoragePermissions are granted.
     */
    fun hasCameraAudioStoragePermissions(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun getLocation(markerLocation: String): LatLng? {
        if (markerLocation.isEmptyValue()) {
            return null
        }
        if (markerLocation.contains("||")) {
            val addressArray = markerLocation.split("||")
            if (addressArray.size >= 2) {
                val fromLat = addressArray[0].toDouble()
                val fromLng = addressArray[1].toDouble()
                return LatLng(fromLat, fromLng)
            }
        } else if (markerLocation.contains(",")) {
            val addressArray = markerLocation.split(",")
            if (addressArray.size >= 2) {
                val fromLat = addressArray[0].toDouble()
                val fromLng = addressArray[1].toDouble()
                return LatLng(fromLat, fromLng)
            }
        }
        return null
    }

    /**
     * Normalises CONTROLS_MST to an array: a single control arrives as an object holding
     * CONTROLS_MST_ROW and is wrapped; any other value gives an empty array. An existing array is
     * returned as is, so changes to it change the form data.
     */
    fun getControls(control: JSONObject): JSONArray {
        var array = JSONArray()
        val controlObj = control.opt("CONTROLS_MST")
        if (controlObj is JSONObject) {
            array.put(controlObj.optJSONObject("CONTROLS_MST_ROW"))
        } else if (controlObj is JSONArray) {
            array = controlObj
        }
        return array
    }

    /**
     * Returns the event definition for eventName: an array of events goes through findEventByType,
     * a single event object yields its row, and a control without CNTRL_EVENT_ACTIONS_DFN is
     * returned itself, so task groups placed directly on the control are still found.
     */
    fun getEventAction(control: JSONObject, eventName: String?): JSONObject? {
        var eventObj: JSONObject? = control
        if (control.has("CNTRL_EVENT_ACTIONS_DFN", true)) {
            val controlEvents = control.opt("CNTRL_EVENT_ACTIONS_DFN")
            if (controlEvents is JSONArray) {
                return findEventByType(controlEvents, eventName)
            }
            if (controlEvents is JSONObject) {
                eventObj = control.optJSONObject("CNTRL_EVENT_ACTIONS_DFN").optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
            }
        }
        return eventObj
    }

    /**
     * Opens the signature pad with request code 1008 and prepares cameraHandler for that control;
     * the result goes through handleActivityResult to onFileResult, which saves or deletes the
     * signature file.
     */
    override fun removeControl(currentControlData: JSONObject) {
        this.currentControlData = currentControlData
        val formId = currentFormData.optString("FORM_ID", true)
        cameraHandler = CameraHandler(currentControlData, formId, activity, this)
        // Image sources for the control's attribute are passed to the pad as the "data" extra.
        val maps = Utils.getImageSources(activity, currentControlData, this, currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID"), true)
        val intent = Intent(activity, SignaturePadActivity::class.java)
        intent.putExtra("CAPTION", currentControlData.optString("CAPTION"))
        intent.putExtra("VP_HEIGHT_PERCENTAGE", currentControlData.optString("VP_HEIGHT_PERCENTAGE"))
        intent.putExtra("ENABLE_SAVE", currentControlData.optString("ENABLE_SAVE"))
        intent.putExtra("ENABLE_CLEAR", currentControlData.optString("ENABLE_CLEAR"))
        intent.putExtra("ENABLE_PREVIEW", currentControlData.optString("ENABLE_PREVIEW"))
        intent.putExtra("data", maps)
        activity.startActivityForResult(intent, 1008)
    }

    // Runs the task only when it has not been executed yet in the current sequence.
    fun executeActionTask(params: Params): Boolean {
        // Copies presenter state into a fresh Params built around the given one, so the task reads
        // the live maps and current form data.
        val mParams = Params(parentLayoutMap, autoCompleteLovMap, formLayout, currentFormData, formView, activity, controlDataMap, params)
        // A row without TASK_SEQ, or no row at all, counts as sequence 0.
        val taskSequence = params.mActionTaskDefinitionRow?.optInt("TASK_SEQ") ?: 0
        // Skip rule: e.g. params.taskSequence 3 with a row at TASK_SEQ 2 returns false without
        // running; a taskSequence of 0 never skips. A skipped row returns false just like a
        // stopped task, so applyParams ends its loop there.
        if (params.taskSequence >= taskSequence && params.taskSequence != 0) {
            return false
        }
        mParams.taskSequence = taskSequence
        return TaskExecutor.runActionTask(this, mParams)
    }

    /**
     * Runs one task row; false means the chain must wait, so the control data and the row's
     * TASK_SEQ are kept for the result or permission handler that resumes it.
     */
    fun runTask(params: Params): Boolean {
        val calBack = TaskExecutor.runActionTask(this, params)
        if (!calBack) {
            pendingControlData = params.currentControlData
            taskSeq = params.mActionTaskDefinitionRow?.optInt("TASK_SEQ") ?: 0
        }
        return calBack
    }

    /**
     * Looks up an event on currentControlData by trimmed EVENT_TYPE; CNTRL_EVENT_ACTIONS_DFN must
     * be an array here because it is cast directly. No match gives null.
     */
    fun findEventAction(eventType: String): JSONObject? {
        val actions = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") as JSONArray
        for (i in 0 until actions.length()) {
            val action = actions.get(i) as JSONObject
            if (action.optString("EVENT_TYPE").trim() == eventType) {
                return action
            }
        }
        return null
    }

    /**
     * Stops the location utilities that dismiss starts.
     */
    override fun reset() {
        CopManager.stopLocationUtils()
    }

    /**
     * Replaces the control map and form data; Params built before this call keep the old map.
     */
    override fun storeData(mParentLayoutHashMap: HashMap<String, JSONObject>, currentFormData: JSONObject) {
        this.parentLayoutMap = mParentLayoutHashMap
        this.currentFormData = currentFormData
    }

    /**
     * Overwrites any earlier values for the control with a one-item list.
     */
    fun putControlData(controlID: String, _controlData: String) {
        val controlValue = ArrayList<String>()
        controlValue.add(_controlData)
        controlDataMap[controlID] = controlValue
    }

    /**
     * True only when both camera and audio permissions are granted.
     */
    fun hasCameraAudioPermissions(context: Context): Boolean {
        return cameraAudioPermissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    // Looks up the selected code in the parent LOV and cascades the value upwards on a background thread.
    override fun updateData(currentFormData: JSONObject, code: String?, mCurrentData: JSONObject) {
        // The lookup runs on a new thread and UI work goes back through runOnUiThread. Only the
        // first LOV entry whose code equals code is used; if none matches, or no LOV exists for
        // the parent id, the thread ends without touching the progress.
        Thread(Runnable {
            val parentControlId = currentFormData.optInt("PARENT_CONTROL_ID")
            val lovList = autoCompleteLovMap[parentControlId]
            // Compares this control's SORT_SEQ with the parent's; e.g. SORT_SEQ 3 under a parent
            // at 5 gives true, so the value is pushed up to the parent.
            val isAfterParent = isAfterParent(parentControlId, currentFormData.optInt("SORT_SEQ"), mCurrentData)
            if (lovList != null) {
                for (i in 0 until lovList.size) {
                    val lov = lovList[i]
                    if (lov.code == code) {
                        val value = lov.value
                        if (isAfterParent) {
                            // Parent id 0 ends the climb, so the progress is hidden instead of
                            // recursing.
                            if (parentControlId != 0) {
                                activity.runOnUiThread {
                                    // Recurses with the parent's definition and the matched
                                    // entry's value as the next code; the parent must be in
                                    // parentLayoutMap or the !! throws.
                                    updateData(parentLayoutMap[parentControlId.toString()]!!, value, mCurrentData)
                                }
                            } else {
                                AppUtils.hideProgress()
                            }
                            activity.runOnUiThread {
                                // Refreshes the controls that depend on the parent after each
                                // upward step.
                                ChildControlUpdater().update(activity, formLayout, parentLayoutMap, autoCompleteLovMap, parentControlId, callback = null)
                            }
                            return@Runnable
                        }
                        AppUtils.hideProgress()
                        return@Runnable
                    }
                }
            }
        }).start()
    }

    /**
     * Fetches the stored file URLs for the attribute through a CameraHandler from getCameraHandler
     * and passes them to onUrlFetch.
     */
    @Throws(JSONException::class)
    override fun openChildForm(
        currentControlDataSet: JSONObject,
        z: Boolean,
        bundle: Bundle,
        associateAttributeID: String,
        onUrlFetch: (ArrayList<PicDetail>) -> Unit
    ) {
        getCameraHandler(currentControlDataSet, associateAttributeID).fetchUrls(activity, z, bundle, onUrlFetch)
    }

    /**
     * Writes IMAGE_DESTINATION, FILE when destination is null, and the attribute id into the given
     * control data, so the caller's JSON is changed. The handler gets form id "1" and the
     * application context, not the FORM_ID of currentFormData.
     */
    @Throws(JSONException::class)
    override fun getCameraHandler(currentControlDataSet: JSONObject, associateAttributeID: String, destination: String?): CameraHandler {
        currentControlDataSet.put("IMAGE_DESTINATION", destination ?: "FILE")
        currentControlDataSet.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", associateAttributeID)
        val formId = 1.toString()
        return CameraHandler(currentControlDataSet, formId, activity.applicationContext, this)
    }

    /**
     * Requires CG_CONTROL_DFN holding a CG_CONTROL_DFN_ROW; that row, not the whole form data, is
     * what ResponseExtractor receives, unlike fetchWithCallback, which passes the form data
     * itself.
     */
    override fun loadWithCallback(currentFormData: JSONObject, from: String, getResponseCallback: ResponseCallback4<FormEvent>) {
        val mCgControlData = currentFormData.optJSONObject("CG_CONTROL_DFN")
        val jParams: JSONObject = mCgControlData.optJSONObject("CG_CONTROL_DFN_ROW")
        val fetchParams = Params(activity, jParams, from, "", formView, formLayout, controlDataMap, parentLayoutMap, autoCompleteLovMap)
        ResponseExtractor.requestData(fetchParams, getResponseCallback)
    }

    /**
     * Falls back to the PHOTOGRAPH field of the JSON stored at the control's attribute. Everything
     * up to the first comma is dropped, so "prefix,payload" becomes "payload"; a value with no
     * comma is kept whole, since indexOf gives -1 and the start becomes 0.
     */
    private fun showStoredPhoto(json: JSONObject, id: String) {
        val associatedID = getLabel(json.optString("ASSOCIATED_ATTRIBUTE_ID", true))
        if (!associatedID.isEmptyValue()) {
            val photo = JSONObject(associatedID).optString("PHOTOGRAPH", true)
            val startIndex = photo.indexOf(",") + 1
            val imageNeedToUsed = photo.substring(startIndex)
            showImage(imageNeedToUsed, id)
        }
    }

    /**
     * Opens the video recorder: with camera and audio granted it shows progress, prepares
     * cameraHandler and calls launchVideoRecorder, which hides the progress; otherwise it asks
     * with code 12315, whose grant calls this method again.
     */
    override fun hideControl(currentControlData: JSONObject) {
        this.currentControlData = currentControlData
        if (hasCameraAudioPermissions(activity)) {
            AppUtils.showProgress(activity.getString(SdkR.Strings.please_wait), activity)
            val formId = currentFormData.optString("FORM_ID", true)
            cameraHandler = CameraHandler(currentControlData, formId, activity, this)
            launchVideoRecorder()
        } else {
            requestPermissions(activity, cameraAudioPermissions, 12315)
        }
    }

    /**
     * Hands the current data to FormDataHandler with this presenter as its listener.
     */
    override fun validateControl(mCurrentData: JSONObject) {
        FormDataHandler().load(mCurrentData, formView, activity, this)
    }

    /**
     * Opens the capture screen for an image control. A handler whose capture mode is Document, in
     * any case, goes to the document scanner with MAX_IMAGE_ALLOWED, null when the row is absent.
     * Two named camera types take their own screens only when z is false; every other case opens
     * the plain camera. Any exception, e.g. toInt on an empty challenge setting, is logged and
     * nothing opens.
     */
    override fun setEditable(currentControlData: JSONObject, z: Boolean) {
        inAppSdk = LibraryRouter.instance
        try {
            val formId = currentFormData.optString("FORM_ID", true)
            val handler = CameraHandler(currentControlData, formId, activity.applicationContext, this)
            cameraHandler = handler
            // Checked first, so Document mode wins over the control type.
            if ("Document".equals(handler.getCaptureMode(), ignoreCase = true)) {
                val maxImages = currentControlData.optJSONObject("IMAGE_CONTROL_DFN")
                    ?.optJSONObject("IMAGE_CONTROL_DFN_ROW")
                    ?.optInt("MAX_IMAGE_ALLOWED")
                cameraHandler.openDocumentScanner(activity, maxImages)
                return
            }
            if (currentControlData.optString("CONTROL_TYPE").equals("ROADZEN_CAMERA", ignoreCase = true) && !z) {
                cameraHandler.openRoadzenCamera(
                    activity,
                    currentControlData.optString("FIELD_NAME"),
                    currentControlData.optString("OVERLAY_LABEL"),
                    currentControlData.optString("FILE_EXTENSION"),
                    currentControlData.optString("FILE_PREFIX"),
                    currentControlData.optString("RESOLUTION_VALUE"),
                    inAppSdk
                )
                return
            }
            if (currentControlData.optString("CONTROL_TYPE").equals("TECH5CAMERA", ignoreCase = true) && !z) {
                // Numeric settings are parsed from strings and the Y flags compared exactly, so a
                // lowercase "y" reads as false.
                cameraHandler.openTech5Camera(
                    activity,
                    getLicenseKey(),
                    currentControlData.optString("CHALLENGES").toInt(),
                    currentControlData.optString("CHALLENGETIMEOUTINSEC").toInt(),
                    currentControlData.optString("USEBACKCAMERA") == "Y",
                    currentControlData.optString("TIMEOUTCOUNTINSEC").toInt(),
                    currentControlData.optString("LANGUAGECODE"),
                    currentControlData.optString("ISCOMPRESSION") == "Y",
                    currentControlData.optInt("CHALLENGE_START_COUNT"),
                    currentControlData.optBoolean("SHOWINSTRUCTIONS"),
                    currentControlData.optBoolean("USEMANUALCAPTURE"),
                    inAppSdk
                )
                return
            }
            cameraHandler.openCamera(activity)
        } catch (e: Exception) {
            Logger.logError(TAG, e.message, e)
        }
    }

    override fun clearErrors() {
        clearErrors(formLayout)
    }

    /**
     * Walks the whole view tree depth-first and clears the error text of every TextInputLayout
     * found.
     */
    private fun clearErrors(view: View) {
        if (view is TextInputLayout) view.error = null
        if (view is ViewGroup) for (i in 0 until view.childCount) clearErrors(view.getChildAt(i))
    }

    /**
     * Validator state is reset before each check; validation then runs with the first flag true.
     */
    override fun isValid(): Boolean {
        FormValidator.resetValidation()
        return FormValidator.validateForm(activity, formLayout, parentLayoutMap, autoCompleteLovMap, true, false, this)
    }

    fun hasCameraStoragePermissions(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Saves each OCR entry whose key starts with BITMAP, using its value as a file path, in its
     * own coroutine with a CameraHandler built from the image control row. currentControlData must
     * hold IMAGE_CONTROL_DFN with a row; onResponse removes these keys before storing the OCR map.
     */
    fun saveOcrImagesInDb(map: HashMap<String, String>) {
        val imageControlRow = currentControlData.optJSONObject("IMAGE_CONTROL_DFN").optJSONObject("IMAGE_CONTROL_DFN_ROW")
        val formId = currentFormData.optString("FORM_ID", true)
        for ((key, value) in map) {
            if (key.startsWith("BITMAP")) {
                GlobalScope.launch {
                    val images = Utils.getPicDetails(listOf(value))
                    val imageData = JSONObject()
                    imageData.put("IMAGE_DESTINATION", imageControlRow.optString("IMAGE_DESTINATION"))
                    imageData.put("DOC_BUNDLE_ID_ATTR", imageControlRow.optString("DOC_BUNDLE_ID_ATTR"))
                    imageData.put("KEEP_DELETED_IMAGE", imageControlRow.optString("KEEP_DELETED_IMAGE"))
                    imageData.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", imageControlRow.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID"))
                    imageData.put("CONTROL_ID", currentControlData.optString("CONTROL_ID"))
                    imageData.put("IMAGE_COUNT_ASS_ATTRIBUTE_ID", imageControlRow.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID"))
                    // this@FormViewPresenterImpl is needed because this inside launch refers to
                    // the coroutine scope.
                    CameraHandler(imageData, formId, activity, this@FormViewPresenterImpl).saveImages(images) {
                        formView.refresh()
                    }
                }
            }
        }
    }

    /**
     * Resolves a label from one or more paths. With "||" each part that starts with "$." after
     * trimming is resolved and other parts are kept as literal text, then all are joined; e.g.
     * "$.a||-||$.b" gives the value of a, a dash, then the value of b. Without "||" the whole
     * string is resolved, and blank input gives "".
     */
    override fun getLabel(associateAttributeID: String): String {
        if (associateAttributeID.isEmptyValue()) {
            return ""
        }
        var value: String
        if (associateAttributeID.contains("||")) {
            val contentArray = associateAttributeID.split("||")
            value = ""
            for (j in contentArray.indices) {
                var append = contentArray[j]
                if (append.trim().startsWith("\$.")) {
                    append = DbMiddleware.getJsonString(append, "", activity)
                }
                value = value + append
            }
        } else {
            value = DbMiddleware.getJsonString(associateAttributeID, "", activity)
        }
        return value
    }

    /**
     * Opens the audio recorder dialog; progress shows first and showRecorder hides it. Audio
     * permission is asked with 12314 unless RECORDER_STYLE is P, and its grant calls this again.
     * The delete listener removes all files of the control and blanks its attribute.
     */
    override fun onControlChanged(currentControlData: JSONObject) {
        AppUtils.showProgress(activity.getString(SdkR.Strings.please_wait), activity)
        this.currentControlData = currentControlData
        val formId = currentFormData.optString("FORM_ID", true)
        cameraHandler = CameraHandler(currentControlData, formId, activity, this)
        if (!hasAudioPermission(activity) && currentControlData.optString("RECORDER_STYLE") != "P") {
            requestPermissions(activity, audioPermissions, 12314)
        } else {
            val recoderFragment = AudioRecorderFragment()
            recoderFragment.isCancelable = false
            recoderFragment.setCurrentControlData(currentControlData)
            recoderFragment.setOnDismissedListener(this)
            recoderFragment.setOnDeleteListener {
                cameraHandler.deleteImages(deleteAll = true)
                DbMiddleware.updateObjectPath(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"), "", false, activity)
            }
            prepareRecorder(recoderFragment)
        }
    }

    /**
     * Decodes base64 to a bitmap and sets it on the control's image view on the UI thread, since
     * renderInLayout calls this from a worker thread. Blank input, a failed decode or an absent
     * view does nothing.
     */
    private fun showImage(base64: String?, viewId: String) {
        if (!base64.isEmptyValue()) {
            val bitmap = BitmapUtils.fromBase64(base64)
            if (bitmap != null) {
                val imageView = formLayout.findViewById<View>(viewId.toInt())?.findViewById<ImageView>(FormR.id.iv_user_detail_image)
                activity.runOnUiThread { imageView?.setImageBitmap(bitmap) }
            }
        }
    }

    fun hasCalendarPermissions(mContext: Context): Boolean {
        return calendarPermissions.all { ContextCompat.checkSelfPermission(mContext, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Called when the recorder dialog closes. An empty path only refreshes; otherwise the file is
     * saved and onResultCallback is invoked right after saveImages is called, not from its
     * completion block.
     */
    override fun onDismissed(filePath: String) {
        if (filePath.isEmpty()) {
            formView.refresh()
            return
        }
        val files = Utils.getPicDetails(arrayListOf(filePath))
        cameraHandler.saveImages(files, true) {
            formView.refresh()
        }
        onResultCallback?.invoke(null)
    }

    /**
     * Ignores requestCode and from and starts the control's task chain from sequence 0 with an
     * empty source.
     */
    override fun showOptions(
        requestCode: Int,
        currentControlData: JSONObject,
        successCallback: ((String?) -> Unit)?,
        failureCallback: ((String?) -> Unit)?,
        from: String
    ) {
        showOptionsWithFlag(0, currentControlData, successCallback, failureCallback, "", "", false)
    }

    /**
     * Handles SDK events by type: 1 and 19 continue the transaction once the needed permissions
     * are held or ask for them (12312, 12313); 2 stores the call id at the control's CALL_ID path;
     * 3 and 17 run the control's OnIntiateCall and OnEndCall actions when defined; 23 runs the
     * image-click actions kept by CopManager.
     */
    override fun onDataTransaction(requestType: Int, eventType: Int, dataMap: HashMap<String, Any>) {
        when (eventType) {
            1 -> if (hasCameraAudioStoragePermissions(activity)) {
                inAppSdk.onDataTransaction(sequence, 0)
            } else {
                requestPermissions(activity, cameraAudioStoragePermissions, 12312)
            }
            2 -> {
                // dataMap must hold KEY_CALL_ID as a String; the cast throws otherwise.
                val callId = dataMap["KEY_CALL_ID"] as String
                DbMiddleware.updateObjectPath(currentControlData.optString("CALL_ID"), callId, false, activity)
            }
            3 -> {
                val action = findEventAction("OnIntiateCall")
                if (action != null) {
                    PerformAction().performAction(activity, action, currentControlData, this, { }, { })
                } else {
                    val message = Utils.getMessage(R.string.msg_no_process_found, "DEF130", activity) + ":OnIntiateCall"
                }
            }
            17 -> {
                val action = findEventAction("OnEndCall")
                if (action != null) {
                    PerformAction().performAction(activity, action, currentControlData, this, { }, { })
                } else {
                    val message = Utils.getMessage(R.string.msg_no_process_found, "DEF130", activity) + ":OnEndCall"
                }
            }
            19 -> if (hasCameraStoragePermissions(activity)) {
                inAppSdk.onDataTransaction(sequence, 20)
            } else {
                requestPermissions(activity, cameraStoragePermissions, 12313)
            }
            23 -> runActions(CopManager.inAppMsgImageClickActions)
        }
    }

    /**
     * Runs the task rows of the action group whose id is read from the field named actionType; id
     * 0 runs nothing. refresh comes first so controlDataMap holds current values before any task
     * reads it.
     */
    override fun removeField(mCurrentData: JSONObject, actionType: String) {
        val actionGroupId = mCurrentData.optInt(actionType)
        AppUtils.showProgress("", activity)
        refresh()
        if (actionGroupId != 0) {
            val taskGroup = mCurrentData.opt("ACTION_GRP_TASK_DFN")
            if (taskGroup is JSONArray) {
                for (i in 0 until taskGroup.length()) {
                    val jsonObject = taskGroup.getJSONObject(i)
                    if (jsonObject.optInt("ACTION_GROUP_ID") == actionGroupId) {
                        val params = Params()
                        params.mActionTaskDefinitionRow = jsonObject
                        params.currentControlData = mCurrentData
                        params.from = actionType
                        // sendCallBack is true only at index length - 1 of the whole array, e.g.
                        // index 2 of three rows.
                        params.sendCallBack = i == taskGroup.length() - 1
                        params.isOpeningFromBack = true
                        params.activity = activity
                        params.controlData = controlDataMap
                        params.mParentLayoutHashMap = parentLayoutMap
                        params.autoCompleteTextViewData = autoCompleteLovMap
                        params.formView = formView
                        params.formLayout = formLayout
                        params.currentFormData = currentFormData
                        runTask(params)
                    }
                }
            } else if (taskGroup is JSONObject) {
                val params = Params()
                params.mActionTaskDefinitionRow = taskGroup.optJSONObject("ACTION_GRP_TASK_DFN_ROW")
                params.currentControlData = mCurrentData
                params.isOpeningFromBack = true
                params.sendCallBack = true
                params.activity = activity
                params.controlData = controlDataMap
                params.mParentLayoutHashMap = parentLayoutMap
                params.autoCompleteTextViewData = autoCompleteLovMap
                params.formView = formView
                params.formLayout = formLayout
                params.currentFormData = currentFormData
                runTask(params)
            }
        }
        AppUtils.hideProgress()
    }

    /**
     * Saves images for the running task: DESTINATION_PATH is copied into the row's
     * IMAGE_ASSOCIATED_ATTRIBUTE_ID so CameraHandler stores them under the task's destination.
     * currentParams must hold a row, and cameraHandler now points at this task's handler.
     */
    fun saveTaskImages(list: ArrayList<PicDetail>) {
        val formId = currentFormData.optString("FORM_ID", true)
        val actionTaskDefinitionRow = currentParams.mActionTaskDefinitionRow!!
        actionTaskDefinitionRow.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", actionTaskDefinitionRow.opt("DESTINATION_PATH"))
        val handler = CameraHandler(actionTaskDefinitionRow, formId, activity, this)
        cameraHandler = handler
        handler.saveImages(list) {
            formView.refresh()
        }
    }

    /**
     * Runs each action as a fresh chain from sequence 0 with FORM as the source and no callbacks.
     */
    fun runActions(list: ArrayList<JSONObject>) {
        for (i in 0 until list.size) {
            showOptionsWithFlag(0, list[i]!!, null, null, "FORM", "", false)
        }
    }

    /**
     * Starts the viewer SDK with request type 6; an absent SDK class and other failures each show
     * an info message instead of throwing.
     */
    fun launchViewer(initDataMap: HashMap<String, Any>) {
        try {
            LibraryRouter.instance.initialize(6, this, this, initDataMap)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.sdk_not_found, "DEF131", activity))
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.ops_message, "DEF121", activity))
        }
    }

    /**
     * Runs the task group of params.action. A single row runs with sendCallBack; for an array
     * every row runs in order with sendCallBack only on the last, and the first false from
     * executeActionTask stops the loop, hiding the progress only for custom tasks. No task group
     * calls params.onSuccess directly.
     */
    override fun applyParams(params: Params) {
        currentParams = params
        val taskGroup = params.action?.opt("ACTION_GRP_TASK_DFN")
        val eventType = params.action?.optString("EVENT_TYPE")
        AppUtils.showProgress("", activity)
        if (taskGroup is JSONObject) {
            params.mActionTaskDefinitionRow = taskGroup.optJSONObject("ACTION_GRP_TASK_DFN_ROW")
            params.sendCallBack = true
            params.eventName = eventType
            if (!executeActionTask(params)) {
                if (Utils.isCustomTask(params)) {
                    AppUtils.hideProgress()
                }
                return
            }
        } else if (taskGroup is JSONArray) {
            for (i in 0 until taskGroup.length()) {
                currentParams.taskSequence = params.taskSequence
                params.mActionTaskDefinitionRow = taskGroup.optJSONObject(i)
                params.sendCallBack = i == taskGroup.length() - 1
                params.eventName = eventType
                if (!executeActionTask(params)) {
                    if (Utils.isCustomTask(params)) {
                        AppUtils.hideProgress()
                    }
                    return
                }
            }
        } else {
            params.onSuccess?.invoke(null)
        }
        AppUtils.hideProgress()
    }

    /**
     * Runs the task rows of the control's event whose TASK_SEQ is above taskSequence, or every row
     * when taskSequence is 0; e.g. rows at 1, 2 and 3 with taskSequence 2 run only row 3. Result
     * handlers pass the finished row's sequence here to resume. A false from runTask stops the
     * chain and leaves the progress up unless the task is custom.
     */
    override fun showOptionsWithFlag(
        taskSequence: Int,
        _currentControlData: JSONObject,
        successCallback: ((String?) -> Unit)?,
        failureCallback: ((String?) -> Unit)?,
        _from: String,
        _controlValue: String,
        isRecuring: Boolean
    ) {
        // The event name comes from the Params stored last in currentParams, so a resumed chain
        // looks for the same event type.
        val actionEvent = getEventAction(_currentControlData, currentParams.eventName)
        val taskGroup = actionEvent?.opt("ACTION_GRP_TASK_DFN")
        val eventType = actionEvent?.optString("EVENT_TYPE")
        AppUtils.showProgress("", activity)
        if (taskGroup is JSONObject) {
            val actionTaskDefinitionRow = taskGroup.optJSONObject("ACTION_GRP_TASK_DFN_ROW")
            val rowSequence = actionTaskDefinitionRow.optInt("TASK_SEQ")
            if (taskSequence < rowSequence || taskSequence == 0) {
                val params = Params()
                params.mActionTaskDefinitionRow = actionTaskDefinitionRow
                params.currentControlData = _currentControlData
                params.isOpeningFromBack = true
                params.activity = activity
                params.controlData = controlDataMap
                params.mParentLayoutHashMap = parentLayoutMap
                params.autoCompleteTextViewData = autoCompleteLovMap
                params.formView = formView
                params.formLayout = formLayout
                params.currentFormData = currentFormData
                params.onSuccess = successCallback
                params.onFailure = failureCallback
                params.from = _from
                params.controlValue = _controlValue
                // A single row always sends the callback.
                params.sendCallBack = true
                params.isRecuring = isRecuring
                params.taskSequence = rowSequence
                params.eventName = eventType
                // currentParams is updated before each task runs, so onActivityResult and
                // onResponse can tell which row, control data and source to continue from.
                currentParams = params
                // runTask records pendingControlData and taskSeq when it returns false, so the
                // chain can be resumed later.
                if (!runTask(params)) {
                    if (Utils.isCustomTask(params)) {
                        AppUtils.hideProgress()
                    }
                    return
                }
            }
        } else if (taskGroup is JSONArray) {
            for (i in 0 until taskGroup.length()) {
                val actionTaskDefinitionRow = taskGroup.optJSONObject(i)
                val rowSequence = actionTaskDefinitionRow.optInt("TASK_SEQ")
                if (taskSequence < rowSequence || taskSequence == 0) {
                    val params = Params()
                    params.mActionTaskDefinitionRow = actionTaskDefinitionRow
                    params.currentControlData = _currentControlData
                    params.isOpeningFromBack = true
                    params.activity = activity
                    params.controlData = controlDataMap
                    params.mParentLayoutHashMap = parentLayoutMap
                    params.autoCompleteTextViewData = autoCompleteLovMap
                    params.formView = formView
                    params.formLayout = formLayout
                    params.currentFormData = currentFormData
                    params.onSuccess = successCallback
                    params.onFailure = failureCallback
                    params.from = _from
                    params.isRecuring = isRecuring
                    params.controlValue = _controlValue
                    // Only the last array index sends the callback, e.g. index 2 of three rows.
                    params.sendCallBack = i == taskGroup.length() - 1
                    params.taskSequence = rowSequence
                    params.eventName = eventType
                    currentParams = params
                    if (!runTask(params)) {
                        if (Utils.isCustomTask(params)) {
                            AppUtils.hideProgress()
                        }
                        return
                    }
                }
            }
        } else {
            // With no task group onResultCallback runs, not successCallback.
            onResultCallback?.invoke(null)
        }
        AppUtils.hideProgress()
    }

    // True when the parent control is placed after the given sort sequence.
    fun isAfterParent(parentControlId: Int, sortSeq: Int, mCurrentData: JSONObject): Boolean {
        // Same CONTROLS_MST normalising as getControls; a parent not found gives false, so
        // updateData does not climb.
        var controls = JSONArray()
        val controlsMst = mCurrentData.opt("CONTROLS_MST")
        if (controlsMst is JSONObject) {
            controls.put(controlsMst.optJSONObject("CONTROLS_MST_ROW"))
        } else if (controlsMst is JSONArray) {
            controls = controlsMst
        }
        for (i in 0 until controls.length()) {
            val jsonObject = controls.getJSONObject(i)
            if (parentControlId == jsonObject.optInt("CONTROL_ID")) {
                return sortSeq < jsonObject.optInt("SORT_SEQ")
            }
        }
        return false
    }

    /**
     * Filters a child LOV by the selected parent code. On first use it builds, for each parent
     * code, the child entries whose parent_code equals it or is blank; e.g. parents A and B with
     * children (A,x), (B,y), (blank,z) give A to [x,z] and B to [y,z]. That is cached in
     * filteredLovMap and later calls reuse it. controlDataMap must hold a value for the parent,
     * since its first entry is read with !!.
     */
    override fun mergeData(currentControlData: JSONObject, value: String?, mCurrentData: JSONObject) {
        val controlID = currentControlData.optString("CONTROL_ID", true)
        var controls = JSONArray()
        val controlsMst = mCurrentData.opt("CONTROLS_MST")
        if (controlsMst is JSONObject) {
            controls.put(controlsMst.optJSONObject("CONTROLS_MST_ROW"))
        } else if (controlsMst is JSONArray) {
            controls = controlsMst
        }
        // With a cached map, the first child of this parent is updated and the method returns.
        if (filteredLovMap.containsKey(controlID)) {
            for (child in controls) {
                val parentControlId = child.optInt("PARENT_CONTROL_ID")
                if (parentControlId != 0 && controlID == parentControlId.toString()) {
                    val selectedCode = controlDataMap[controlID]!![0]
                    val childLov = filteredLovMap[controlID]!![selectedCode]
                    // The child's stored code is read from its attribute path plus .CODE and
                    // passed along with the new list.
                    val code = getLabel(child.optString("ASSOCIATED_ATTRIBUTE_ID", true) + ".CODE")
                    formView.updateLov(childLov ?: ArrayList(), child.optInt("CONTROL_ID"), code, child, mCurrentData, true)
                    return
                }
            }
            return
        }
        for (child in controls) {
            val parentControlId = child.optInt("PARENT_CONTROL_ID")
            if (parentControlId != 0 && controlID == parentControlId.toString()) {
                val parentLov = autoCompleteLovMap[currentControlData.optInt("CONTROL_ID")]
                val childLov = autoCompleteLovMap[child.optInt("CONTROL_ID")]
                // Both lists must have been built by getLovList first, otherwise nothing is
                // filtered for this child.
                if (parentLov != null && childLov != null) {
                    val lovByCode = HashMap<String, ArrayList<AutoCompleteLov>>()
                    for (i in parentLov.indices) {
                        val filtered = childLov.filterTo(ArrayList()) {
                            it.parent_code == parentLov[i].code || it.parent_code.isEmptyValue()
                        }
                        // Each parent code must be non-null, as the !! throws on a null code.
                        lovByCode[parentLov[i].code!!] = filtered
                    }
                    filteredLovMap[controlID] = lovByCode
                    val code = getLabel(child.optString("ASSOCIATED_ATTRIBUTE_ID", true) + ".CODE")
                    formView.updateLov(
                        filteredLovMap[controlID]!![controlDataMap[controlID]!![0]] ?: ArrayList(),
                        child.optInt("CONTROL_ID"),
                        code,
                        child,
                        mCurrentData,
                        true
                    )
                }
            }
        }
    }

    override fun fetchWithCallback(currentFormData: JSONObject, from: String, getResponseCallback: ResponseCallback4<FormEvent>) {
        ResponseExtractor.requestData(
            Params(activity, currentFormData, from, "", formView, formLayout, controlDataMap, parentLayoutMap, autoCompleteLovMap),
            getResponseCallback
        )
    }

    /**
     * A form id already in CopManager's list is first handled by PreviousFormHandler; the id is
     * then added to the list in either case.
     */
    override fun showMessage(formID: String) {
        if (CopManager.getFormIDData().contains(formID)) {
            PreviousFormHandler().handlePreviousForm(formID)
        }
        val formIDData = CopManager.getFormIDData()
        formIDData.add(formID)
        CopManager.setFormIDData(formIDData)
    }

    /**
     * Stores the callback and control data that later capture and SDK results resume.
     */
    override fun updateHighOrderFunctionCallback(callback: ((String?) -> Unit)?, controlData: JSONObject?) {
        onResultCallback = callback
        pendingControlData = controlData
    }

    /**
     * Handles results of screens launched for controls and tasks. Task branches store the result
     * and call showOptionsWithFlag with the TASK_SEQ of currentParams' row, so the chain continues
     * after the row that opened the screen; they need currentParams to hold a row and control
     * data, or the !! throws. Control branches save files through cameraHandler and invoke
     * onResultCallback.
     */
    @Suppress("UNCHECKED_CAST")
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, aadhaarNumber: String) {
        when (requestCode) {
            1156 -> if (resultCode == Activity.RESULT_OK) {
                val quizResult = data?.getStringExtra("quizResult")
                val respPath = data?.getStringExtra("respPath")
                // Stored only when the path starts with "$."; the chain resumes either way.
                if (respPath != null && respPath.startsWith("\$.")) {
                    DbMiddleware.updateObjectPath(respPath, quizResult, Utils.isJsonString(quizResult), activity)
                }
                // Passing the finished row's TASK_SEQ makes showOptionsWithFlag run only the later
                // rows.
                val currentCommand = currentParams.mActionTaskDefinitionRow!!
                showOptionsWithFlag(
                    currentCommand.optInt("TASK_SEQ"),
                    currentParams.currentControlData!!,
                    onResultCallback,
                    onErrorCallback,
                    currentParams.from ?: "",
                    "",
                    currentParams.isRecuring
                )
            }
            10 -> if (resultCode == Activity.RESULT_OK) {
                val pidData = data?.getStringExtra("PID_DATA")
                // An empty parse error means the capture succeeded; the PID JSON is then processed
                // and stored for the pending control.
                val error = Utils.parseBiometricResponse(pidData, activity)
                if (error.isEmptyValue()) {
                    val callback = onResultCallback
                    AadhaarDataHandler.processPidData(
                        activity,
                        JSONObject(pidData),
                        pendingControlData?.optString("ASSOCIATED_ATTRIBUTE_ID", true),
                        // The host screens pass no number: it is the one typed in the capturing control.
                        aadhaarNumber.ifEmpty {
                            // Fallback number: the text of et_aadhaar_number inside the pending
                            // control's view with spaces removed, e.g. "12 34" becomes "1234"; an
                            // absent view gives an empty string.
                            formLayout.findViewById<View>(pendingControlData?.optInt("CONTROL_ID") ?: 0)
                                ?.findViewById<TextView>(FormR.id.et_aadhaar_number)?.text?.toString().orEmpty().replace(" ", "")
                        }
                    ) { callback?.invoke(null) } // the control's tasks run once the KYC data is stored
                } else {
                    // On a parse error the progress is hidden and the error shown; the callback
                    // does not run.
                    AppUtils.hideProgress()
                    formView.showMessage("ERROR", error!!)
                }
            }
            10006 -> {
                formView.showMessage("INFO", "Printing done.")
                onResultCallback?.invoke(null)
            }
            // An ERROR extra is shown and nothing else runs; otherwise the returned data is saved
            // at the pending control's attribute and the callback continues.
            20001 -> if (data != null && data.hasExtra("ERROR")) {
                formView.showMessage("ERROR", data.getStringExtra("ERROR"))
            } else {
                pendingControlData?.let {
                    val associateAttributeID = it.optString("ASSOCIATED_ATTRIBUTE_ID", true)
                    AadhaarDataHandler.saveAadhaarData(data?.getStringExtra("AADHAAR_DATA"), associateAttributeID, activity)
                }
                onResultCallback?.invoke(null)
            }
            20002 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Resumes the chain kept by runTask from taskSeq, without callbacks.
                    showOptionsWithFlag(taskSeq, pendingControlData ?: JSONObject(), null, null, "", "", false)
                }
            }
            // Camera result. Without the watermark flag the pictures belong to the control and are
            // saved with cameraHandler; with it they belong to the running task, are saved by
            // saveTaskImages and the chain resumes. An empty list resumes unless the row's
            // STOP_ON_ERROR is set.
            2606 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val picDetails = data.getSerializableExtra(CameraActivity.dataName) as ArrayList<PicDetail>
                if (!data.getBooleanExtra(CameraActivity.waterMarkKey, false)) {
                    cameraHandler.saveImages(picDetails) {
                        formView.refresh()
                    }
                    onResultCallback?.invoke(null)
                } else if (picDetails.size != 0) {
                    saveTaskImages(picDetails)
                    val currentCommand = currentParams.mActionTaskDefinitionRow!!
                    showOptionsWithFlag(
                        currentCommand.optInt("TASK_SEQ"),
                        currentParams.currentControlData!!,
                        onResultCallback,
                        onErrorCallback,
                        currentParams.from ?: "",
                        "",
                        currentParams.isRecuring
                    )
                } else {
                    val currentCommand = currentParams.mActionTaskDefinitionRow
                    if (currentCommand != null && !currentCommand.optBooleanValue("STOP_ON_ERROR")) {
                        showOptionsWithFlag(
                            currentParams.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                            currentParams.currentControlData!!,
                            onResultCallback,
                            onErrorCallback,
                            currentParams.from ?: "",
                            "",
                            currentParams.isRecuring
                        )
                    }
                }
            }
            2607 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The copy runs on the IO dispatcher; clipData holds a multi-select and data.data
                // a single pick. The save and the callback run on that IO thread after all copies
                // finish.
                val fileHelper = FileHandler(activity.applicationContext)
                GlobalScope.launch(Dispatchers.IO) {
                    val files = ArrayList<PicDetail>()
                    val extension = currentControlData.optString("FILE_EXTENSION")
                    val clipData = data.clipData
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) {
                            copyFileFromUri(clipData.getItemAt(i).uri, fileHelper, files, extension)
                        }
                    } else {
                        data.data?.let { copyFileFromUri(it, fileHelper, files, extension) }
                    }
                    cameraHandler.saveImages(files) {
                        formView.refresh()
                    }
                    onResultCallback?.invoke(null)
                }
            }
            // Request code 1 continues the location task kept by setPendingLocationTask: with
            // location permission it runs, otherwise permission is requested. A cancel only hides
            // the progress.
            1 -> if (resultCode == Activity.RESULT_OK) {
                if (params?.mActionTaskDefinitionRow != null) {
                    if (CopManager.checkLocationPermission(params?.activity!!)) {
                        ActionTaskHandler2().requestLocationAndRun(params!!, pendingPresenter!!, onSuccessCallback, onFailureCallback)
                    } else {
                        Utils.requestLocationPermission(params?.activity!!)
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppUtils.hideProgress()
            }
            1007 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    // The extra must be a LinkedHashSet of Contact, or the cast throws and is
                    // caught; the JSON goes to the row's COPY_TO path when set, then the chain
                    // resumes.
                    val contacts = data?.extras?.get(activity.getString(R.string.contact_bundle_name))
                    val contactArray = Utils.contactsToJson(contacts as LinkedHashSet<Contact>)
                    val copyData = LinkedHashMap<String, Any?>()
                    currentParams.mActionTaskDefinitionRow?.let {
                        if (!it.optString("COPY_TO").isBlankValue()) {
                            copyData[it.optString("COPY_TO")] = contactArray
                        }
                    }
                    DbMiddleware.updatePathValues(copyData, activity)
                    val currentCommand = currentParams.mActionTaskDefinitionRow!!
                    showOptionsWithFlag(
                        currentCommand.optInt("TASK_SEQ"),
                        currentParams.currentControlData!!,
                        onResultCallback,
                        onErrorCallback,
                        currentParams.from ?: "",
                        "",
                        currentParams.isRecuring
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Signature pad (1008), video recorder (997) and media preview results all go through
            // onFileResult, which needs cameraHandler set by the opener.
            AppConstants.REQUEST_CODE_MEDIA_PREVIEW, 1008, 997 -> {
                // Only OK results with extras reach onFileResult; a cancel leaves stored files
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        val isDeleted = bundle.getBoolean(activity.getString(SdkR.Strings.is_deleted), false)
                        val filePath = bundle.getString(activity.getString(SdkR.Strings.result_data), "")
                        onFileResult(isDeleted, filePath)
                    }
                }
            }
            // All extras are copied into one JSON object and stored at the row's
            // RESPONSE_JSON_PATH when it starts with "$."; the chain resumes whatever the result
            // code was.
            1890 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bundle = data.extras
                    val resultMap = HashMap<String, Any?>()
                    if (bundle != null) {
                        for (key in bundle.keySet()) {
                            resultMap[key] = bundle.get(key)
                        }
                        val response = JSONObject(resultMap)
                        val responsePath = currentParams.mActionTaskDefinitionRow?.optString("RESPONSE_JSON_PATH")
                        if (responsePath != null && responsePath.startsWith("\$.")) {
                            DbMiddleware.updateObjectPath(responsePath, response, Utils.isJsonString(response), activity)
                        }
                    }
                }
                val currentCommand = currentParams.mActionTaskDefinitionRow!!
                showOptionsWithFlag(
                    currentCommand.optInt("TASK_SEQ"),
                    currentParams.currentControlData!!,
                    onResultCallback,
                    onErrorCallback,
                    currentParams.from ?: "",
                    "",
                    currentParams.isRecuring
                )
            }
        }
    }

    /**
     * Extension for the content's MIME type, e.g. image/png gives png; null when the resolver
     * reports no type or the map knows no extension for it.
     */
    fun getFileExtension(uri: Uri): String? {
        val cr: ContentResolver = activity.contentResolver
        val mime: MimeTypeMap = MimeTypeMap.getSingleton()
        return mime.getExtensionFromMimeType(cr.getType(uri))
    }

    /**
     * Keeps what request code 1 needs to run a location task after the user returns from the other
     * screen.
     */
    fun setPendingLocationTask(
        params: Params,
        formViewPresenterImpl: FormViewPresenterImpl,
        onSuccessCallback: ((String?) -> Unit)?,
        onFailureCallback: ((String?) -> Unit)?
    ) {
        this.params = params
        pendingPresenter = formViewPresenterImpl
        this.onSuccessCallback = onSuccessCallback
        this.onFailureCallback = onFailureCallback
    }

    // Copies the picked content into the app's temp folder and adds it to the given list.
    fun copyFileFromUri(uri: Uri, fileHelper: FileHandler, files: ArrayList<PicDetail>, extension: String) {
        // The file name is the login id, the current millis and the first value of fileInfo; when
        // getFileExtension finds nothing the configured extension is appended after a dot, e.g.
        // extension pdf ends the name with .pdf. Absent file info, an unopened stream or any
        // exception leave files unchanged.
        Logger.logDebug(TAG, "Uri: " + uri.path)
        var fileName: String? = null
        var file: File? = null
        try {
            val fileInfo = fileHelper.getFileInfo(uri)
            if (fileInfo != null) {
                val loginId = SessionPrefs.buildLoginId(activity)
                fileName = if (getFileExtension(uri) != null) {
                    loginId + System.currentTimeMillis() + fileInfo.first
                } else {
                    loginId + System.currentTimeMillis() + fileInfo.first + "." + extension
                }
                // use closes the input and output streams even when the copy throws.
                activity.contentResolver.openInputStream(uri).use { inputStream ->
                    val createdFile = fileHelper.getFile("/temp", fileName!!)
                    file = createdFile
                    if (createdFile != null) {
                        FileOutputStream(createdFile).use { outputStream ->
                            fileHelper.copyStream(inputStream!!, outputStream)
                        }
                    }
                }
            }
            if (file == null || fileName == null) {
                return
            }
            files.add(PicDetail(fileName!!, file!!.path))
        } catch (e: Exception) {
            Logger.logError(TAG, e.message, e)
        }
    }

    /**
     * Refreshes control views after data changes without rebuilding them: recorder and signature
     * buttons show whether a file is stored, ADV controls load their picture, image controls show
     * their stored count, and QR_CODE controls get a mandatory check. Other control types are left
     * alone.
     */
    override fun renderInLayout(mCurrentData: JSONObject, mFormsLayoutll: LinearLayout) {
        val controls = getControls(mCurrentData)
        for (i in 0 until controls.length()) {
            val control = controls.optJSONObject(i)
            val controlType = control.optString("CONTROL_TYPE", true)
            val controlId = control.optString("CONTROL_ID", true)
            when (controlType) {
                "AR", "VR", "SPAD" -> {
                    // A stored name at the attribute marks the control as captured: the captured
                    // background shows and any error is cleared.
                    if (DbMiddleware.getJsonString(control.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID").toString(), "", activity).isNotEmpty()) {
                        val view = mFormsLayoutll.findViewById<View>(controlId.toInt())
                        if (view is RelativeLayout) {
                            val recordView = view.findViewById<ImageView>(FormR.id.img_record_audio)
                            val errorLayout = view.findViewById<TextInputLayout>(FormR.id.til_showError)
                            if (recordView != null) {
                                recordView.visibility = View.VISIBLE
                                recordView.background = activity.getDrawable(R.drawable.bg_audio_captured)
                            }
                            if (errorLayout != null) {
                                errorLayout.isErrorEnabled = false
                                errorLayout.error = ""
                            }
                        }
                    } else {
                        val view = mFormsLayoutll.findViewById<View>(controlId.toInt())
                        if (view is RelativeLayout) {
                            val recordView = view.findViewById<ImageView>(FormR.id.img_record_audio)
                            if (recordView != null) {
                                recordView.visibility = View.VISIBLE
                                recordView.background = activity.getDrawable(R.drawable.bg_camera_button_dark)
                                // With no stored file the default icon follows the type, and AR
                                // takes the icon for its RECORDER_STYLE.
                                when (controlType) {
                                    "SPAD" -> recordView.setImageDrawable(activity.getDrawable(R.drawable.ic_signature))
                                    "VR" -> recordView.setImageDrawable(activity.getDrawable(R.drawable.ic_videocam_black))
                                    else -> recordView.setImageDrawable(Utils.getAudioDrawable(control.optString("RECORDER_STYLE"), activity))
                                }
                            }
                        }
                    }
                }
                "ADV" -> {
                    if (control.optInt("IMAGE_CONTROL_DEF_ID") != 0) {
                        val imgCtrlDefRow: JSONObject = control.optJSONObject("IMAGE_CONTROL_DFN").optJSONObject("IMAGE_CONTROL_DFN_ROW")
                        val associateAttributeID = imgCtrlDefRow.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID", true)
                        // Database lookups run on a worker thread and showImage moves the bitmap
                        // to the UI thread. The first stored image name is used; when it has no
                        // stream, or nothing is stored, the PHOTOGRAPH fallback is tried.
                        Thread(Runnable {
                            val storedImages = DbMiddleware.getJsonString(associateAttributeID.toString(), "", activity)
                            if (!storedImages.isEmptyValue()) {
                                val jsonArray = JSONArray(storedImages)
                                if (jsonArray.length() != 0) {
                                    val imageName = jsonArray.optString(0)
                                    val imageStream = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "IMAGE_STREAM", "IMAGE_NAME", imageName)
                                    if (!imageStream.isEmptyValue()) {
                                        showImage(imageStream, controlId)
                                    } else {
                                        showStoredPhoto(control, controlId)
                                    }
                                } else {
                                    showStoredPhoto(control, controlId)
                                }
                            } else {
                                showStoredPhoto(control, controlId)
                            }
                        }).start()
                    } else {
                        showStoredPhoto(control, controlId)
                    }
                }
                "IMAGE", "ROADZEN_CAMERA", "TECH5CAMERA", "ROADZEN_VIDEOCALL" -> {
                    var imageControlDefId = control.optInt("IMAGE_CONTROL_DEF_ID")
                    // For the three named types, a 0 IMAGE_CONTROL_DEF_ID is replaced by
                    // IMAGE_CONTROL_DFN_ID parsed as Int, so that value must be numeric.
                    if (imageControlDefId == 0 && (control.optString("CONTROL_TYPE").equals("ROADZEN_CAMERA", ignoreCase = true)
                            || control.optString("CONTROL_TYPE").equals("TECH5CAMERA", ignoreCase = true)
                            || control.optString("CONTROL_TYPE").equals("ROADZEN_VIDEOCALL", ignoreCase = true))
                    ) {
                        imageControlDefId = control.optString("IMAGE_CONTROL_DFN_ID").toInt()
                    }
                    if (imageControlDefId != 0) {
                        val imageControlRow = control.optJSONObject("IMAGE_CONTROL_DFN")?.optJSONObject("IMAGE_CONTROL_DFN_ROW")
                        // The count path comes from the image control row, or from the control
                        // itself when the row is absent.
                        val countAttributeId = imageControlRow?.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")
                            ?: control.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")
                        // Defaults to "0" when unresolved; e.g. "3" shows 3 on the count view and
                        // clears the error, while 0 hides the count and shows the open-video view.
                        val countValue = DbMiddleware.getJsonString(countAttributeId.toString(), "0", activity)
                        val imageCount: Any = if (TextUtils.isEmpty(countValue)) {
                            0
                        } else {
                            try {
                                countValue.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Unit
                            }
                        }
                        if (imageCount != 0) {
                            val view = mFormsLayoutll.findViewById<View>(controlId.toInt())
                            if (view is RelativeLayout) {
                                val countView = view.findViewById<TextView>(FormR.id.tv_count)
                                val errorLayout = view.findViewById<TextInputLayout>(FormR.id.til_showError)
                                if (countView != null) {
                                    countView.visibility = View.VISIBLE
                                    countView.text = imageCount.toString()
                                }
                                if (errorLayout != null) {
                                    errorLayout.isErrorEnabled = false
                                    errorLayout.error = ""
                                }
                            }
                        } else {
                            val view = mFormsLayoutll.findViewById<View>(controlId.toInt())
                            if (view is RelativeLayout) {
                                val countView = view.findViewById<TextView>(FormR.id.tv_count)
                                val openVideoView = view.findViewById<ImageView>(FormR.id.img_open_video)
                                if (countView != null) {
                                    countView.visibility = View.GONE
                                }
                                if (openVideoView != null) {
                                    openVideoView.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                "QR_CODE" -> FormValidator.checkMandatoryField(control, mFormsLayoutll, activity)
            }
        }
    }

    /**
     * Builds and stores the LOV for controlId, replacing any earlier list. Each display value is
     * evaluated against controlDataMap; the code is VALUE_ID, then code, then "". With filterBy Y
     * in any case, a row is kept only when its FILTER_BUSINESS_ID rule passes.
     */
    override fun getLovList(controlId: Int, data: JSONArray, filterBy: String?): List<AutoCompleteLov> {
        val autoCompleteList = ArrayList<AutoCompleteLov>()
        for (i in 0 until data.length()) {
            val autoCompleteJobj = data.optJSONObject(i)
            val value = RuleRegistry.evaluate(autoCompleteJobj.optString("value", true), controlDataMap, activity) as String
            val code = if (!autoCompleteJobj.optString("VALUE_ID", true).isEmptyValue()) {
                autoCompleteJobj.optString("VALUE_ID", true)
            } else if (!autoCompleteJobj.optString("code", true).isEmptyValue()) {
                autoCompleteJobj.optString("code", true)
            } else {
                ""
            }
            val parentCode = autoCompleteJobj.optString("parent_code", true)
            if (filterBy.equals("Y", true)) {
                if (ActionFilter.evaluateBusinessRule(activity, controlDataMap, autoCompleteJobj.optInt("FILTER_BUSINESS_ID"))) {
                    autoCompleteList.add(AutoCompleteLov(code, value, parentCode, autoCompleteJobj))
                }
            } else {
                autoCompleteList.add(AutoCompleteLov(code, value, parentCode, autoCompleteJobj))
            }
        }
        autoCompleteLovMap[controlId] = autoCompleteList
        return autoCompleteList
    }

    /**
     * Rule id 0 returns z unchanged; any other id is evaluated with an empty control map, so the
     * rule sees no control values.
     */
    override fun isGroupValid(ruleId: Int, z: Boolean): Boolean {
        if (ruleId != 0) {
            return ActionFilter.evaluateBusinessRule(activity, HashMap<String, ArrayList<String>>(), ruleId)
        }
        return z
    }

    /**
     * Forwards both strings in this order to formView.showMessage.
     */
    override fun putValue(error: String, type: String) {
        formView.showMessage(error, type)
    }

    /**
     * Builds a print packet of fixed header lines plus the control's associated attribute id and
     * starts the printer service by its intent action with request code 10006; when no activity
     * can take that intent an error is shown and nothing starts. An empty packet does nothing. The
     * 10006 result shows a done message and runs onResultCallback.
     */
    override fun handleControlData(currentControlData: JSONObject) {
        val associateAttributeID = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID", true)
        val printer = PrinterPacketBuilder(false)
        printer.clear()
        printer.addData(6.toByte(), " Contoso Lending ")
        printer.addData(5.toByte(), "\n  For Account Opening  \n\n")
        printer.addData(1.toByte(), associateAttributeID)
        val printData = printer.printText("abc", "", "")
        if (printData != "") {
            val printRequest = Intent("in.gov.uidai.rdservice.POSTAUTH")
            printRequest.putExtra("PrinterText", printData)
            val manager: PackageManager = activity.packageManager
            if (manager.queryIntentActivities(printRequest, PackageManager.MATCH_DEFAULT_ONLY).size <= 0) {
                formView.showMessage("ERROR", Utils.getMessage(R.string.noRdServiceFound, "DEF123", activity))
                return
            }
            activity.startActivityForResult(printRequest, 10006)
        }
    }

    /**
     * Collects the rows with the given ACTION_GROUP_ID into a new object under
     * ACTION_GRP_TASK_DFN, the shape applyParams and showOptionsWithFlag read. E.g. rows with
     * group ids 4, 7, 4 and id 4 give two rows; no match gives an empty array.
     */
    override fun getJsonAt(actionGroupTask: JSONArray, actionGroupId: Int): JSONObject {
        val actionGroup = JSONObject()
        val tasks = JSONArray()
        for (i in 0 until actionGroupTask.length()) {
            val jsonObject = actionGroupTask.getJSONObject(i)
            if (actionGroupId == jsonObject.optInt("ACTION_GROUP_ID")) {
                tasks.put(jsonObject)
            }
        }
        actionGroup.put("ACTION_GRP_TASK_DFN", tasks)
        return actionGroup
    }

    /**
     * State is stored before launching so onResponse works on this control. The loader is hidden
     * only when the launch fails.
     */
    override fun storeDataPair(initDataMap: HashMap<String, Any?>, currentControlData: JSONObject, currentData: JSONObject) {
        currentFormData = currentData
        this.currentControlData = currentControlData
        inAppSdk = LibraryRouter.instance
        val sdk = inAppSdk
        try {
            // Request type 3 leads to the OCR branch of onResponse, which reads the control saved
            // just above.
            sdk.initialize(3, this, this, initDataMap as HashMap<String, Any>)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.sdk_not_found, "DEF131", activity))
            AppUtils.hideProgress()
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.ops_message, "DEF121", activity))
            AppUtils.hideProgress()
        }
    }

    /**
     * Starts the document SDK with request type 7, whose result reaches handleRblEkyc through
     * onResponse; failures hide the progress and show an info message.
     */
    fun launchDocumentSdk(initDataMap: HashMap<String, Any>) {
        try {
            LibraryRouter.instance.initialize(7, this, this, initDataMap)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage("INFO", activity.getString(R.string.sdk_not_found))
            AppUtils.hideProgress()
        } catch (e: Exception) {
            e.printStackTrace()
            (activity as FormsActivity).showMessage("INFO", activity.getString(R.string.ops_message))
            AppUtils.hideProgress()
        }
    }

    /**
     * Starts the SDK with request type 1; case id, auth token and room URL are each resolved from
     * their configured path, with the configured text itself as the default. The control and form
     * data saved here are what onResponse type 1 reads.
     */
    override fun bindToActivity(activity: HostActivity, currentData: JSONObject, currentControlData: JSONObject) {
        this.currentControlData = currentControlData
        currentFormData = currentData
        inAppSdk = LibraryRouter.instance
        val initDataMap = HashMap<String, Any>()
        initDataMap["ACTIVITY"] = activity
        initDataMap["CASE_ID"] = DbMiddleware.getJsonString(currentControlData.optString("CASE_ID"), currentControlData.optString("CASE_ID"), activity)
        initDataMap["KEY_AUTH_TOKEN"] = DbMiddleware.getJsonString(currentControlData.optString("AUTH_TOKEN"), currentControlData.optString("AUTH_TOKEN"), activity)
        initDataMap["KEY_ROOM_URL"] = DbMiddleware.getJsonString(currentControlData.optString("ROOM_URL"), currentControlData.optString("ROOM_URL"), activity)
        try {
            inAppSdk.initialize(1, this, this, initDataMap)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.sdk_not_found, "DEF131", activity))
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage("INFO", Utils.getMessage(R.string.ops_message, "DEF121", activity))
        }
    }

    /**
     * Results come back through onRequestPermissionsResult with the same request code.
     */
    fun requestPermissions(mActivity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode)
    }

    fun hasAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Results arrive per request type used in LibraryRouter.initialize; the state read here
     * (currentControlData, cameraHandler, currentFormData) was set by the method that launched the
     * SDK.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(requestType: Int, resultCode: Int, resultDataMap: HashMap<String, Any>) {
        // Each requestType matches the type passed to LibraryRouter.initialize by the launching
        // method.
        when (requestType) {
            // Appends the returned paths to those already stored for the control and saves the
            // whole list with a fresh handler, so earlier images stay listed.
            1 -> {
                val imagePaths = Utils.getImagePaths(currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID"), activity)
                for (path in resultDataMap["KEY_IMAGE_PATH"] as List<String>) {
                    imagePaths.add(path)
                }
                val formId = currentFormData.optString("FORM_ID", true)
                cameraHandler = CameraHandler(currentControlData, formId, activity, this)
                cameraHandler.saveImages(Utils.getPicDetails(imagePaths)) {
                    formView.refresh()
                }
            }
            // Only resultCode 0 saves; the callback runs right after saveImages is called.
            2 -> if (resultCode == 0) {
                val imagePaths = resultDataMap["KEY_IMAGE_PATH"] as List<String>
                cameraHandler.saveImages(Utils.getPicDetails(imagePaths)) {
                    formView.refresh()
                }
                onResultCallback?.invoke(null)
            }
            // OCR result. With DEFAULT_SAVE Y the BITMAP entries are saved as images and then
            // removed; an entry's string form starts with its key. DOC_NUMBER_WITHOUT_SPACE is
            // added, e.g. "AB 12 34" gives "AB1234". On success the map is stored at the attribute
            // and a CONTROL source runs the callback; a TASK source resumes from TASK_SEQUENCE
            // whether or not the OCR succeeded.
            3 -> {
                val ocrResult = resultDataMap["KEY_OCR_RESULT_MAP"] as HashMap<String, String>
                val defaultSave = currentControlData.optString("DEFAULT_SAVE")
                if (defaultSave == "Y") {
                    saveOcrImagesInDb(ocrResult)
                }
                if (ocrResult.containsKey("DOC_NUMBER")) {
                    ocrResult["DOC_NUMBER_WITHOUT_SPACE"] = Regex(" ").replace(ocrResult.getValue("DOC_NUMBER"), "")
                }
                val associateAttributeID = resultDataMap["ASSOCIATED_ATTRIBUTE_ID"] as String
                val from = resultDataMap["FROM"] as String
                if (resultCode == 0) {
                    if (defaultSave == "Y") {
                        try {
                            val iterator = ocrResult.entries.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().toString().startsWith("BITMAP")) {
                                    iterator.remove()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    DbMiddleware.updateObjectPath(associateAttributeID, JSONObject(ocrResult as Map<*, *>), true, activity)
                    if (from == AppConstants.CONTROL) {
                        onResultCallback?.invoke(null)
                    }
                }
                if (from == AppConstants.TASK) {
                    val taskSequence = resultDataMap["TASK_SEQUENCE"]
                    val currentData = resultDataMap["CURRENT_DATA"]
                    val isRecuring = resultDataMap["IS_RECURING"]
                    showOptionsWithFlag(taskSequence as Int, currentData as JSONObject, null, null, "", "", isRecuring as Boolean)
                }
            }
            // On success both returned byte arrays are written to files named with the current
            // millis and FILE_EXTENSION, or .jpeg when it is empty; only the image file is saved
            // through cameraHandler before the callback runs. A non-zero code or any error message
            // shows the error instead.
            4 -> {
                val errorMessage = resultDataMap["KEY_ERROR_MESSAGE"]
                if (resultCode == 0 && (errorMessage == null || errorMessage.toString().trim().isEmpty())) {
                    val imageBytes = resultDataMap["KEY_IMAGE_PATH"] as ByteArray?
                    val secretBytes = resultDataMap["KEY_SECRET_PATH"] as ByteArray?
                    val imagePath = if (currentControlData.optString("FILE_EXTENSION").isEmpty()) {
                        activity.filesDir.absolutePath + "techfive" + System.currentTimeMillis() + ".jpeg"
                    } else {
                        activity.filesDir.absolutePath + "techfive" + System.currentTimeMillis() + currentControlData.optString("FILE_EXTENSION")
                    }
                    val imageFile = File(imagePath)
                    try {
                        val stream = FileOutputStream(imageFile)
                        stream.write(imageBytes!!)
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val images = Utils.getPicDetails(listOf(imageFile.path))
                    cameraHandler.saveImages(images) {
                        formView.refresh()
                    }
                    val secretPath = if (currentControlData.optString("FILE_EXTENSION").isEmpty()) {
                        activity.filesDir.absolutePath + "techfile" + System.currentTimeMillis() + ".jpeg"
                    } else {
                        activity.filesDir.absolutePath + "techfile" + System.currentTimeMillis() + currentControlData.optString("FILE_EXTENSION")
                    }
                    val secretFile = File(secretPath)
                    try {
                        val stream = FileOutputStream(secretFile)
                        stream.write(secretBytes!!)
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    onResultCallback?.invoke(null)
                    return
                }
                resultDataMap["KEY_ERROR_CODE"]
                putValue("ERROR", resultDataMap["KEY_ERROR_MESSAGE"].toString())
            }
            7 -> handleRblEkyc(resultCode, resultDataMap)
        }
    }

    /**
     * Status 0 stores the DATA string at OUTPUT_PARAM, then in a coroutine writes the base64 photo
     * and the document bitmap to PNG files, saves each under OUTPUT_PARAM plus .photo or
     * .aadhaarDocument, and resumes the task chain from OUTPUT's TASK_SEQ. Status 2 shows the
     * error or a try-again text; other non-zero statuses show nothing.
     */
    fun handleRblEkyc(status: Int, map: HashMap<String, Any>) {
        if (status != 0) {
            if (status == 2) {
                var message = map["KEY_ERROR_MESSAGE"].toString()
                if (message.isEmptyValue()) {
                    message = activity.getString(R.string.try_again)
                }
                (activity as FormsActivity).showMessage("INFO", message)
            }
        } else {
            // map must hold OUTPUT as a JSONObject; the cast throws otherwise and sits outside the
            // try.
            val output = map["OUTPUT"] as JSONObject
            val outputParam = output.optString("OUTPUT_PARAM")
            DbMiddleware.updateObjectPath(outputParam, map["DATA"] as String?, true, activity)
            val photo = map["PHOTO"] as String?
            val documentImage = map["DOCUMENT_IMAGE"] as Bitmap?
            try {
                val imageDestination = output.optString("IMAGE_DESTINATION")
                val photoDocId = output.optString("PHOTO_DOC_ID")
                val documentDocId = output.optString("DOCUMENT_DOC_ID")
                val keepDeletedImage = output.optString("KEEP_DELETED_IMAGE")
                val taskSequence = output.optInt("TASK_SEQ")
                val controlId = output.optInt("CONTROL_ID")
                val isRecuring = output.optBoolean("isRecuring")
                val taskControlData = output.optJSONObject("currentControlData")
                val formId = currentFormData.optString("FORM_ID", true)
                GlobalScope.launch {
                    // Both files share one timestamp, so each photo and document name pair up.
                    val timeStamp = SimpleDateFormat("dd-MM-yyyy-hh-mm-ss-SSS").format(Date())
                    val photoFile = File(activity.filesDir.toString() + "/Photo_" + timeStamp + ".png")
                    val documentFile = File(activity.filesDir.toString() + "/Document_" + timeStamp + ".png")
                    photo?.writeBase64ToFile(photoFile)
                    documentImage?.writeToFile(documentFile)
                    val photoList = Utils.getPicDetails(listOf(photoFile.path))
                    val documentList = Utils.getPicDetails(listOf(documentFile.path))
                    val photoData = JSONObject()
                    photoData.put("IMAGE_DESTINATION", imageDestination)
                    photoData.put("DOC_BUNDLE_ID_ATTR", photoDocId)
                    photoData.put("KEEP_DELETED_IMAGE", keepDeletedImage)
                    photoData.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", "$outputParam.photo")
                    photoData.put("CONTROL_ID", controlId)
                    CameraHandler(photoData, formId, activity, this@FormViewPresenterImpl).saveImages(photoList) {
                        formView.refresh()
                    }
                    val documentData = JSONObject()
                    documentData.put("IMAGE_DESTINATION", imageDestination)
                    documentData.put("DOC_BUNDLE_ID_ATTR", documentDocId)
                    documentData.put("KEEP_DELETED_IMAGE", keepDeletedImage)
                    documentData.put("IMAGE_ASSOCIATED_ATTRIBUTE_ID", "$outputParam.aadhaarDocument")
                    documentData.put("CONTROL_ID", controlId)
                    CameraHandler(documentData, formId, activity, this@FormViewPresenterImpl).saveImages(documentList) {
                        formView.refresh()
                    }
                    showOptionsWithFlag(taskSequence, taskControlData, null, null, "", "", isRecuring)
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /**
     * A null type or no match gives the first event; an empty array gives null.
     */
    fun findEventByType(array: JSONArray, eventType: String?): JSONObject? {
        if (eventType == null) {
            return array.optJSONObject(0)
        }
        for (i in 0 until array.length()) {
            if (array.optJSONObject(i).optString("EVENT_TYPE") == eventType) {
                return array.optJSONObject(i)
            }
        }
        return array.optJSONObject(0)
    }

    /**
     * Shows the recorder dialog tagged AR and hides the progress opened by onControlChanged.
     */
    fun showRecorder(recorderFragment: AudioRecorderFragment, bundle: Bundle) {
        recorderFragment.arguments = bundle
        recorderFragment.show((activity as AppCompatActivity).supportFragmentManager, "AR")
        AppUtils.hideProgress()
    }

    /**
     * Fills the dialog bundle with login id, caption and the stored audio path. A stored file not
     * of server type uses its base64 stream behind BASE64_AUDIO_URI_PREFIX, or else its file path;
     * a server file is fetched first and the dialog shows from the callback, so the returned
     * bundle may not yet hold the path.
     */
    fun prepareRecorder(recorderFragment: AudioRecorderFragment): Bundle {
        val bundle = Bundle()
        val associateAttributeID = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val audioKey = DbMiddleware.getJsonString(associateAttributeID, "", activity)
        bundle.putString(activity.getString(SdkR.Strings.loginId), SessionPrefs.buildLoginId(activity))
        bundle.putString("caption", currentControlData.optString("CAPTION"))
        if (audioKey.isNotEmpty()) {
            val audioStream = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "IMAGE_STREAM", "IMAGE_NAME", audioKey) ?: ""
            val filePath = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "FILE_PATH", "IMAGE_NAME", audioKey) ?: ""
            val fileType = LovRegistry.getInstance(activity)?.findValue("tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", audioKey) ?: ""
            if (fileType != PicDetail.serverType()) {
                val path = if (audioStream.isNotEmpty()) AppConstants.BASE64_AUDIO_URI_PREFIX + audioStream else filePath
                bundle.putString(activity.getString(SdkR.Strings.path), path)
                showRecorder(recorderFragment, bundle)
            } else {
                cameraHandler.fetchUrls(activity, true, bundle) { urls ->
                    if (urls.isNotEmpty()) {
                        bundle.putString(activity.getString(SdkR.Strings.path), urls[0].path)
                    }
                    showRecorder(recorderFragment, bundle)
                }
            }
        } else {
            showRecorder(recorderFragment, bundle)
        }
        return bundle
    }

    /**
     * A non-empty path is saved and the callback runs; an empty path with isDeleted removes all
     * files of the control and blanks its image attribute; an empty path without it changes
     * nothing.
     */
    fun onFileResult(isDeleted: Boolean, filePath: String) {
        if (filePath.isNotEmpty()) {
            val files = Utils.getPicDetails(arrayListOf(filePath))
            cameraHandler.saveImages(files, true) {
                formView.refresh()
            }
            onResultCallback?.invoke(null)
            return
        }
        if (isDeleted) {
            cameraHandler.deleteImages(deleteAll = true)
            DbMiddleware.updateObjectPath(currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID"), "", false, activity)
            formView.refresh()
        }
    }

    /**
     * Keeps the given list itself as the tooltip order, not a copy.
     */
    override fun setValues(elementList: ArrayList<String>) {
        controlIds = elementList
    }

    /**
     * Shows the tooltip for one control when its ENABLE_TOOLTIP is set, which defaults to false
     * here while paging defaults it to true. index is -1 for an id not in controlIds.
     */
    override fun attachToView(viewParent: View, currentControlData: JSONObject) {
        val index = controlIds.indexOf(currentControlData.optString("CONTROL_ID"))
        val headerText = currentControlData.optString("TOOLTIP_HEADER")
        val message = currentControlData.optString("TOOLTIP_BODY")
        val enableToolTip = Utils.optBooleanValue(currentControlData, "ENABLE_TOOLTIP", false)
        val enableNext = Utils.optBooleanValue(currentControlData, "TOOLTIP_ENABLE_NEXT", true)
        val enableBack = Utils.optBooleanValue(currentControlData, "TOOLTIP_ENABLE_BACK", true)
        val closeOnOuterClick = Utils.optBooleanValue(currentControlData, "TOOLTIP_CLOSE_ON_OUTER_CLICK", true)
        if (enableToolTip) {
            if (!::tooltipPopup.isInitialized) {
                tooltipPopup = PageablePopUp(activity, closeOnOuterClick, controlIds.size, enableNext, enableBack)
                tooltipPopup.setCallback(popupListener)
            }
            if (headerText.isBlank() && message.isBlank()) {
                return
            }
            tooltipPopup.setNextVisible(enableNext)
            tooltipPopup.setLastPageVisible(enableBack)
            tooltipPopup.showDropDownPage(index, viewParent, Pair(headerText, message), controlIds)
        }
    }

    /**
     * Native method; calling it before its native library is loaded throws UnsatisfiedLinkError.
     */
    external fun getLicenseKey(): String

    /**
     * Native method with the same loading requirement as getLicenseKey.
     */
    external fun getMapsLicenseKey(): String
}
