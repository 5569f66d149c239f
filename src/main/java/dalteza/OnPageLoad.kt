/*
 * Attaches page-load behaviour to a NestedScrollWebView by registering either a page-start or a
 * page-finish listener on its web client, chosen by the event's EVENT_TYPE. When the client fires,
 * the listener logs the control's configured event actions, optionally checks the form through the
 * presenter, optionally waits for a supplied validator, and then posts a delayed runnable on the
 * main looper. The delay is 100 ms for page start and 3200 ms for page finish. That runnable
 * launches performAction in a coroutine on Dispatchers.Default and forwards its results to the
 * optional success and failure callbacks. One shared instance is handed out through getInstance.
 */
package dalteza

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.view.widget.NestedScrollWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class OnPageLoad : PerformAction(), ActionBinder {

    override fun addAction(
        view: View,
        activity: Activity,
        eventData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        validator: (((String?) -> Unit) -> Unit)?,
        layout: TextInputLayout?,
        onSuccess: ((String?) -> Unit)?,
        onFailure: ((String?) -> Unit)?,
        action: String?
    ) {
        // Any other kind of view makes this call a no-op, so nothing is registered.
        if (view is NestedScrollWebView) {
            // If the client is null, the safe calls below silently register no listener.
            val customWebViewClient = view.getCustomWebViewClient()
            // Read as a raw value because handleEventActions accepts either a single JSONObject or
            // a JSONArray of them.
            val controlActionsDefinition =
                currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
            // A null eventData gives null and skips registration. A missing EVENT_TYPE gives an
            // empty string, which matches neither branch below.
            val onPage = eventData?.optString("EVENT_TYPE")
            if (onPage != null) {
                when (onPage) {
                    "ON_PAGE_LOAD" -> {
                        // Everything inside this listener runs later, each time the client reports
                        // a page start, not at bind time.
                        customWebViewClient?.setStartListener(
                            object : LoadTrackingWebClient.PageStartListener {
                                override fun onPageStart(url: String?) {
                                    handleEventActions(
                                        controlActionsDefinition,
                                        activity,
                                        currentControlData
                                    )
                                    // Validation gate: only the exact value "Y" turns it on, and
                                    // refresh runs before isValid is read. Any other value,
                                    // including a missing key, leaves execute true.
                                    var execute = true
                                    if (currentControlData.optString("IS_VALIDATION_REQUIRED") == "Y") {
                                        mFormViewPresenter.refresh()
                                        execute = mFormViewPresenter.isValid()
                                    }

                                    if (execute) {
                                        // Without a validator the action is scheduled straight
                                        // away. With one, it is scheduled only if and when the
                                        // validator invokes the callback it is given.
                                        if (validator == null) {
                                            startAction(
                                                activity,
                                                eventData,
                                                currentControlData,
                                                mFormViewPresenter,
                                                onSuccess,
                                                onFailure,
                                                100
                                            )
                                        } else {
                                            // The String? argument passed to this callback is
                                            // ignored. Each invocation schedules another delayed
                                            // run.
                                            validator {
                                                startAction(
                                                    activity,
                                                    eventData,
                                                    currentControlData,
                                                    mFormViewPresenter,
                                                    onSuccess,
                                                    onFailure,
                                                    100
                                                )

                                            }
                                        }
                                    }

                                }
                            }
                        )
                    }

                    "ON_PAGE_LOAD_FINISHED" -> {
                        // Same flow as the page-start branch, but the action is scheduled 3200 ms
                        // after the page finishes loading.
                        customWebViewClient?.setFinishListener(
                            object : LoadTrackingWebClient.PageFinishListener {
                                override fun onPageFinish(url: String?) {
                                    handleEventActions(
                                        controlActionsDefinition,
                                        activity,
                                        currentControlData
                                    )
                                    var execute = true
                                    if (currentControlData.optString("IS_VALIDATION_REQUIRED") == "Y") {
                                        mFormViewPresenter.refresh()
                                        execute = mFormViewPresenter.isValid()
                                    }
                                    if (execute) {
                                        if (validator == null) {
                                            startAction(
                                                activity,
                                                eventData,
                                                currentControlData,
                                                mFormViewPresenter,
                                                onSuccess,
                                                onFailure,
                                                3200
                                            )
                                        } else {
                                            validator {
                                                startAction(
                                                    activity,
                                                    eventData,
                                                    currentControlData,
                                                    mFormViewPresenter,
                                                    onSuccess,
                                                    onFailure,
                                                    3200
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Only writes to LogBuffer and never runs the actions. For each action definition it logs its
     * EVENT_TYPE under ACTION and a header built as "CAPTION (CONTROL_ID)". For example, caption
     * "Name" and id "C1" give "Name (C1)". A null or any other type logs nothing.
     */
    fun handleEventActions(
        controlActionsDefinition: Any?,
        activity: Activity,
        currentControlData: JSONObject
    ) {
        if (controlActionsDefinition is JSONObject) {
            val actionDefinition =
                controlActionsDefinition.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
            // A nested CNTRL_EVENT_ACTIONS_DFN_ROW object takes precedence. Without it, the outer
            // object's own EVENT_TYPE is logged.
            val action = (actionDefinition ?: controlActionsDefinition).optString("EVENT_TYPE")
            LogBuffer.log(LogBuffer.LogTag.ACTION, activity, action)
            LogBuffer.log(
                LogBuffer.LogTag.HEADER,
                activity,
                "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
            )
        } else if (controlActionsDefinition is JSONArray) {
            // One ACTION and HEADER pair is logged per element, so the same header repeats for
            // every element. An empty array logs nothing.
            for (index in 0 until controlActionsDefinition.length()) {
                val actionDefinition = controlActionsDefinition.optJSONObject(index)
                val action = actionDefinition.optString("EVENT_TYPE")
                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, action)
                LogBuffer.log(
                    LogBuffer.LogTag.HEADER,
                    activity,
                    "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
                )
            }
        }
    }

    companion object {
        /**
         * Double-checked locking: the first read skips the lock, and the second read inside
         * synchronized ensures concurrent first callers end up sharing a single OnPageLoad.
         */
        @Volatile
        private var instance: ActionBinder? = null

        fun getInstance(): ActionBinder? {
            return instance ?: synchronized(this) {
                instance ?: OnPageLoad().also { instance = it }
            }
        }
    }

    /**
     * Posts to the main looper whatever thread calls it. The delay is in milliseconds, as
     * Handler.postDelayed expects.
     */
    private fun startAction(
        activity: Activity,
        eventData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        onSuccess: ((String?) -> Unit)?,
        onFailure: ((String?) -> Unit)?,
        delay: Long
    ) {


        // A new Handler is created on every call. The runnable captures all arguments, so each
        // scheduled run uses the values from its own trigger.
        Handler(Looper.getMainLooper()).postDelayed(
            DelayedRunnable(
                activity,
                eventData,
                currentControlData,
                mFormViewPresenter,onSuccess,onFailure
            ),
            delay
        )
    }

    /**
     * Performs the action in a coroutine once the posted delay has passed.
     */
    private inner class DelayedRunnable(
        private val activity: Activity,
        private val eventData: JSONObject?,
        private val currentControlData: JSONObject,
        private val mFormViewPresenter: FormViewPresenter,
        private val onSuccess: ((String?) -> Unit)?,
        private val onFailure: ((String?) -> Unit)?
    ) : Runnable {
        /**
         * Runs on the main thread after the delay, then hands the work to a coroutine with
         * Dispatchers.Default as its context, so performAction runs off the main thread.
         */
        override fun run() {
            DefaultControlProvider.launch(
                Dispatchers.Default
            ) {
                performAction(
                    activity,
                    eventData,
                    currentControlData,
                    mFormViewPresenter,
                    { onSuccess?.invoke(it) },
                    { onFailure?.invoke(it) })
            }

        }
    }
}
