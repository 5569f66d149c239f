/*
 * Wires input validation to form controls and, once an entry is accepted, runs the control's
 * actions through performAction. addAction installs a TextWatcher on autocomplete and plain text
 * fields that checks the text against VALIDATION_REGEX and MIN_VALUE_LENGTH on every change, shows
 * a regex error in the TextInputLayout, logs the configured event types and schedules
 * bindControlWithCallbacks through the optional callbackRunner. Image views go to the ONCLICK
 * handler instead, and a shared instance comes from getInstance.
 */
package dalteza

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

class ValidationBinder : PerformAction(), ActionBinder {

    /**
     * Forwards to performAction, mapping its success to onResult and its failure to onCleared; a
     * null callback means that outcome is ignored.
     */
    fun bindControlWithCallbacks(
        activity: Activity,
        controlData: JSONObject?,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        onResult: ((String?) -> Unit)?,
        onCleared: ((String?) -> Unit)?,
        actionName: String?
    ) {
        performAction(
            activity,
            controlData,
            currentControlData,
            formPresenter,
            onSuccess = { v -> onResult?.invoke(v) },
            onFailure = { v -> onCleared?.invoke(v) },
            from = actionName
        )
    }

    companion object {
        /**
         * Volatile plus the second null check inside synchronized means concurrent first calls
         * create at most one ValidationBinder.
         */
        @Volatile
        private var instance: ActionBinder? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ValidationBinder().also { instance = it }
            }
    }

    /**
     * Attaches regex and length validation to text fields and fires the control's event
     * actions once the input is accepted; image views are handed to the ONCLICK handler.
     */
    override fun addAction(
        view: View,
        activity: Activity,
        controlData: JSONObject?,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        callbackRunner: (((String?) -> Unit) -> Unit)?,
        layout: TextInputLayout?,
        onResult: ((String?) -> Unit)?,
        onCleared: ((String?) -> Unit)?,
        actionName: String?
    ) {

        // With no callbackRunner the block runs at once with null; otherwise the runner decides
        // when, and with what value, it runs.
        fun runAfterDelay(block: (String?) -> Unit) {
            callbackRunner?.invoke(block) ?: block(null)
        }

        // AutoCompleteTextView is a subclass of EditText, so its branch must stay before the
        // EditText branch or it would never be reached.
        when (view) {
            is AutoCompleteTextView -> {
                // A missing key yields an empty string, and an empty regex is treated below as
                // always passing.
                val regex = currentControlData.optString("VALIDATION_REGEX")
                var lastLength = 0
                var hadMatches = false
                var pattern: Pattern? = null
                // An invalid expression is only logged; pattern stays null, so the regex match and
                // the error message are skipped.
                try {
                    pattern = Pattern.compile(regex)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
                val minLength = currentControlData.optInt("MIN_VALUE_LENGTH")
                // Starts true when the field is already filled to MAX_VALUE_LENGTH, so shortening
                // it below the minimum can report a clear.
                var reachedMaxLength = view.text.length == currentControlData.optInt("MAX_VALUE_LENGTH")

                view.addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        if (s == null) return
                        // Length and adapter match are taken before the edit so onTextChanged can
                        // tell a deletion from text the adapter knew.
                        lastLength = s.length
                        // The adapter must be an AutoCompleteAdapter; any other adapter throws here.
                        hadMatches = (view.adapter as AutoCompleteAdapter).matchesText(s.toString())
                    }

                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                        // Any earlier error is cleared on every change and only set again below
                        // when the text fails the regex.
                        layout?.isErrorEnabled = false
                        layout?.error = ""

                        val matcher = pattern?.matcher(charSequence)
                        val currentLength = charSequence.length
                        val regexGenMatch = !TextUtils.isEmpty(regex) && pattern != null && matcher != null && matcher.matches()

                        // && binds tighter than ||, so this reads: (regex matches, or no regex, or
                        // reachedMaxLength with at least minLength chars) and the text just got
                        // shorter and the previous text matched the adapter. For example, deleting
                        // one char from a known value of length 6 with minLength 4 and no regex
                        // fires; typing a char never does.
                        if ((regexGenMatch || TextUtils.isEmpty(regex) || reachedMaxLength && currentLength >= minLength) &&
                            lastLength > currentLength &&
                            hadMatches
                        ) {
                            reachedMaxLength = true
                            // Log the control's event actions:
                            when (val evsAction = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")) {
                                is JSONObject -> {
                                    // A single-object definition wraps one row under
                                    // CNTRL_EVENT_ACTIONS_DFN_ROW, and the caption header is
                                    // logged once.
                                    val evsRow = evsAction.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                                    evsRow?.optString("EVENT_TYPE")?.let { type -> LogBuffer.log(LogBuffer.LogTag.ACTION, activity, type) }
                                    LogBuffer.log(LogBuffer.LogTag.HEADER, activity,
                                        "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})")
                                }
                                is JSONArray -> {
                                    // In the array form each entry is a row itself, and the
                                    // caption header is logged after each event type.
                                    for (e in 0 until evsAction.length()) {
                                        val event = evsAction.optJSONObject(e)
                                        val evType = event.optString("EVENT_TYPE")
                                        LogBuffer.log(LogBuffer.LogTag.ACTION, activity, evType)
                                        LogBuffer.log(LogBuffer.LogTag.HEADER, activity,
                                            "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})")
                                    }
                                }
                            }
                            // performAction is started through runAfterDelay, so its timing
                            // depends on callbackRunner.
                            runAfterDelay {
                                bindControlWithCallbacks(activity, controlData, currentControlData, formPresenter, onResult, onCleared, actionName)
                            }
                            // Detaching makes this listener fire the actions at most once; the
                            // rest of this onTextChanged call still runs.
                            view.removeTextChangedListener(this)
                        } else if (charSequence.length == minLength) {
                            val m = pattern?.matcher(charSequence)
                            if (m != null && !m.matches()) {
                                layout?.isErrorEnabled = true
                                layout?.error = CopManager.getMessage(currentControlData.optString("MESSAGE_ID_REGEX"), activity)
                            }
                        }

                        // Text that drops under minLength after the flag was set reports a clear,
                        // and the reset stops it being reported again on each further deletion.
                        if (reachedMaxLength && charSequence.length < minLength) {
                            onCleared?.invoke(null)
                            reachedMaxLength = false
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
            }

            is ImageView -> {
                // Only the listed arguments are passed, so onResult, onCleared and actionName are
                // not handed to the ONCLICK handler; without a registered handler nothing happens.
                val uh = ControlEvents.handlersByEvent["ONCLICK"]
                uh?.addAction(
                    view, activity, controlData, currentControlData, formPresenter, currentFormData,
                    callbackRunner, layout
                )
            }

            is EditText -> {
                val regex = currentControlData.optString("VALIDATION_REGEX")
                var pattern: Pattern? = null
                try {
                    pattern = Pattern.compile(regex)
                } catch (e: Exception) {
                    Logger.logException(e)
                }

                val minLength = currentControlData.optInt("MIN_VALUE_LENGTH")
                // Same start rule as the autocomplete branch, but this listener is never removed,
                // so it keeps firing on every qualifying change.
                var reachedMaxLength = (view.text.length == currentControlData.optInt("MAX_VALUE_LENGTH"))

                view.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                        layout?.isErrorEnabled = false
                        layout?.error = ""

                        val matcher = pattern?.matcher(charSequence)
                        val currentLength = charSequence.length
                        val genRegexMatch = !TextUtils.isEmpty(regex) && pattern != null && matcher != null && matcher.matches()

                        // Fires when the text reaches exactly minLength and passes the regex, when
                        // it falls below minLength after the flag was set, or when it is empty.
                        // Example with minLength 4 and regex \d{4}: typing 1234 fires; deleting to
                        // 123 fires again and onCleared runs below; deleting to 12 does nothing.
                        if ((genRegexMatch || TextUtils.isEmpty(regex)) && currentLength == minLength ||
                            reachedMaxLength && currentLength < minLength ||
                            currentLength == 0
                        ) {
                            reachedMaxLength = true

                            when (val evsAction = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")) {
                                is JSONObject -> {
                                    val evsRow = evsAction.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                                    evsRow?.optString("EVENT_TYPE")?.let { type -> LogBuffer.log(LogBuffer.LogTag.ACTION, activity, type) }
                                    LogBuffer.log(
                                        LogBuffer.LogTag.HEADER, activity,
                                        "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
                                    )
                                }
                                is JSONArray -> {
                                    for (e in 0 until evsAction.length()) {
                                        val eTemp = evsAction.optJSONObject(e)
                                        val evType = eTemp.optString("EVENT_TYPE")
                                        LogBuffer.log(LogBuffer.LogTag.ACTION, activity, evType)
                                        LogBuffer.log(
                                            LogBuffer.LogTag.HEADER, activity,
                                            "${currentControlData.optString("CAPTION")} (${currentControlData.optString("CONTROL_ID")})"
                                        )
                                    }
                                }
                            }

                            runAfterDelay {
                                bindControlWithCallbacks(activity, controlData, currentControlData, formPresenter, onResult, onCleared, actionName)
                            }
                        } else if (charSequence.length == minLength) {
                            val m = pattern?.matcher(charSequence)
                            if (m != null && !m.matches()) {
                                layout?.isErrorEnabled = true
                                layout?.error = CopManager.getMessage(currentControlData.optString("MESSAGE_ID_REGEX"), activity)
                            }
                        }

                        // Because the branch above sets the flag, a drop below minLength fires the
                        // actions and then onCleared in the same call, and the reset stops the
                        // next deletion from firing again unless the text is emptied.
                        if (reachedMaxLength && charSequence.length < minLength) {
                            onCleared?.invoke(null)
                            reachedMaxLength = false
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
            }
        }
    }
}
