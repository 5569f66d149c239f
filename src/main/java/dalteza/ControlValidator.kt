/*
 * Checks an EditText's text whenever its focus changes and, when the text passes the control's
 * optional regex and has exactly the configured length, logs the control's event types and runs
 * its action. getOrCreate hands out one shared instance. addAction reads the rules from the
 * control JSON once and installs the listener, which calls setupControl (through preEventAction if
 * given), which forwards to the inherited performAction.
 */
package dalteza

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern
import dalteza.LogBuffer.LogTag
import org.json.JSONArray
import org.json.JSONObject

class ControlValidator : PerformAction(),
    ActionBinder {
    companion object {
        @Volatile
        private var INSTANCE: ActionBinder? = null

        fun getOrCreate(): ActionBinder? {

            // Double-checked locking: the second null check inside synchronized stops two threads
            // from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = ControlValidator()
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

    override fun addAction(
        view: View,
        activity: Activity,
        formData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        preEventAction: ((ServerCallback) -> Unit)?,
        mTextInputLayout: TextInputLayout? ,
        callback: ServerCallback?,
        callback2: ServerCallback?,
        recordID: String?
    ) {
        // Views other than EditText get no listener and no action.
        if(view is EditText) {
            val validationRegEx = currentControlData.optString("VALIDATION_REGEX")
            val p = Pattern.compile(validationRegEx)
            val minValueLength = currentControlData.optInt("MIN_VALUE_LENGTH")
            // hasFocus is not checked, so this runs on both gaining and losing focus.
            view.setOnFocusChangeListener{ _, hasFocus ->
                val str = view.text.toString()
                // A missing VALIDATION_REGEX reads as empty and lets any text through.
                if ((!TextUtils.isEmpty(validationRegEx) && p.matcher(str).matches()) || TextUtils.isEmpty(validationRegEx)) {
                    // Exact match, not a minimum: with MIN_VALUE_LENGTH 6, "123456" passes while
                    // "12345" and "1234567" do not; a missing key reads as 0, so only empty text
                    // passes.
                    if (minValueLength == str.length) {
                        val eventData = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN")
                        // Any other value, including a missing key, logs nothing but still runs
                        // the action below.
                        when (eventData) {
                            is JSONObject -> {
                                val jsonObject = eventData.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                                val eventType = jsonObject.optString("EVENT_TYPE")
                                LogBuffer.log(LogTag.ACTION, activity, eventType)
                                LogBuffer.log(LogTag.HEADER, activity, currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                            }
                            is JSONArray -> {
                                for(i in 0 until eventData.length()){
                                    val eventType = eventData.optJSONObject(i).optString("EVENT_TYPE")
                                    LogBuffer.log(LogTag.ACTION, activity, eventType)
                                    LogBuffer.log(LogTag.HEADER, activity, currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                                }
                            }
                        }
                        if(preEventAction == null)
                            setupControl(activity, formData, currentControlData, mFormViewPresenter, callback, callback2)
                        else
                            preEventAction {
                                setupControl(activity, formData, currentControlData, mFormViewPresenter, callback, callback2)
                            }
                    }
                }
            }
        }
    }

    private fun setupControl(
        mActivity: Activity,
        currentFormData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        callback: ServerCallback?,
        callback2: ServerCallback?
    ) {
        // Both callbacks are wrapped so they are invoked with null, and addAction's formData
        // arrives here as currentFormData.
        performAction(
            mActivity,
            currentFormData,
            currentControlData,
            mFormViewPresenter,
            { callback?.invoke(null) },
            { callback2?.invoke(null) })
    }
}
