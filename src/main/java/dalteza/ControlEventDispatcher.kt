/*
 * Turns a form control's configured event actions into calls on registered action handlers.
 * dispatchEvent reads the control's action definition, which may be a single object, an array of
 * rows or absent. For each chosen row, or for a fallback event type when no row applies, it calls
 * dispatchAction. dispatchAction resolves the event name and picks a control kind from the view's
 * class. If the ControlEvents table lists that event for the kind, it hands the view, row, control
 * data, form data and callbacks to the handler registered for the event; otherwise it writes a log
 * line.
 */
package dalteza

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Utility.Logger
import dataon.decimal.view.widget.CopRadioGroup
import dataon.decimal.view.widget.CopyPasteConfigEditText
import dataon.decimal.view.widget.NestedScrollWebView
import dataon.decimal.view.widget.SeekBar.BubbleSeekBar

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the view, its control definition and the form state for one control. successCallback,
 * failureCallback and textInputLayout are forwarded to every handler call, and initialValue only
 * in the EditText branch. resultCallback is the value that dispatchEvent passes on as
 * dispatchAction's own resultCallback parameter.
 */
class ControlEventDispatcher(

    val activity: Activity,
    val view: View,
    val controlData: JSONObject,
    val formViewPresenter: FormViewPresenter,
    val formData: JSONObject,
    val resultCallback: (((String?) -> Unit) -> Unit)? = null,
    val successCallback: ((String?) -> Unit)? = null,
    val failureCallback: ((String?) -> Unit)? = null,
    val textInputLayout: TextInputLayout? = null,
    val initialValue: String? = null,
)

{
    /**
     * fallbackType is the event name used when no configured row applies. If it is null, those
     * paths dispatch nothing, because dispatchAction returns early when both row and fallbackType
     * are null.
     */
    fun dispatchEvent(
        fallbackType: String? = null
    ) {

        // opt returns null for a missing key, which falls to the else branch below and dispatches
        // only the fallback event.
        val json = controlData.opt("CNTRL_EVENT_ACTIONS_DFN")

        when (json) {
            is JSONObject -> {
                // A single object holds its row under CNTRL_EVENT_ACTIONS_DFN_ROW. fallbackType is
                // not passed here, so a missing row makes dispatchAction return without doing
                // anything.
                val row = json.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                dispatchAction(view, row, controlData, formData, resultCallback)
            }

            is JSONArray -> {
                val array = json
                for (i in 0 until array.length()) {
                    // The event type is read per row only to choose between the row and the
                    // fallback for EDBTN and LVBTN controls.
                    val eventType = array.optJSONObject(i).optString("EVENT_TYPE")

                    // Every other control type dispatches each row as configured, so an array of
                    // three rows gives three handler calls.
                    if (controlData.optString("CONTROL_TYPE") != "EDBTN" && controlData.optString("CONTROL_TYPE") != "LVBTN") {
                        dispatchAction(view, array.optJSONObject(i), controlData, formData, resultCallback)
                    }
                    else{
                        // For EDBTN and LVBTN, an image view keeps only its ONCLICK rows.
                        if(view is ImageView && eventType == "ONCLICK"){
                            dispatchAction(view, array.optJSONObject(i), controlData, formData, resultCallback)
                        }
                        // Text and spinner inputs use their own row unless it is an ONCLICK event
                        else if((view is CopyPasteConfigEditText || view is Spinner) && eventType != "ONCLICK"){
                            dispatchAction(
                                view,
                                array.optJSONObject(i),
                                controlData,
                                formData,
                                resultCallback
                            )
                        }
                        else {
                            // Any row not taken above is replaced by the fallback event, once per
                            // such row. For example, an EDBTN image view with rows ONCLICK and
                            // ONCHANGE dispatches the ONCLICK row and then the fallback type once.
                            dispatchAction(view, null, controlData, formData, resultCallback, fallbackType)
                        }
                    }
                }
                // An empty array has no rows to loop over, so the fallback is dispatched once
                // here.
                if (array.length() == 0) {
                    dispatchAction(view, null, controlData, formData, resultCallback, fallbackType)
                }
            }

            else -> dispatchAction(view, null, controlData, formData, resultCallback, fallbackType)
        }
    }

    // Routes the event to the handler registered for the view's control kind, logging unsupported events
    fun dispatchAction(
        view: View,
        row: JSONObject?,
        control: JSONObject,
        form: JSONObject,
        resultCallback: (((String?) -> Unit) -> Unit)?,
        fallbackType: String? = null
    ) {
        // With neither a row nor a fallback there is no event name to route, so nothing is
        // dispatched or logged.
        if (row == null && fallbackType == null) return

        // A row takes priority over fallbackType. optString returns an empty string for a missing
        // EVENT_TYPE, so the row's value is used even then.
        val eventType = if (row == null) fallbackType else row.optString("EVENT_TYPE") ?: fallbackType
        // Locale.ROOT keeps the upper-casing independent of the device language, so onclick
        // becomes ONCLICK for the lookups below on every device.
        val upperEventType = eventType?.uppercase(Locale.ROOT)

        // The first matching branch wins, so the order matters. AutoCompleteTextView is an
        // EditText; CheckBox, RadioButton and SwitchCompat are Buttons; EditText and Button are
        // TextViews. The narrower checks therefore come first. A view matching no branch is
        // ignored without a log line.
        when {
            view is AutoCompleteTextView || view is Spinner || view is RatingBar -> {
                // The == true test treats a missing kind entry or a null event type as
                // unsupported. If the event is listed but handlersByEvent has no handler for it,
                // the ?. call does nothing and nothing is logged.
                if(ControlEvents.eventsByControlType["SPINNER"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    // For example, control 12 of type EDBTN with event ONCLICK logs 12--EDBTN--Not
                    // Supported Action--ONCLICK. optInt writes 0 when CONTROL_ID is missing.
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }
            // Only this branch forwards initialValue to the handler.
            view is EditText -> {
                if(ControlEvents.eventsByControlType["EDITTEXT"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback,
                        initialValue = initialValue
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }
            // These views share the CHECKBOX event list, and this branch must be tested before the
            // Button branch.
            view is CheckBox || view is RadioButton || view is CopRadioGroup || view is SwitchCompat -> {
                if(ControlEvents.eventsByControlType["CHECKBOX"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }
            // Plain buttons reach here, since compound buttons were taken by the branch above.
            view is Button -> {
                if(ControlEvents.eventsByControlType["BUTTON"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }

            }

            // Any TextView not caught earlier, such as a plain label, uses the IMAGEVIEW event
            // list together with image views.
            view is ImageView || view is TextView -> {
                if(ControlEvents.eventsByControlType["IMAGEVIEW"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }

            // BubbleSeekBar events are checked against the SEEKBAR list.
            view is BubbleSeekBar -> {
                if(ControlEvents.eventsByControlType["SEEKBAR"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }

            // NestedScrollWebView events are checked against the WEBVIEW list.
            view is NestedScrollWebView -> {
                if(ControlEvents.eventsByControlType["WEBVIEW"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }

            // Any LinearLayout not matched by an earlier branch is checked against the GMAP event
            // list.
            view is LinearLayout -> {
                if(ControlEvents.eventsByControlType["GMAP"]?.contains(upperEventType) == true) {
                    ControlEvents.handlersByEvent[upperEventType]?.addAction(
                        control = view,
                        context = activity,
                        actionData = row,
                        controlData = control,
                        formViewPresenter = formViewPresenter,
                        formData = form,
                        resultCallback = resultCallback,
                        textInputLayout = textInputLayout,
                        successCallback = successCallback,
                        failureCallback = failureCallback
                    )
                }
                else {
                    Logger.recordLog("${control.optInt("CONTROL_ID")}--${control.optString("CONTROL_TYPE")}--Not Supported Action--${upperEventType}",activity)
                }
            }
        }
    }
}
