/*
 * Attaches validation-driven behavior to form controls described by JSON. For an EditText,
 * addAction compiles the control's VALIDATION_REGEX and registers a ValidationWatcher. On each
 * edit the watcher clears the field error, checks the text against the regex and the minimum
 * length, logs the control's event types to LogBuffer, and then calls bindControl, either directly
 * or through the caller's executionBlock. bindControl hands the rules to the inherited
 * performAction, routing success text to callback and failure text to customCallback. For an
 * ImageView the work goes to the ONCLICK handler from ControlEvents, and other view types are left
 * untouched.
 */
package dalteza

import dalteza.LogBuffer.LogTag
import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class FormControlBinder2 : PerformAction(), ActionBinder {
    companion object {
        @Volatile
        private var sInstance: ActionBinder? = null

        /**
         * Lazily creates one shared binder with double-checked locking: the volatile field is read
         * without a lock first, then re-read inside the lock on the companion, so concurrent first
         * calls still create only one instance.
         */
        fun getInstance(): ActionBinder? {
            return sInstance ?: synchronized(FormControlBinder2) {
                sInstance ?: FormControlBinder2().also {
                    sInstance = it
                }
            }
        }
    }

    override fun addAction(
        view: View, activity: Activity,
        rules: JSONObject?, currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        executionBlock: (((String?) -> Unit) -> Unit)?,
        layout: TextInputLayout?,
        callback: ((String?) -> Unit)?,
        customCallback: ((String?) -> Unit)?,
        tag: String?
    ) {
        if (view is EditText) {
            // An absent key yields an empty pattern, which the watcher treats as no regex
            // requirement.
            val pattern: String = currentControlData.optString("VALIDATION_REGEX")
            // Held in a Ref so the watcher shares the compiled pattern; if compilation throws, the
            // exception is logged and the element stays null.
            val mPattern = Ref.ObjectRef<Pattern?>()
            try {
                mPattern.element = Pattern.compile(pattern)
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
            // optInt gives 0 when the key is absent, so any length meets the minimum.
            val substringLength = currentControlData.optInt("MIN_VALUE_LENGTH")
            val isMaxLengthSatisfied = Ref.BooleanRef()
            // Seeds the flag from the text already in the field: when its length equals
            // MAX_VALUE_LENGTH the field starts as satisfied, so the first edit that drops below
            // the minimum fires customCallback with null.
            isMaxLengthSatisfied.element =
                view.text.length == currentControlData.optInt("MAX_VALUE_LENGTH")
            view.addTextChangedListener(
                ValidationWatcher(
                    layout,
                    mPattern,
                    isMaxLengthSatisfied,
                    substringLength,
                    pattern,
                    currentControlData,
                    activity,
                    executionBlock,
                    rules,
                    mFormViewPresenter,
                    callback,
                    customCallback,
                    tag
                )
            )
        } else if (view is ImageView) {
            // Only the first eight arguments are forwarded, so callback, customCallback and tag
            // play no part for images.
            ControlEvents.handlersByEvent["ONCLICK"]?.addAction(
                view,
                activity,
                rules,
                currentControlData,
                mFormViewPresenter,
                currentFormData,
                executionBlock,
                layout
            )
        }
    }

    /**
     * Does nothing when rules is null; otherwise runs the actions without showing a loader.
     */
    fun bindControl(
        context: Activity,
        rules: JSONObject?,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        callback: ((String?) -> Unit)?,
        customCallback: ((String?) -> Unit)?,
        tag: String?
    ) {
        rules?.let {
            performAction(
                context,
                rules,
                currentControlData,
                formPresenter,
                onSuccess = { text -> callback?.invoke(text) },
                onFailure = { text -> customCallback?.invoke(text) },
                tag,
                showLoader = false
            )
        }
    }

    // Checks the input against the control's regex and minimum length, logs the control's events
    // and runs its actions once the input is valid.
    inner class ValidationWatcher(
        private val layout: TextInputLayout?,
        private val mPattern: Ref.ObjectRef<Pattern?>,
        private val isMaxLengthSatisfied: Ref.BooleanRef,
        private val substringLength: Int,
        private val pattern: String,
        private val currentControlData: JSONObject,
        private val context: Activity,
        private val executionBlock: (((String?) -> Unit) -> Unit)?,
        private val rules: JSONObject?,
        private val formPresenter: FormViewPresenter,
        private val callback: ((String?) -> Unit)?,
        private val customCallback: ((String?) -> Unit)?,
        private val tag: String?
    ) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Clearing first means an error shown for an earlier edit disappears unless this edit
            // sets it again below.
            layout?.isErrorEnabled = false
            layout?.error = ""
            var matcher: Matcher? = null
            if (mPattern.element != null) {
                matcher = mPattern.element?.matcher(charSequence)
            }
            // Since && binds tighter than ||, this reads as: the pattern is non-empty, compiled
            // and matches the whole text, or the pattern is empty.
            if (!TextUtils.isEmpty(pattern) && matcher != null && matcher.matches() || TextUtils.isEmpty(
                    pattern
                )
            ) {
                // Actions run on every valid edit that meets the minimum length. With minimum 4,
                // "abcd" sets the flag, and deleting to "abc" clears it below without running them.
                if (charSequence.length >= substringLength) {
                    isMaxLengthSatisfied.element = true
                    val eventActions = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
                    if(eventActions is JSONObject){
                        // A single object may wrap its definition in a ROW object; EVENT_TYPE is
                        // read from that row when present, otherwise from the object itself.
                        val eventRow=eventActions.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                        LogBuffer.log(LogTag.ACTION,context,(eventRow ?: eventActions).optString("EVENT_TYPE"))
                        LogBuffer.log(LogTag.HEADER,context,currentControlData.optString("CAPTION")+" ("+ currentControlData.optString("CONTROL_ID")+")")
                    }else if(eventActions is JSONArray){
                        // For an array, an ACTION line and a HEADER line are logged for every
                        // element.
                        for(i in 0 until eventActions.length()){
                            val rowObject=eventActions.optJSONObject(i)
                            LogBuffer.log(LogTag.ACTION,context,rowObject.optString("EVENT_TYPE"))
                            LogBuffer.log(LogTag.HEADER,context,currentControlData.optString("CAPTION")+" ("+ currentControlData.optString("CONTROL_ID")+")")
                        }
                    }
                    if (executionBlock == null) {
                        bindControl(
                            context,
                            rules,
                            currentControlData,
                            formPresenter,
                            callback,
                            customCallback,
                            tag
                        )
                    } else {
                        // The block receives the bindControl call as a function, so it decides
                        // whether and when the actions run.
                        executionBlock?.invoke { bindControl(context, rules, currentControlData, formPresenter, callback, customCallback, tag) }
                    }
                }
            } else {
                // Invalid input shows the regex message only at exactly MIN_VALUE_LENGTH
                // characters: with minimum 4, a non-matching four-character text shows it, while
                // typing a fifth character clears it at the top and does not set it again.
                if (!TextUtils.isEmpty(pattern)) {
                    if (mPattern.element != null) {
                        val matcher1 = mPattern.element?.matcher(charSequence)
                        if (matcher1 != null && !matcher1.matches() && charSequence.length == currentControlData.optInt(
                                "MIN_VALUE_LENGTH"
                            )
                        ) {
                            layout?.isErrorEnabled = true
                            layout?.error = CopManager.getMessage(
                                currentControlData.optString("MESSAGE_ID_REGEX"),
                                context
                            )
                        }
                    }
                }
            }
            // Runs after either branch, whatever the regex result; resetting the flag makes
            // customCallback fire once per drop below the minimum, not on every further deletion.
            if (isMaxLengthSatisfied.element && charSequence.length < substringLength) {
                customCallback?.invoke(null)
                isMaxLengthSatisfied.element = false
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }
}
