/*
 * Renders a mobile-number input with an inline OTP row and a verification status icon, all driven
 * by a JSON control definition. renderFormControl inflates the layout, registers the field with
 * the presenter and prefills the number. It then attaches MobileNumberWatcher to the number box
 * and OtpTextWatcher to the PIN box, and those watchers run verification through the presenter and
 * update the shared icon and OTP row. attachActivity later re-checks the validation group and
 * updates the icon held in verifyStatusView. The remaining overrides pass through to
 * FormFieldUtils with this instance.
 */
package dalteza

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.PinEntryEditText
import dataon.decimal.view.widget.PrefixEditText
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MobileNumberField : FormFieldRenderer {
    /**
     * Assigned at the start of renderFormControl; attachActivity and getCurrentData read it, so it
     * has to be set before they run.
     */
    lateinit var currentControlData: JSONObject
    /**
     * Keeps the status icon from the last render so attachActivity can update it; it stays null
     * until renderFormControl runs.
     */
    private var verifyStatusView: ImageView? = null

    override fun renderFormControl(
        formsLayout: LinearLayout,
        currentControlData: JSONObject,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        arrayRepetition: Int,
        attach: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val formControl = hostActivity.layoutInflater.inflate(R.layout.item_mobile_number_layout, null, false)
        formsLayout.addView(formControl)
        (presenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val mobileEditText = formControl.findViewById<PrefixEditText>(IdResources.et_mobile_number)
        val multiLayout = formControl.findViewById<LinearLayout>(IdResources.ll_mob_otp_layout)
        val textInputLayout = formControl.findViewById<TextInputLayout>(IdResources.til_editText)
        val optLayout = formControl.findViewById<LinearLayout>(IdResources.ll_otp_layout)
        val otpEditText = formControl.findViewById<PinEntryEditText>(IdResources.password_field)
        val imgVerifyStatus = formControl.findViewById<ImageView>(IdResources.img_verify_status)
        verifyStatusView = imgVerifyStatus
        val progress = formControl.findViewById<ProgressBar>(IdResources.progress_mobile)
        // Tints the indeterminate spinner with a fixed color.
        progress.indeterminateDrawable.setColorFilter(Color.parseColor("#FFA900"), PorterDuff.Mode.SRC_ATOP)
        multiLayout.tag = controlId
        textInputLayout.tag = controlId
        // CONTROL_ID must be a decimal integer string. toInt throws NumberFormatException
        // otherwise, including for a missing id, which optString returns as empty.
        multiLayout.id = controlId.toInt()
        // optInt gives 0 when MIN_VALUE_LENGTH is absent; MobileNumberWatcher compares the text
        // length with this value to decide when to start verification.
        val minLen = currentControlData.optInt("MIN_VALUE_LENGTH")
        val caption = buildSpannedLabel(currentControlData, hostActivity)
        textInputLayout.hint = caption
        mobileEditText.inputType = InputType.TYPE_CLASS_NUMBER
        val associatedAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var valueAtt = presenter.getLabel(associatedAttrId)
        // The presenter's current label for the associated attribute wins, and DEFAULT_VALUE is
        // used only when that label is blank.
        if (AppUtils2.isBlankValue(valueAtt)) valueAtt = currentControlData.optString("DEFAULT_VALUE")
        // This setText runs before either watcher is attached, so prefilling here does not start
        // verification.
        if (!AppUtils2.isBlankValue(valueAtt)) mobileEditText.setText(valueAtt)

        if (currentControlData.optString("DISABLE_COPY").equals("Y",true))
            mobileEditText.disableCopyPaste()

        bindMobileField(presenter, currentControlData, multiLayout, textInputLayout, attach, hostActivity)

        // When the presenter already reports the validation group as valid, the filled circle
        // shows without any verification round.
        if (presenter.isGroupValid(currentControlData.optInt("CONTROL_VALID_GRP_ID"), false)) {
            imgVerifyStatus.visibility = View.VISIBLE
            imgVerifyStatus.setImageResource(R.drawable.filled_circle)
        }
        // Both watchers share imgVerifyStatus and optLayout, so whichever fires last decides their
        // state.
        otpEditText.addTextChangedListener(OtpTextWatcher(otpEditText, hostActivity, currentControlData, presenter, imgVerifyStatus, optLayout))

        mobileEditText.addTextChangedListener(
            MobileNumberWatcher(
                mobileEditText, currentControlData, minLen, hostActivity, progress,
                presenter, optLayout, imgVerifyStatus, otpEditText, textInputLayout
            )
        )
        val maxLen = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filters = ArrayList<InputFilter>()
        filters.add(AppUtils2.alphanumericFilter)
        // A zero limit, which is also what optInt returns when the key is absent, adds no
        // LengthFilter, so only the alphanumeric filter applies.
        if (maxLen != 0) filters.add(InputFilter.LengthFilter(maxLen))
        mobileEditText.filters = filters.toTypedArray()
        // Setting the same text again now that the watchers are attached fires
        // MobileNumberWatcher, which starts verification if the prefilled number meets its length
        // and pattern. This happens only for a non-blank value whose validation group id is
        // present and whose business rule does not currently pass.
        if (!AppUtils2.isBlankValue(valueAtt) && !AppUtils2.isBlankValue(currentControlData.optString("CONTROL_VALID_GRP_ID")) && !ActionFilter.evaluateBusinessRule(
                hostActivity,
                HashMap<String, ArrayList<String>>(),
                currentControlData.optInt("CONTROL_VALID_GRP_ID")
            )
        ) mobileEditText.setText(valueAtt)
    }

    /** Shows the filled status icon when the control's validation group now passes, hides it otherwise. */
    fun attachActivity(activity: Activity) {
        val valid = ActionFilter.evaluateBusinessRule(activity, HashMap<String, ArrayList<String>>(), currentControlData.optInt("CONTROL_VALID_GRP_ID"))
        // The ?. calls do nothing before renderFormControl has stored the icon.
        verifyStatusView?.visibility = if (valid) View.VISIBLE else View.GONE
        if (valid) verifyStatusView?.setImageResource(R.drawable.filled_circle)
    }

    /**
     * Passes the row container, the text input and the attach flag to
     * FormFieldUtils.applyVisibility along with this instance.
     */
    fun bindMobileField(
        presenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        textInput: View?,
        attach: Boolean,
        hostActivity: HostActivity
    ) = FormFieldUtils.applyVisibility(this, presenter, currentControlData, view, textInput, attach, hostActivity)


    override fun hasKey(obj: JSONObject, key: String, fallback: Boolean) =
        FormFieldUtils.hasKey(this , obj, key, fallback)

    override fun buildLabel(caption: String): Spanned = FormFieldUtils.toHtmlSpanned(this, caption)

    override fun getCurrentData(): JSONObject = currentControlData

    override fun optKeyString(obj: JSONObject, key: String, fallback: Boolean): String = FormFieldUtils.optKeyString(this, obj, key, fallback)

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, item: Any?) = FormFieldUtils.appendToArray(this, arr, item)

    /**
     * The caption built by FormFieldUtils.buildCaption becomes the TextInputLayout hint.
     */
    fun buildSpannedLabel(controlJson: JSONObject, hostActivity: HostActivity): Spanned =
        FormFieldUtils.buildCaption(this, controlJson, hostActivity)

    override fun renderFormButtons(
        formsLayout: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        presenter: FormViewPresenter,
        innerArrayData: JSONObject,
        hostActivity: HostActivity,
        attach: Boolean,
        position: String
    ) = FormFieldUtils.onFormButtons(this, formsLayout, currentFormButtonData, presenter, innerArrayData, hostActivity, attach, position)
}
