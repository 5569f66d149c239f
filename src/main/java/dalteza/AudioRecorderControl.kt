/*
 * Renders an audio-recorder form control by inflating its layout into the form, registering itself
 * in the presenter's widget map under CONTROL_ID, and filling the caption, which falls back to
 * DEFAULT_VALUE when blank. Most overrides just forward to FormFieldUtils and pass this control
 * along. renderFormControl has to run before getCurrentData, because it is the call that stores
 * currentControlData. It also writes IMAGE_* copies of two keys into the caller's JSONObject.
 * Finally it hands the mic image and a change callback to a ControlEventDispatcher for the
 * "ONCLICK" event.
 */
package dalteza

import dalteza.AppUtils2.isBlankValue
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class AudioRecorderControl : FormFieldRenderer {

    /**
     * Set only through setCurrentControlData. Because it is lateinit, calling getCurrentData
     * before renderFormControl throws UninitializedPropertyAccessException.
     */
    private lateinit var currentControlData: JSONObject


    fun applyAudioRecorder(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        imgLoader: View?,
        isFromPendingAction: Boolean,
        activity: HostActivity
    ) {
        // Forwards to FormFieldUtils with this control. From renderFormControl, view is the image
        // layout and imgLoader is the mic image.
        FormFieldUtils.applyVisibility(
            this,
            mFormViewPresenter,
            currentControlData,
            view,
            imgLoader,
            isFromPendingAction,
            activity
        )
    }

    override fun hasKey(
        jsonObject: JSONObject,
        key: String,
        ignoreCaseOfRequiredField: Boolean
    ): Boolean {
        return FormFieldUtils.hasKey(this, jsonObject, key, ignoreCaseOfRequiredField)
    }

    override fun buildLabel(label: String): Spanned {
        return FormFieldUtils.toHtmlSpanned(this, label)
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isSummeryView: Boolean,
        buttonType: String,
    ) {
        FormFieldUtils.onFormButtons(
            this, mFormsLayoutll, currentFormButtonData,
            mFormViewPresenter, mCurrentData, activity, isSummeryView, buttonType
        )
    }

    fun isTooltipEnabled(): Boolean {
        return FormFieldUtils.hasTooltip(this)
    }

    /**
     * This is an extension override, so inside it `this` is the JSONObject and the control has to
     * be passed as this@AudioRecorderControl.
     */
    override fun JSONObject.getString(
        key: String,
        isFromPendingAction: Boolean
    ): String {
        return FormFieldUtils.optKeyString(this@AudioRecorderControl, this, key, isFromPendingAction)
    }

    override fun appendToArray(arr: JSONArray, o: Any?) {
        FormFieldUtils.appendToArray(this, arr, o)
    }

    fun buildControlLabel(jsonObject: JSONObject, activity: HostActivity): Spanned {
        return FormFieldUtils.buildCaption(
            this,
            jsonObject,
            activity
        )
    }

    fun setCurrentControlData(currentControlData: JSONObject) {
        this.currentControlData = currentControlData
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        controlIndex: Int,
        isFromPendingAction: Boolean
    ) {
        this.setCurrentControlData(currentControlData)
        // CONTROL_ID must be numeric because it is later parsed with toInt. A missing key yields
        // "", which makes toInt throw NumberFormatException.
        val mControlID = currentControlData.optString("CONTROL_ID")

        // The view is inflated without a parent and then appended as the last child of the form
        // layout.
        val viewParent = (activity.getLayoutInflater()
            .inflate(R.layout.item_audio_recorder_view, null, false))
        mFormsLayoutll.addView(viewParent)
        // Throws ClassCastException for any other FormViewPresenter implementation.
        val presenternew = mFormViewPresenter as FormViewPresenterImpl
        // Registers this renderer so the presenter can look it up by control ID. The cast fails
        // for any other presenter implementation.
        presenternew.widgetMap[mControlID] = this

        val audioRecorderDataOn_tooltip = viewParent.findViewById<LinearLayout>(
            dataon.decimal.R.id.audio_recorder_data_on_tool_tip_info
        )
        val signatureTextView =
            viewParent.findViewById<TextView>(dataon.decimal.R.id.tv_signature)
        val imageViewLayout =
            viewParent.findViewById<RelativeLayout>(dataon.decimal.R.id.rl_imageViewLayout)
        val label: Spanned = buildControlLabel(currentControlData, activity)
        var labelStr: Spanned = label
        // When the built caption is blank, DEFAULT_VALUE is shown instead. If that key is also
        // missing, the label is empty.
        if (isBlankValue(label)) {
            labelStr = SpannableString(currentControlData.optString("DEFAULT_VALUE"))
        }
        val micImage =
            viewParent.findViewById<ImageView>(dataon.decimal.R.id.img_record_audio)

        signatureTextView.setText(labelStr)
        // For example, CONTROL_ID "15" gives the layout view id 15 and the tag "15".
        imageViewLayout.setId(mControlID.toInt())
        imageViewLayout.setTag(mControlID)

        applyAudioRecorder(
            mFormViewPresenter,
            currentControlData,
            imageViewLayout,
            micImage,
            isFromPendingAction,
            activity
        )

        // Mutates the caller's JSONObject in place. A missing source key is copied as "", because
        // optString returns that.
        currentControlData.put(
            "IMAGE_ASSOCIATED_ATTRIBUTE_ID",
            currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        )
        currentControlData.put(
            "IMAGE_DESTINATION",
            currentControlData.optString("FILE_DESTINATION")
        )

        // Order matters: refresh the form, pass on the update callback, then report the changed
        // data: a video (VR) to the video recorder, else to the audio recorder.
        val onControlChange: (((String?) -> Unit)?) -> Unit = { updateCallback ->
            mFormViewPresenter.refresh()
            mFormViewPresenter.updateHighOrderFunctionCallback(updateCallback)
            if (currentControlData.optString("CONTROL_TYPE") == "VR") mFormViewPresenter.hideControl(currentControlData)
            else mFormViewPresenter.onControlChanged(currentControlData)
        }

        // The !! throws if the layout has no img_record_audio view. The two trailing lambdas are
        // no-ops.
        ControlEventDispatcher(
            activity,
            micImage!!,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            onControlChange,
            { },
            { }
        ).dispatchEvent("ONCLICK")

        // The tooltip icon is only shown when hasTooltip is true, but its click listener is
        // attached either way.
        if (isTooltipEnabled()) {
            audioRecorderDataOn_tooltip.setVisibility(View.VISIBLE)
        }
        audioRecorderDataOn_tooltip.setOnClickListener {
            mFormViewPresenter.attachToView(viewParent, currentControlData)
        }
    }


}
