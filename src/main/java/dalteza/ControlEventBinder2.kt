/*
 * Wires a form control's click to optional validation and then a form submission through the
 * inherited performAction. Each tap disables the control, logs the configured event types with the
 * control's caption and id, validates only when the control asks for it, and then submits directly
 * or through the caller's list-update function. A timer enables the control again 2000 ms later.
 * The constructor is private, so getInstance hands out one shared instance.
 */
package dalteza

import android.app.Activity
import android.os.Handler
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONObject

class ControlEventBinder2 private constructor(): PerformAction(), ActionBinder {
    override fun addAction(view: View, activity: Activity, formData: JSONObject?, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, currentFormData: JSONObject, updateLvByAttribute: (((String?) -> Unit) -> Unit)?, currentFieldLayout: TextInputLayout?, callbackOnSuccess: ((String?) -> Unit)?, callbackOnFailure: ((String?) -> Unit)?, pathToForm: String?) {

        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                // Disabled until the timer below runs, so quick repeat taps don't start a second
                // submission.
                view.isEnabled = false

                val cntrlEventActionDfn = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
                // The action definition may be a single object, optionally wrapping its row under
                // CNTRL_EVENT_ACTIONS_DFN_ROW, or an array. Each event type is logged, followed by
                // a header in the form CAPTION (CONTROL_ID).
                if (cntrlEventActionDfn is JSONObject) {
                    val cntrlEventActionDfnRow = cntrlEventActionDfn.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                    LogBuffer.log(LogBuffer.LogTag.ACTION, activity, (cntrlEventActionDfnRow ?: cntrlEventActionDfn).optString("EVENT_TYPE"))
                    LogBuffer.log(LogBuffer.LogTag.HEADER, activity, currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                } else if (cntrlEventActionDfn is JSONArray) {
                    for (i in 0 until cntrlEventActionDfn.length()) {
                        LogBuffer.log(LogBuffer.LogTag.ACTION, activity, cntrlEventActionDfn.optJSONObject(i).optString("EVENT_TYPE"))
                        LogBuffer.log(LogBuffer.LogTag.HEADER, activity, currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                    }
                }

                // Only "Y" triggers validation, which refreshes the presenter before asking
                // isValid. Any other value, including a missing one, submits without checks.
                var shouldSubmit = when(currentControlData.optString("IS_VALIDATION_REQUIRED")) {
                    "Y" -> {
                        mFormViewPresenter.refresh()
                        mFormViewPresenter.isValid()
                    }

                    else -> {
                        true
                    }
                }

                when(shouldSubmit) {
                    true -> {
                        if(updateLvByAttribute == null) {
                            submitForm(activity, formData, currentControlData, mFormViewPresenter, callbackOnSuccess, callbackOnFailure)
                        } else {
                            // Submission is handed over as the callback, so it runs only when the
                            // update function calls it.
                            updateLvByAttribute!!({
                                submitForm(activity, formData, currentControlData, mFormViewPresenter, callbackOnSuccess, callbackOnFailure)
                            })
                        }
                    }

                    else -> {
                    }
                }

                try {
                    // The 2000 ms timer starts once the submit call returns, not when its
                    // callbacks fire.
                    Handler().postDelayed({
                        view.isEnabled = true
                    }, 2000);
                } catch (caughtException: Exception) {
                    Logger.logException(caughtException)
                }
            }
        })
    }

    fun submitForm(activityContext: Activity, currentFormData: JSONObject?, currentControlData: JSONObject, formViewPresenter: FormViewPresenter, callbackOnSuccess: ((String?) -> Unit)?, callbackOnFailure: ((String?) -> Unit)?) {
        // Both callbacks are optional; a null one means that outcome is ignored.
        performAction(activityContext, currentFormData, currentControlData, formViewPresenter, { response: String? ->
            callbackOnSuccess?.invoke(response)
        }, { error: String? ->
            callbackOnFailure?.invoke(error)
        })
    }

    companion object {
        @Volatile private var INSTANCE: ActionBinder? = null

        fun getInstance(): ActionBinder? {
            // Double-checked locking: the @Volatile read skips the lock once the instance is set,
            // and the second check inside synchronized stops two threads from creating separate
            // instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: ControlEventBinder2().also { INSTANCE = it }
            }
        }
    }
}
