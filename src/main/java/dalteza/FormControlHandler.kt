/*
 * Connects form controls to their configured actions. For a text field, a watcher checks each edit
 * against the control's regex and minimum length, logs its event definitions and runs the action
 * through attachForm, either at once or through the supplied callback. An image view is handed to
 * the ONCLICK binder instead. Each field keeps its own attachedFlag across edits, which records
 * that the action has fired so an error can be reported when the text drops below the minimum.
 * Callers get the single shared instance from getInstance.
 */
package dalteza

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
import java.util.regex.Pattern
import dalteza.LogBuffer.LogTag
import org.json.JSONArray
import org.json.JSONObject

class FormControlHandler : PerformAction(), ActionBinder {

    override fun addAction(
        view: View,
        activity: Activity,
        actionData: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        callback: (((String?) -> Unit) -> Unit)?,
        errorLayout: TextInputLayout?,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?,
        sourceTag: String?
    ) {

        if (view is EditText) {


            // An empty VALIDATION_REGEX means no pattern check. A regex that fails to compile is
            // logged and leaves pattern null, and that field then never attaches and never shows
            // the regex error.
            val regex = currentControlData.optString("VALIDATION_REGEX")
            var pattern: Pattern? = null
            try {
                pattern = (Pattern.compile(regex))
            } catch (e: Exception) {
                Logger.logException(e)
            }
            // optInt gives 0 when MIN_VALUE_LENGTH is absent, so emptying the field counts as
            // reaching the minimum if the regex is empty or matches empty text.
            val min = currentControlData.optInt("MIN_VALUE_LENGTH")
            // The field starts attached when its prefilled text is exactly MAX_VALUE_LENGTH long,
            // so later shortening it below the minimum takes the attached path.
            var attachedFlag: Boolean = view.text.length == currentControlData.optInt("MAX_VALUE_LENGTH")
            view.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    errorLayout?.isErrorEnabled = false
                    errorLayout?.error = ""
                    // Example with min 6 and regex \d+: typing the sixth digit of 123456 attaches
                    // and fires the action. A seventh character does nothing, because only an
                    // exact length of min attaches. Deleting back to 12345 fires the action again,
                    // then calls onError. Typing 12345a instead shows the MESSAGE_ID_REGEX error.
                    val match = pattern?.matcher(s)
                    // Attach when the value reaches the minimum length and passes the regex,
                    // or when an attached value becomes shorter than the minimum
                    if (((!TextUtils.isEmpty(regex) && match != null && match.matches()) || TextUtils.isEmpty(
                            regex
                        )) && min == s.length || attachedFlag && s.length < min
                    ) {
                        attachedFlag = true
                        // CNTRL_EVENT_ACTIONS_DFN may be one object that wraps a row, or an array
                        // of rows. Only logging happens here. The header is written once per array
                        // row, but only once for an object, even when that object has no row.
                        if (currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") is JSONObject) {
                            val actionsData = currentControlData.optJSONObject("CNTRL_EVENT_ACTIONS_DFN")
                            val actionItem = actionsData.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                            if (actionItem != null) LogBuffer.log(LogTag.ACTION,activity,actionItem.optString("EVENT_TYPE"))
                            LogBuffer.log(LogTag.HEADER,activity,currentControlData.optString("CAPTION") +" " + "("+currentControlData.optString("CONTROL_ID")+")")

                        } else if (currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") is JSONArray) {


                            val actionsData = currentControlData.optJSONArray("CNTRL_EVENT_ACTIONS_DFN")

                            for (i in 0 until actionsData.length()){
                                val actionItem =actionsData.optJSONObject(i)
                                LogBuffer.log(LogTag.ACTION,activity,actionItem.optString("EVENT_TYPE"))
                                LogBuffer.log(LogTag.HEADER,activity,currentControlData.optString("CAPTION") +" " + "("+currentControlData.optString("CONTROL_ID")+")")

                            }

                        }
                        // With a callback present, attachForm runs only when the callback invokes
                        // the lambda, and the String it passes is ignored.
                        if (callback == null) {
                            attachForm(
                                activity,
                                actionData,
                                currentControlData,
                                mFormViewPresenter,
                                onSuccess,
                                onError,
                                sourceTag
                            )
                        }
                        else
                        callback {
                            attachForm(
                                activity,
                                actionData,
                                currentControlData,
                                mFormViewPresenter,
                                onSuccess,
                                onError,
                                sourceTag
                            )
                        }
                    } else {
                        if (min == s.length && match != null && !match.matches())
                        {
                            errorLayout?.isErrorEnabled = true
                            errorLayout?.error = CopManager.getMessage(
                                currentControlData.optString("MESSAGE_ID_REGEX"),
                                activity
                            )

                        }

                    }
                    // This runs after the action above, so dropping below the minimum reports
                    // onError with null and clears the flag; the next exact-length match then
                    // attaches again.
                    if (attachedFlag && s.length < min) {
                        onError?.invoke(null)
                        attachedFlag = false
                    }


                }

            })
        } else if (view is ImageView){


            // onSuccess, onError and sourceTag are not forwarded. Views that are neither EditText
            // nor ImageView get no action.
            val actionBinder: ActionBinder? = ControlEvents.handlersByEvent["ONCLICK"]
            actionBinder?.addAction(view,activity,actionData,currentControlData,mFormViewPresenter,currentFormData,callback,errorLayout)

        }


    }

    /**
     * Does nothing when actionData is null. The nullable handlers are wrapped, so performAction
     * receives non-null lambdas that do nothing when no handler was supplied.
     */
    private fun attachForm(
        activity: Activity,
        actionData: JSONObject?,
        dataDfn: JSONObject,
        presenter: FormViewPresenter,
        onSuccess: ((String?) -> Unit)?,
        onError: ((String?) -> Unit)?,
        sourceTag: String?
    ) {
        if ( actionData != null) {
            performAction(
                activity, actionData, dataDfn, presenter,
                { onSuccess?.invoke(it) },
                { onError?.invoke(it) },
                sourceTag
            )
        }

    }

    companion object {

        @Volatile
        private var instance: ActionBinder? = null

        /**
         * Double-checked locking: the volatile field makes a published instance visible to other
         * threads, and the second check inside the lock stops two threads from each creating one.
         */
        fun getInstance(): ActionBinder? =
            instance ?: synchronized(this) {
                instance ?: FormControlHandler().also { instance = it }
            }
    }
}
