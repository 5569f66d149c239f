/*
 * Binds a form control's action. It first runs the default ActionBinder binding and logs the
 * control's event types with its caption and ID. Then, if the control requires validation, it
 * refreshes the presenter and proceeds only when the form is valid. The action runs through
 * performAction, either directly or inside preValidateExec, which decides whether and when to call
 * it. A lazily created shared instance is available through getInstance.
 */
package dalteza

import android.app.Activity
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject

class ValidatedControlHandler : PerformAction(), ActionBinder {

    override fun addAction(
        view: View,
        activity: Activity,
        lastAction: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        preValidateExec: (((String?) -> Unit) -> Unit)?,
        layoutView: TextInputLayout?,
        onChanged: ((String?) -> Unit)?,
        outOfRangeAlert: ((String?) -> Unit)?,
        value: String?
    ) {
        // The ActionBinder qualifier selects that interface's addAction; this binding always runs,
        // whether or not validation later passes.
        super<ActionBinder>.addAction(
            view,
            activity,
            lastAction,
            currentControlData,
            mFormViewPresenter,
            currentFormData,
            preValidateExec,
            layoutView,
            onChanged,
            outOfRangeAlert,
            value
        )

        handleControlEventActions(
            currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN"),
            activity,
            currentControlData
        )

        // Only the exact string "Y" triggers validation; any other value, including a missing one,
        // skips it and lets the action run.
        val shouldValidate = if (currentControlData.optString("IS_VALIDATION_REQUIRED") == "Y") {
            mFormViewPresenter.refresh()
            mFormViewPresenter.isValid()
        } else {
            true
        }

        if (shouldValidate) {
            if (preValidateExec == null) {
                executeWithCallbacks(activity, lastAction, currentControlData, mFormViewPresenter, onChanged, outOfRangeAlert)
            } else {
                // preValidateExec receives the action as a callback; if it never invokes it, the
                // action does not run.
                preValidateExec {
                    executeWithCallbacks(activity, lastAction, currentControlData, mFormViewPresenter, onChanged, outOfRangeAlert)
                }
            }
        }
    }

    fun handleControlEventActions(
        eventActions: Any?,
        activity: Activity,
        currentControlData: JSONObject
    ) {
        // A single object is read through its CNTRL_EVENT_ACTIONS_DFN_ROW entry. In an array, each
        // element's EVENT_TYPE is logged, followed by a header of caption and ID, such as "Save
        // (BTN1)". Any other type logs nothing.
        if (eventActions is JSONObject) {
            val cntrlEventActionDfn = eventActions.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
            LogBuffer.log(LogBuffer.LogTag.ACTION, activity, cntrlEventActionDfn?.optString("EVENT_TYPE").orEmpty())
            LogBuffer.log(
                LogBuffer.LogTag.HEADER,
                activity,
                currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")"
            )
        } else if (eventActions is JSONArray) {
            for (i in 0 until eventActions.length()) {
                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, eventActions.optJSONObject(i).optString("EVENT_TYPE"))
                LogBuffer.log(
                    LogBuffer.LogTag.HEADER,
                    activity,
                    currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")"
                )
            }
        }
    }


    private fun executeWithCallbacks(
        activity: Activity,
        lastAction: JSONObject?,
        controlData: JSONObject,
        presenter: FormViewPresenter,
        onSuccess: ((String?) -> Unit)?,
        onFailure: ((String?) -> Unit)?
    ) {
        // Wraps the optional callbacks in non-null lambdas, so performAction can call them whether
        // or not the caller supplied any.
        performAction(activity, lastAction, controlData, presenter, { onSuccess?.invoke(it) }, { onFailure?.invoke(it) })
    }

    companion object {
        @Volatile
        private var instance: ActionBinder? = null

        fun getInstance(): ActionBinder? {
            // Double-checked locking on the companion; @Volatile makes the published instance
            // visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: ValidatedControlHandler().also { instance = it }
            }
        }
    }

}
