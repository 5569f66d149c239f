/*
 * Binds a form action to a BubbleSeekBar. On each accepted progress report it logs the control's
 * event types, validates the form when the control asks for it, and then runs the inherited
 * performAction, either at once or through a pre-validation hook. The listener is built inside
 * each addAction call and captures that call's JSON and callbacks, so one shared instance from
 * getInstance can serve many controls.
 */
package dalteza

import android.app.Activity
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.view.widget.SeekBar.BubbleSeekBar
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

class SeekBarFormControl : ActionBinder, PerformAction() {

    override fun addAction(
        view: View,
        activity: Activity,
        initJson: JSONObject?,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        currentFormData: JSONObject,
        commonPreValidation: (((String?) -> Unit) -> Unit)?,
        errorLabel: TextInputLayout?,
        onChangeCallback: ((String?) -> Unit)?,
        onValueCallback: ((String?) -> Unit)?,
        eventFired: String?
    ) {
        // Views of any other type are ignored, and no listener is attached.
        if (view is BubbleSeekBar) {
            view.setOnProgressChangedListener(object : BubbleSeekBar.f {
                override fun b(
                    bubbleSeekBar: BubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                    // Only integral steps pass this check. For progressFloat 2.4, progress 2
                    // matches the truncated value and progress 3 matches the rounded-up value, so
                    // either one proceeds.
                    if(progress == progressFloat.toInt() || progress == ceil(progressFloat.toDouble()).toInt()){
                        if (currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") is JSONObject) {
                            // The definition may wrap its data in a CNTRL_EVENT_ACTIONS_DFN_ROW
                            // object, and when that key is absent the object itself is read. The
                            // event type is logged under ACTION, then the caption and id under
                            // HEADER.
                            LogBuffer.log(LogBuffer.LogTag.ACTION, activity, (currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") as JSONObject).let { it.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW") ?: it }.optString("EVENT_TYPE"))
                            LogBuffer.log(LogBuffer.LogTag.HEADER, activity,currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")
                        } else if (currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") is JSONArray) {
                            val controlEventActions = currentControlData.opt("CNTRL_EVENT_ACTIONS_DFN") as JSONArray
                            var i = 0
                            val size: Int = controlEventActions.length()

                            while (i < size) {
                                // Each array entry logs its own EVENT_TYPE, and the same caption
                                // header is repeated after each one.
                                LogBuffer.log(LogBuffer.LogTag.ACTION, activity, controlEventActions.optJSONObject(i).optString("EVENT_TYPE"))
                                LogBuffer.log(LogBuffer.LogTag.HEADER, activity,currentControlData.optString("CAPTION") + " (" + currentControlData.optString("CONTROL_ID") + ")")

                                i += 1
                            }
                        }
                        // This runs on every accepted step, even when validation then fails.
                        onProgressStep(progress)
                        var isValidated: Boolean = true
                        // Only the exact value "Y" triggers validation. Any other value, or a
                        // missing key, leaves isValidated true.
                        if (currentControlData.optString("IS_VALIDATION_REQUIRED") == "Y") {
                            mFormViewPresenter.refresh()
                            isValidated = mFormViewPresenter.isValid()

                        }
                        if (isValidated) {
                            // With no hook the action runs immediately. Otherwise the action is
                            // passed in as the hook's continuation, so it runs only if and when
                            // the hook calls it, and the string the hook passes is ignored.
                            if (commonPreValidation == null) {
                                bindSeekBarListeners(
                                    activity,
                                    initJson,
                                    currentControlData,
                                    mFormViewPresenter,
                                    onChangeCallback,
                                    onValueCallback
                                )
                            } else
                                commonPreValidation {
                                    bindSeekBarListeners(
                                        activity,
                                        initJson,
                                        currentControlData,
                                        mFormViewPresenter,
                                        onChangeCallback,
                                        onValueCallback
                                    )
                                }
                        }
                    }
                }

                override fun a(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
                }

                override fun c(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
                }

            })
        }
    }


    fun bindSeekBarListeners(
        activity: Activity,
        initJson: JSONObject?,
        currentData: JSONObject,
        formPresenter: FormViewPresenter,
        onChangeCallback: ((String?) -> Unit)?,
        onValueCallback: ((String?) -> Unit)?
    ){
        // Nullable callbacks are wrapped in non-null lambdas, so performAction can always call
        // them; a null callback becomes a no-op.
        performAction(activity, initJson, currentData, formPresenter, { onChangeCallback?.invoke(it) }, { onValueCallback?.invoke(it) })

    }
    companion object {

        @Volatile private var instance: ActionBinder? = null

        fun getInstance(): ActionBinder? {
            // This is double-checked creation. The unlocked read skips the lock once an instance
            // exists, and the check inside the lock stops two racing threads from each creating
            // one.
            return instance ?: synchronized(this) {
                if (instance == null) {
                    instance = SeekBarFormControl()
                }
                return instance
            }
        }

        fun onProgressStep(progress: Int) {

        }
    }
}
