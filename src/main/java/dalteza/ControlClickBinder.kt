/*
 * Wires a click handler onto a form control that logs the control's configured event types, runs
 * optional form validation and an optional custom validation step, then hands the control's event
 * actions to the inherited performAction. The view is disabled for the length of one click. It is
 * re-enabled by the success or error callback, or directly when form validation fails. A single
 * shared binder is created lazily through the companion.
 */
package dalteza

import android.app.Activity
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject

class ControlClickBinder : PerformAction(), ActionBinder {

    companion object {
        /**
         * Volatile so a binder assigned under the lock on one thread is seen by other threads that
         * read it outside the lock.
         */
        @Volatile private var instance: ActionBinder? = null

        /**
         * Double-checked locking: the unlocked read covers the usual case, and the second read
         * inside synchronized stops two threads that both saw null from each creating a binder.
         */
        fun getOrCreate(): ActionBinder? =
            instance ?: synchronized(this) { instance ?: ControlClickBinder().also { instance = it } }
    }

    override fun addAction(
        view: View,
        activity: Activity,
        eventActions: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        runCustomValidation: ((proceed: (String?) -> Unit) -> Unit)?,
        validationLayout: TextInputLayout?,
        onActionOk: ((String?) -> Unit)?,
        onActionError: ((String?) -> Unit)?,
        actionName: String?
    ) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling first blocks repeat taps from starting a second action while this one
                // is still running.
                view.setEnabled(false)
                // Both wrappers post the re-enable to the view's message queue before forwarding
                // the message, so whichever callback ends the action also frees the control.
                val okAndEnable: (String?) -> Unit = { msg -> view.post { view.setEnabled(true) }; onActionOk?.invoke(msg) }
                val errorAndEnable: (String?) -> Unit = { err -> view.post { view.setEnabled(true) }; onActionError?.invoke(err) }

                var canProceed = true

                val cntrlEventActionDfn = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
                // The definition may be a single object, optionally wrapping its row under
                // CNTRL_EVENT_ACTIONS_DFN_ROW, or an array of rows; each row's EVENT_TYPE is
                // logged followed by a caption header, and any other value logs nothing.
                if (cntrlEventActionDfn is JSONObject) {
                    val cntrlEventActionDfnRow = cntrlEventActionDfn.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                    LogBuffer.log(LogBuffer.LogTag.ACTION, activity, (cntrlEventActionDfnRow ?: cntrlEventActionDfn).optString("EVENT_TYPE"))
                    LogBuffer.log(LogBuffer.LogTag.HEADER, activity,
                        currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                } else if (cntrlEventActionDfn is JSONArray) {
                    for (i in 0 until cntrlEventActionDfn.length()) {
                        val item = cntrlEventActionDfn.optJSONObject(i)
                        LogBuffer.log(LogBuffer.LogTag.ACTION, activity, item.optString("EVENT_TYPE"))
                        LogBuffer.log(LogBuffer.LogTag.HEADER, activity,
                            currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                    }
                }

                // Only the exact value "Y" triggers form validation; refresh runs before isValid
                // so the check sees the presenter's current state.
                if (currentControlData.optString("IS_VALIDATION_REQUIRED") == "Y") {
                    mFormViewPresenter.refresh()
                    canProceed = mFormViewPresenter.isValid()
                }

                if (canProceed) {
                    if (runCustomValidation != null) {
                        // The action starts only when the custom validator calls the proceed
                        // callback it is given, and its String argument is ignored; until proceed
                        // runs and the action reports back, the view stays disabled.
                        runCustomValidation {
                            attachValidation(
                                activity,
                                eventActions,
                                currentControlData,
                                mFormViewPresenter,
                            okAndEnable,
                            errorAndEnable
                            )
                        }
                    } else {
                        attachValidation(activity, eventActions, currentControlData,
                            mFormViewPresenter, okAndEnable, errorAndEnable)
                    }
                } else {
                    // No callback will run on this path, so the control is re-enabled here.
                    view.setEnabled(true)
                }
            }
        })
    }

    fun attachValidation(
        activity: Activity, eventActions: JSONObject?, controlMeta: JSONObject,
        capturer: FormViewPresenter,onActionOk: ((String?) -> Unit)?, onActionError: ((String?) -> Unit)?) {
        // Success and failure are forwarded to the given callbacks, and nothing is invoked for a
        // null callback.
        performAction(
            activity = activity, eventActions, controlMeta,
            mFormViewPresenter = capturer,
            onSuccess = { msg -> onActionOk?.invoke(msg) },
            onFailure = { err -> onActionError?.invoke(err) }
        )
    }
}
