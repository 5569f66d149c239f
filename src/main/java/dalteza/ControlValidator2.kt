/*
 * Attaches validation-driven behaviour to form controls described by a JSON definition. For an
 * AutoCompleteTextView it installs a TextWatcher that checks each edit against the control's regex
 * and length limits and, when the user deletes from text that matched an adapter entry, logs the
 * control's event actions and runs performAction through showDialog, optionally gated by
 * onRequest. An ImageView is handed to the binder registered for "ONCLICK". The companion's
 * enabled flag is shared by every control bound here, so one control firing blocks all of them
 * until some control's text matches its adapter again.
 */
package dalteza

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class ControlValidator2 : PerformAction(), ActionBinder {

    /**
     * Only AutoCompleteTextView and ImageView are handled; any other view type gets no behaviour.
     * currentFormData, onSuccess and onFailure are not forwarded on the ImageView path.
     */
    override fun addAction(
        view: View,
        activity: Activity,
        currentTabData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        onRequest: ((onResult: (result: String?) -> Unit) -> Unit)?,
        textLayout: TextInputLayout?,
        onSuccess: ((result: String?) -> Unit)?,
        onFailure: ((error: String?) -> Unit)?,
        templateId: String?
    ) {

        when (view) {

            is AutoCompleteTextView -> {

                // optString yields an empty string when the key is absent, which the watcher
                // treats as "no regex configured".
                val regexText = currentControlData.optString("VALIDATION_REGEX")

                var lastText = ""
                var matched = false

                var regexPattern: Pattern? = null

                // A malformed regex is logged and leaves regexPattern null, so the regex-match arm
                // of the trigger condition can never pass.
                try {
                    regexPattern = Pattern.compile(regexText)
                } catch (e: Exception) {
                    Logger.logException(e)
                }

                // Missing limits read as 0, so with no MAX_VALUE_LENGTH an initially empty field
                // starts with maxTextLengthReached true.
                val minLng = currentControlData.optInt("MIN_VALUE_LENGTH")
                var maxTextLengthReached = view.text.length ==
                        currentControlData.optInt("MAX_VALUE_LENGTH")

                view.addTextChangedListener(object : TextWatcher {
                    // Records the text before the edit and whether it exactly matched an adapter
                    // entry; the adapter must be an AutoCompleteAdapter or the cast throws.
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        s?.let {
                            lastText = it.toString()
                            matched = (view.adapter as AutoCompleteAdapter).matchesText(lastText)
                        }
                    }

                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                        // Any error from the previous keystroke is cleared first, so only the
                        // checks below can leave one showing.
                        textLayout?.isErrorEnabled = false
                        textLayout?.error = ""

                        // Fires only on a deletion (the old text is longer than the new), when the
                        // old text matched the adapter and enabled is set, and when either the
                        // regex matches or there is no regex, or the max length was reached and
                        // the length is still at least minLng. Example: with no regex, the old
                        // text "ABCD" matched and enabled is true; deleting to "ABC" gives 4 > 3,
                        // so the action runs.
                        if (((!TextUtils.isEmpty(regexText) && regexPattern != null
                                    && (regexPattern.matcher(charSequence).matches())) || (TextUtils.isEmpty(regexText)
                                    || ((maxTextLengthReached) && charSequence.length >= minLng))) &&
                            (lastText.length > charSequence.length && matched && enabled)
                        ) {
                            // Marks the field so that a later shrink below minLng reports a
                            // failure at the check further down.
                            maxTextLengthReached = true
                            // The event definition may be a single object holding one row or an
                            // array of rows; both shapes are logged.
                            val controlEventActions = currentControlData
                                .opt("CNTRL_EVENT_ACTIONS_DFN")
                            if (controlEventActions is JSONObject) {
                                val eventRow = controlEventActions.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                                eventRow?.let {
                                    it.optString("EVENT_TYPE")?.let { eventType ->
                                        LogBuffer.log(LogBuffer.LogTag.ACTION, activity, eventType)
                                    }
                                }
                                LogBuffer.log(
                                        LogBuffer.LogTag.HEADER,
                                        activity,
                                        "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
                                )

                            } else if (controlEventActions is JSONArray) {
                                for (i in 0 until controlEventActions.length()) {
                                    val eventRow = controlEventActions.optJSONObject(i)
                                    val migrated = eventRow.optString("EVENT_TYPE")
                                    LogBuffer.log(
                                            LogBuffer.LogTag.ACTION,
                                            activity,
                                            migrated
                                    )
                                    LogBuffer.log(
                                            LogBuffer.LogTag.HEADER,
                                            activity,
                                            "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
                                    )
                                }
                            }

                            // Without an onRequest hook the action runs at once; otherwise it runs
                            // only if and when the hook invokes the callback it receives, and the
                            // string it passes is ignored.
                            if (onRequest == null) {
                                this@ControlValidator2
                                        .showDialog(
                                                activity,
                                                currentTabData,
                                                currentControlData,
                                                mFormViewPresenter,
                                                onSuccess,
                                                onFailure,
                                                templateId
                                        )
                            } else {
                                onRequest {
                                    this@ControlValidator2
                                            .showDialog(
                                                    activity,
                                                    currentTabData,
                                                    currentControlData,
                                                    mFormViewPresenter,
                                                    onSuccess,
                                                    onFailure,
                                                    templateId
                                            )
                                }
                            }

                            // Stops further deletions from firing again until some text matches an
                            // adapter entry and re-enables the flag.
                            enabled = false

                        } else if (charSequence.length == minLng) {

                            regexPattern?.let {
                                val accept = it.matcher(charSequence)
                                if (!accept.matches()) {
                                    textLayout?.isErrorEnabled = true
                                    textLayout?.error = CopManager.getMessage(
                                            currentControlData
                                                    .optString("MESSAGE_ID_REGEX"),
                                            activity
                                    )
                                }
                            }
                        }

                        // Runs after either branch. Once the length drops below minLng after being
                        // marked, onFailure is called once with null and the mark is cleared so it
                        // is not repeated.
                        if (maxTextLengthReached && charSequence.length < minLng) {
                            onFailure?.invoke(null)
                            maxTextLengthReached = false
                        }

                        // Re-arms the trigger whenever the current text matches an adapter entry,
                        // which is also what sets up the next deletion check.
                        if ((view.adapter as AutoCompleteAdapter).matchesText(charSequence.toString())) {
                            enabled = true
                        }

                    }

                    override fun afterTextChanged(editable: Editable?) {
                    }
                })
            }

            is ImageView -> {
                (ControlEvents.handlersByEvent["ONCLICK"] as ActionBinder?)
                        ?.addAction(
                                view,
                                activity,
                                currentTabData,
                                currentControlData,
                                mFormViewPresenter,
                                currentFormData,
                                onRequest,
                                textLayout
                        )
            }
        }
    }

    /**
     * Runs performAction with wrapped callbacks, so ActionCompletion.notifyCompleted is called
     * after the caller's callback on both success and failure, even when that callback is null.
     */
    private fun showDialog(
        activity: Activity,
        currentTabData: JSONObject?,
        item: JSONObject,
        currentPresenter: FormViewPresenter,
        onSuccess: ((result: String?) -> Unit)?,
        onFailure: ((error: String?) -> Unit)?,
        templateId: String?
    ) {
        this.performAction(activity,
                currentTabData,
                item,
                currentPresenter,
                onSuccess = { result ->
                    onSuccess?.invoke(result)
                    ActionCompletion.notifyCompleted()
                },
                onFailure = { result ->
                    onFailure?.invoke(result)
                    ActionCompletion.notifyCompleted()
                },
                templateId
        )
    }

    companion object {
        /**
         * Volatile so the double-checked creation in getInstance publishes the instance to other
         * threads.
         */
        @Volatile private var instance: ActionBinder? = null

        /**
         * Companion-level, so it is shared by every control this class binds, not kept per view.
         */
        private var enabled: Boolean = true

        fun getInstance(): ActionBinder? {
            return instance ?: synchronized(this) {
                instance ?: ControlValidator2().also { instance = it }
            }
        }
    }
}
