/*
 * Attaches change listeners to form controls so that each user change logs the control's
 * configured event types, clears any field error, and then runs the control's actions. addAction
 * picks what to attach by view type. Radio groups, checkboxes and switches each get a nested
 * listener that holds every argument it needs. Spinners and autocomplete fields are handed to the
 * handler registered under ONITEMSELECTED. Each nested listener ends in attachActions, either
 * directly or from inside the continuation it passes to a caller-supplied callback. The companion
 * creates one shared binder lazily on first request.
 */
package dalteza

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.view.widget.CopRadioGroup
import org.json.JSONArray
import org.json.JSONObject

/**
 * Extends PerformAction to get performAction, and implements ActionBinder so that getInstance can
 * return it under that interface.
 */
class ControlEventBinder : PerformAction(), ActionBinder {

    /**
     * Only the four view kinds below get handling, and any other view is left as it was. Setting a
     * checked-change listener replaces any listener the view already had, so calling this twice on
     * one view keeps only the second.
     */
    override fun addAction(
        view: View,
        activity: Activity,
        childArray: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        callback: (((String?) -> Unit) -> Unit)?,
        layoutParams: TextInputLayout?,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?,
        extra: String?
    ) {
        // The listener keeps a reference to the group itself so it can cast it to ViewGroup for
        // styling its option children.
        if (view is CopRadioGroup) {
            view.setOnCheckedChangeListener(
                RadioGroupChangeListener(
                    this, currentControlData, activity, layoutParams, view,
                    callback, childArray, mFormViewPresenter, onSuccess, onError
                )
            )
        } else if (view is CheckBox) {
            // The checkbox is passed as eventValue, and on a change its parent container is what
            // gets styled.
            view.setOnCheckedChangeListener(
                CheckBoxChangeListener(
                    this, currentControlData, activity, view, layoutParams,
                    callback, childArray, mFormViewPresenter, onSuccess, onError
                )
            )
        } else if (view is SwitchCompat) {
            // Switches get no view reference and no styling step.
            view.setOnCheckedChangeListener(
                SwitchChangeListener(
                    this, layoutParams, currentControlData, activity, callback,
                    childArray, mFormViewPresenter, onSuccess, onError
                )
            )
        } else if (view is Spinner || view is AutoCompleteTextView) {
            // If no handler is registered under ONITEMSELECTED, the safe call makes this a no-op.
            // onSuccess and onError are not forwarded on this path.
            ControlEvents.handlersByEvent["ONITEMSELECTED"]
                ?.addAction(
                    view, activity, childArray, currentControlData,
                    mFormViewPresenter, currentFormData, callback, layoutParams
                )
        }
    }

    /**
     * Adapts the caller's nullable callbacks to performAction. Whatever string performAction
     * reports is dropped, onSuccess or onError receives null, and a null callback is simply
     * skipped.
     */
    fun attachActions(
        activity: Activity,
        childArray: JSONObject?,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?
    ) {
        performAction(activity, childArray, currentControlData, formPresenter,
            { _ -> onSuccess?.invoke(null) },
            { _ -> onError?.invoke(null) }
        )
    }

    /**
     * Captures everything addAction received, so a later change can be handled without the binder
     * keeping any per-view state.
     */
    class RadioGroupChangeListener(
        val binder: ControlEventBinder,
        val currentControlData: JSONObject,
        val activity: Activity,
        val layoutParams: TextInputLayout?,
        val eventValue: View,
        val callback: (((String?) -> Unit) -> Unit)?,
        val childArray: JSONObject?,
        val formPresenter: FormViewPresenter,
        val onSuccess: ((String?) -> Unit)?,
        val onError: ((String?) -> Unit)?
    ) : RadioGroup.OnCheckedChangeListener {

        /**
         * The steps run in order: log, clear the error, style, then run actions. Neither group nor
         * checkedId is read, so every selection triggers the same work.
         */
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // CNTRL_EVENT_ACTIONS_DFN may be one object or an array. If it is absent or of any
            // other type, only the logging is skipped, and the actions below still run.
            val controlEventActionDfnArray = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            if (controlEventActionDfnArray is JSONObject) {
                val controlEventActionDfn = controlEventActionDfnArray.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                // A missing row falls back to the definition object itself, so logging never throws.
                val actionType = (controlEventActionDfn ?: controlEventActionDfnArray).optString("EVENT_TYPE")
                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                LogBuffer.log(
                    LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                )
            } else if (controlEventActionDfnArray is JSONArray) {
                // Each definition logs one ACTION entry and one HEADER entry, so an array of 3
                // gives 6 log lines. The header is the caption followed by the control id in
                // parentheses, for example "Gender (C12)".
                for (i in 0 until controlEventActionDfnArray.length()) {
                    val controlEventActionDfn = controlEventActionDfnArray.optJSONObject(i)
                    // Each element must be a JSON object. A non-object element makes the !! throw,
                    // which ends the handler before any action runs.
                    val actionType = controlEventActionDfn!!.optString("EVENT_TYPE")
                    LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                    LogBuffer.log(
                        LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                    )
                }
            }

            // Clears the validation error on the wrapping TextInputLayout as soon as the user
            // picks an option.
            if (layoutParams != null) {
                layoutParams.isErrorEnabled = false
                layoutParams.error = ""
            }
            // Styling runs only when BUTTON_SHAPE is set and is not DEFAULT. optString returns an
            // empty string for a missing key, so an absent shape also skips this step.
            if (!currentControlData.optString("BUTTON_SHAPE").equals("") && !currentControlData.optString("BUTTON_SHAPE").equals("DEFAULT")) {
                // eventValue is the CopRadioGroup that addAction passed in, so the cast holds for
                // listeners built there.
                val vg = eventValue as ViewGroup
                Utils.styleOptionButtons(
                    vg,
                    currentControlData.optString("BUTTON_SHAPE"),
                    currentControlData.optString("FILL_COLOR_SEELCT"),
                    currentControlData.optString("FILL_COLOR_DESEELCT"),
                    activity
                )
            }

            // A caller-supplied callback runs first and attaches the actions when it completes
            if (callback == null)
                // With no callback the actions run at once. With a callback, the string handed to
                // the continuation is ignored.
                binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError)
            else callback.invoke { _ -> binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError) }
        }
    }

    /**
     * Follows the same flow as the radio listener, except that styling runs before the error is
     * cleared and eventValue must be a CheckBox.
     */
    class CheckBoxChangeListener(
        val binder: ControlEventBinder,
        val currentControlData: JSONObject,
        val activity: Activity,
        val eventValue: View,
        val layoutParams: TextInputLayout?,
        val callback: (((String?) -> Unit) -> Unit)?,
        val childArray: JSONObject?,
        val formPresenter: FormViewPresenter,
        val onSuccess: ((String?) -> Unit)?,
        val onError: ((String?) -> Unit)?
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val controlEventActionDfnArray = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            if (controlEventActionDfnArray is JSONObject) {
                val controlEventActionDfn = controlEventActionDfnArray.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                val actionType = (controlEventActionDfn ?: controlEventActionDfnArray).optString("EVENT_TYPE")
                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                LogBuffer.log(
                    LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                )
            } else if (controlEventActionDfnArray is JSONArray) {
                for (i in 0 until controlEventActionDfnArray.length()) {
                    val controlEventActionDfn = controlEventActionDfnArray.optJSONObject(i)
                    val actionType = controlEventActionDfn!!.optString("EVENT_TYPE")
                    LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                    LogBuffer.log(
                        LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                    )
                }
            }

            if (!currentControlData.optString("BUTTON_SHAPE").equals("") && !currentControlData.optString("BUTTON_SHAPE").equals("DEFAULT")) {
                // Passes the checkbox's parent container to the styling call rather than the box
                // itself.
                val ll = (eventValue as CheckBox).parent as ViewGroup
                Utils.styleOptionButtons(
                    ll, currentControlData.optString("BUTTON_SHAPE"),
                    currentControlData.optString("FILL_COLOR_SEELCT"),
                    currentControlData.optString("FILL_COLOR_DESEELCT"),
                    activity
                )
            }

            if (layoutParams != null) {
                layoutParams.isErrorEnabled = false
                layoutParams.error = ""
            }
            if (callback == null)
                binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError)
            else callback.invoke { _ -> binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError) }
        }
    }

    /**
     * Has no eventValue and no styling step, so a switch change only clears the error, logs and
     * runs actions.
     */
    class SwitchChangeListener(
        val binder: ControlEventBinder,
        val layoutParams: TextInputLayout?,
        val currentControlData: JSONObject,
        val activity: Activity,
        val callback: (((String?) -> Unit) -> Unit)?,
        val childArray: JSONObject?,
        val formPresenter: FormViewPresenter,
        val onSuccess: ((String?) -> Unit)?,
        val onError: ((String?) -> Unit)?
    ) : CompoundButton.OnCheckedChangeListener {

        /**
         * Clears the error before logging, unlike the other two listeners.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (layoutParams != null) {
                layoutParams.isErrorEnabled = false
                layoutParams.error = ""
            }
            val controlEventActionDfnArray = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            if (controlEventActionDfnArray is JSONObject) {
                val controlEventActionDfn = controlEventActionDfnArray.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                val actionType = (controlEventActionDfn ?: controlEventActionDfnArray).optString("EVENT_TYPE")
                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                LogBuffer.log(
                    LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                )
            } else if (controlEventActionDfnArray is JSONArray) {
                for (i in 0 until controlEventActionDfnArray.length()) {
                    val controlEventActionDfn = controlEventActionDfnArray.optJSONObject(i)
                    val actionType = controlEventActionDfn!!.optString("EVENT_TYPE")
                    LogBuffer.log(LogBuffer.LogTag.ACTION, activity, actionType.toString())
                    LogBuffer.log(
                        LogBuffer.LogTag.HEADER, activity, (currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                    )
                }
            }

            if (callback == null)
                binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError)
            else callback.invoke { _ -> binder.attachActions(activity, childArray, currentControlData, formPresenter, onSuccess, onError) }
        }
    }

    companion object {
        @Volatile private var instance: ActionBinder? = null
        /**
         * The declared type is nullable, but this function always returns a binder.
         */
        fun getInstance(): ActionBinder? =
            instance ?: synchronized(this) {
                instance ?: ControlEventBinder().also { instance = it }
            }
    }
}
