package dalteza

import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.PinEntryEditText
import org.json.JSONObject

/**
 * Renders the OTP entry control.
 * Inflates the one-time password layout and wires its completion event.
 */
class OtpControl: FormFieldRenderer {
    /**
     * Set only by renderFormControl, so getCurrentData throws if called before the control is
     * rendered.
     */
    private lateinit var currentControlData: JSONObject
    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    /**
     * Constructs and renders an OTP PIN entry control within the current form layout.
     *
     * @param mFormsLayoutll Hosting layout receiving the OTP view.
     * @param currentControlData JSON metadata describing the current control.
     * @param mFormViewPresenter Presenter that keeps track of the rendered controls.
     * @param mCurrentData Data of the current form.
     * @param activity Host activity used to inflate the layout.
     * @param index Index of the control (unused for OTP rendering).
     * @param isLastControl Unused for OTP rendering.
     */
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        index: Int,
        isLastControl: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.view_otp, null, false)
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val controledittext = view.findViewById<PinEntryEditText>(IdResources.et_otp)
        val txtlt = view.findViewById<TextInputLayout>(IdResources.textinputLayout)
        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")

        //set Tag
        txtlt.tag = controlId
        //set ID
        txtlt.id = controlId.toInt()
        // A missing MAX_VALUE_LENGTH arrives here as 0.
        controledittext.setMaxLength(maxLength)
        ControlEventDispatcher(activity, controledittext, currentControlData, mFormViewPresenter,mCurrentData, null, { }, { },txtlt).dispatchEvent("ONCOMPLETION")

    }
}
