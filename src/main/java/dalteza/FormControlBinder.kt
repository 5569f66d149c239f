/*
 * Wires Spinner, AutoCompleteTextView and RatingBar controls so that a user change runs the
 * control's configured action from its JSON definition. addAction installs one listener chosen by
 * the view's runtime type. Each listener waits 100 ms, logs every event type and the control's
 * caption to LogBuffer, clears any error on the surrounding TextInputLayout, and then calls
 * attachForm, either directly or through customAction. attachForm passes the control data to the
 * inherited performAction. The companion object keeps a single shared instance that callers get
 * through getOrCreateInstance.
 */
package dalteza

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.RatingBar
import android.widget.Spinner
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Inherits performAction from PerformAction and exposes addAction through ActionBinder. It has no
 * instance fields, so everything a listener needs is captured in that listener's closure.
 */
class FormControlBinder : PerformAction(), ActionBinder {
    /**
     * Sets at most one listener, picked by the view's type. A view that is none of the three types
     * gets no listener. Assigning a listener replaces the one the view already had.
     */
    override fun addAction(
        view: View,
        activity: Activity,
        parentData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        customAction: (((text: String?) -> Unit) -> Unit)?,
        til: TextInputLayout?,
        onSuccess: ((text: String?) -> Unit)?,
        onFailure: ((text: String?) -> Unit)?,
        isFrQry: String?
    ) {
        if (view is Spinner)
        view.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The listener returns at once, and the real work runs 100 ms later on the looper
                // of the thread that made the Handler. currentControlData is captured by
                // reference, so any change made to it during that delay is what gets logged and
                // acted on.
                Handler().postDelayed({
                    // opt returns the raw value. A single definition row is an object with a
                    // nested CNTRL_EVENT_ACTIONS_DFN_ROW, and several rows form an array. A
                    // missing key or any other type skips logging, but the error clearing and the
                    // action below still run.
                    when (val cntrlEventActionDfn = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")) {
                        is JSONObject -> {
                            LogBuffer.log(
                                LogBuffer.LogTag.ACTION,
                                activity,
                                cntrlEventActionDfn
                                    .optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                                    .optString("EVENT_TYPE")
                            )
                            // The header is the caption followed by the id in parentheses. For
                            // example, CAPTION "City" and CONTROL_ID "C12" give "City (C12)".
                            LogBuffer.log(
                                LogBuffer.LogTag.HEADER,
                                activity,
                                currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                    "CONTROL_ID"
                                ) + ")"
                            )
                        }
                        is JSONArray -> {
                            // Each array element logs its own EVENT_TYPE and then repeats the same
                            // header. A two-row array therefore logs ACTION, HEADER, ACTION,
                            // HEADER.
                            var i = 0
                            while (i < cntrlEventActionDfn.length()) {
                                LogBuffer.log(
                                    LogBuffer.LogTag.ACTION,
                                    activity,
                                    cntrlEventActionDfn
                                        .optJSONObject(i)
                                        .optString("EVENT_TYPE")
                                )
                                LogBuffer.log(
                                    LogBuffer.LogTag.HEADER,
                                    activity,
                                    currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                        "CONTROL_ID"
                                    ) + ")"
                                )
                                i += 1
                            }
                        }
                    }
                    // Turning off error display and blanking the message removes any validation
                    // error the field was showing before the new choice was made.
                    til?.isErrorEnabled=false
                    til?.error = ""
                    // With no customAction, the action runs right away. Otherwise customAction
                    // receives a callback and decides when, or whether, the action runs.
                    if (customAction==null)
                        attachForm(
                            activity,
                            parentData,
                            currentControlData,
                            mFormViewPresenter,
                            onSuccess,
                            onFailure
                        )

                    else customAction {
                        // This runs only if customAction calls the callback it was given. The text
                        // argument passed to that callback is ignored.
                        attachForm(
                            activity,
                            parentData,
                            currentControlData,
                            mFormViewPresenter,
                            onSuccess,
                            onFailure
                        )
                    }

                }, 100)
            }

            // Clearing the selection only writes a debug log. The error is not cleared and no
            // action runs.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                Logger.logDebug("onNothingSelected","onNothingSelected")

            }
        }
        // OnItemClickListener fires when a suggestion from the dropdown is picked. Typing text
        // without picking a suggestion does not run the action.
        if (view is AutoCompleteTextView) {
            view.onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // This follows the same steps as the Spinner listener: a 100 ms delay,
                        // logging, clearing the error, then the action directly or through
                        // customAction.
                        Handler().postDelayed({
                            when (val cntrlEventActionDfn = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")) {
                                is JSONObject -> {
                                    LogBuffer.log(
                                        LogBuffer.LogTag.ACTION,
                                        activity,
                                        cntrlEventActionDfn
                                            .optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")!!
                                            .optString("EVENT_TYPE")
                                    )
                                    LogBuffer.log(
                                        LogBuffer.LogTag.HEADER,
                                        activity,
                                        currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                            "CONTROL_ID"
                                        ) + ")"
                                    )
                                }
                                is JSONArray -> {
                                    var i = 0
                                    while (i < cntrlEventActionDfn.length()) {
                                        LogBuffer.log(
                                            LogBuffer.LogTag.ACTION,
                                            activity,
                                            cntrlEventActionDfn
                                                .optJSONObject(i)
                                                .optString("EVENT_TYPE")
                                        )
                                        LogBuffer.log(
                                            LogBuffer.LogTag.HEADER,
                                            activity,
                                            currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                                "CONTROL_ID"
                                            ) + ")"
                                        )
                                        i += 1
                                    }
                                }
                            }
                            til?.isErrorEnabled=false
                            til?.error = ""
                            if (customAction==null)
                                attachForm(
                                    activity,
                                    parentData,
                                    currentControlData,
                                    mFormViewPresenter,
                                    onSuccess,
                                    onFailure
                                )

                            else customAction {
                                attachForm(
                                    activity,
                                    parentData,
                                    currentControlData,
                                    mFormViewPresenter,
                                    onSuccess,
                                    onFailure
                                )
                            }

                        }, 100)
                    }

                }
        }
        // fromUser is not checked. Any rating change, including one set from code, logs and runs
        // the action after the delay.
        if (view is RatingBar)
            view.onRatingBarChangeListener=object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(
                    ratingBar: RatingBar?,
                    rating: Float,
                    fromUser: Boolean
                ) {
                    Handler().postDelayed({
                        when (val cntrlEventActionDfn = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")) {
                            is JSONObject -> {
                                LogBuffer.log(
                                    LogBuffer.LogTag.ACTION,
                                    activity,
                                    (cntrlEventActionDfn
                                        .optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW") as JSONObject)
                                        .optString("EVENT_TYPE")
                                )
                                LogBuffer.log(
                                    LogBuffer.LogTag.HEADER,
                                    activity,
                                    currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                        "CONTROL_ID"
                                    ) + ")"
                                )
                            }
                            is JSONArray -> {
                                var i = 0
                                while (i < cntrlEventActionDfn.length()) {
                                    LogBuffer.log(
                                        LogBuffer.LogTag.ACTION,
                                        activity,
                                        cntrlEventActionDfn
                                            .optJSONObject(i)
                                            .optString("EVENT_TYPE")
                                    )
                                    LogBuffer.log(
                                        LogBuffer.LogTag.HEADER,
                                        activity,
                                        currentControlData.optString("CAPTION") + " (" + currentControlData.optString(
                                            "CONTROL_ID"
                                        ) + ")"
                                    )
                                    i += 1
                                }
                            }
                        }
                        til?.isErrorEnabled=false
                        til?.error = ""
                        if (customAction==null)
                            attachForm(
                                activity,
                                parentData,
                                currentControlData,
                                mFormViewPresenter,
                                onSuccess,
                                onFailure
                            )

                        else customAction {
                            attachForm(
                                activity,
                                parentData,
                                currentControlData,
                                mFormViewPresenter,
                                onSuccess,
                                onFailure
                            )
                        }

                    }, 100)
                }


            }
    }


    /**
     * Adapts the caller's text-taking callbacks to performAction's success and failure callbacks.
     */
    private fun attachForm(
        activity: Activity,
        parentData: JSONObject?,
        cntrlProperties: JSONObject,
        formViewPresenter: FormViewPresenter,
        onSuccess: ((text: String?) -> Unit)?,
        onFailure: ((text: String?) -> Unit)?
    ) {
        // Whatever performAction reports, onSuccess or onFailure is called with null as its text.
        // Either one may be null, and then nothing is called for that outcome.
        performAction(activity,parentData, cntrlProperties, formViewPresenter, {onSuccess?.invoke(null)}, {onFailure?.invoke(null)})
    }

    companion object {
        @Volatile
        private var instance: ActionBinder? = null
        /**
         * The first check skips the lock once the instance exists. The return type is nullable,
         * but the expression always returns an instance.
         */
        fun getOrCreateInstance(): ActionBinder? = instance
            ?: synchronized(this) {
                // Checking again inside the lock means two threads that both saw null still create
                // only one FormControlBinder.
                instance ?: FormControlBinder().also { instance = it }
            }
    }
}
