/*
 * Renders one image-type form field and acts as the FormFieldRenderer for it. renderFormControl
 * stores the control's JSON and inflates the item layout. It registers the control in the
 * presenter's widgetMap under CONTROL_ID, fills the label and image, applies visibility and
 * enabled rules, and sets up ONCLICK dispatchers for the image and the count text. Most other
 * overrides pass this instance to the matching FormFieldUtils helper. getCurrentData relies on
 * currentControlData being set first by renderFormControl or setCurrentControlData; until then the
 * lateinit field throws UninitializedPropertyAccessException.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.R.id as IdResources
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ImageViewFormControl : FormFieldRenderer {
    /**
     * Holds the JSON of the control last rendered by this instance; one instance therefore
     * reflects one control at a time.
     */
    private lateinit var currentControlData: JSONObject

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isAddCancel: Boolean,
        buttonType: String
    ) {
        FormFieldUtils.onFormButtons(
            this,
            mFormsLayoutll,
            currentFormButtonData,
            mFormViewPresenter,
            mCurrentData,
            activity,
            isAddCancel,
            buttonType
        )
    }

    override fun hasKey(json: JSONObject, key: String, default: Boolean): Boolean {
        return FormFieldUtils.hasKey(this, json, key, default)
    }

    override fun buildLabel(label: String): Spanned =
        FormFieldUtils.toHtmlSpanned(this, label)

    override fun getCurrentData(): JSONObject = currentControlData

    fun shouldShowTooltip(): Boolean = FormFieldUtils.hasTooltip(this)

    override fun optKeyString(json: JSONObject, key: String, default: Boolean): String {
        return FormFieldUtils.optKeyString(this, json, key, default)
    }

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, o: Any?) {
        FormFieldUtils.appendToArray(this, arr, o)
    }

    fun buildTooltipText(jsonObject: JSONObject, activity: HostActivity): Spanned {
        return FormFieldUtils.buildCaption(this, jsonObject, activity)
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
        visibility: Int,
        editable: Boolean
    ) {

        // Stored before any other step, so getCurrentData returns this control's JSON for the rest
        // of rendering.
        setCurrentControlData(currentControlData)
        val controlId = currentControlData.optString("CONTROL_ID")
        val view = activity.layoutInflater.inflate(R.layout.item_roadzen_imageview, null, false)

        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controlId, this)
        val tvSignature = view.findViewById<TextView>(IdResources.tv_signature)
        val layout = view.findViewById<RelativeLayout>(IdResources.rl_imageViewLayout)
        val layout1 = view.findViewById<LinearLayout>(IdResources.rz_image_view_tool_tip_info)
        var spanned = buildTooltipText(currentControlData, activity)
        // When the built caption is blank, the label shows the control's DEFAULT_VALUE text
        // instead.
        if (AppUtils2.isBlankValue(spanned)) {
            spanned = SpannableString(currentControlData.optString("DEFAULT_VALUE"))
        }
        val associatedAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val cameraImage = view.findViewById<ImageView>(IdResources.img_open_video)
        val countText = view.findViewById<TextView>(IdResources.tv_count)
        // A non-empty ASSOCIATED_ATTRIBUTE_ID is loaded by Picasso as the image source, with the
        // camera icon shown while it loads; an empty one shows the icon directly.
        if (!TextUtils.isEmpty(associatedAttributeId)) {
            Picasso.get().load(associatedAttributeId).placeholder(R.drawable.ic_camera)
                .into(cameraImage)
        } else {
            cameraImage.setImageResource(R.drawable.ic_camera)
        }
        tvSignature.text = spanned
        // CONTROL_ID must parse as an integer, for example "42" gives view id 42; an empty or
        // non-numeric value throws NumberFormatException here.
        layout.id = controlId.toInt()
        layout.tag = controlId
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            layout.visibility = View.GONE
        }
        // optInt yields 0 when the group id key is missing.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"),
                false
            )
        ) {
            layout.isEnabled = false
        }
        // Both branches set visibility, so this check, not DEFAULT_VISIBILITY above, decides
        // whether the layout ends up shown.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("VISIBILITY_VALID_GRP_ID"),
                true
            )
        ) {
            layout.visibility = View.VISIBLE
        } else {
            layout.visibility = View.GONE
        }
        // Both dispatchers are given ONCLICK with the same data. They differ only in the view and
        // in the flag their first callback passes to setEditable: false for the camera image and
        // true for the count text.
        ControlEventDispatcher(
            activity,
            cameraImage,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            {
                mFormViewPresenter.refresh()
                mFormViewPresenter.updateHighOrderFunctionCallback(it)
                mFormViewPresenter.setEditable(currentControlData, false)
            },
            {},
            {}
        ).dispatchEvent("ONCLICK")
        ControlEventDispatcher(
            activity,
            countText,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            {
                mFormViewPresenter.refresh()
                mFormViewPresenter.updateHighOrderFunctionCallback(it)
                mFormViewPresenter.setEditable(currentControlData, true)
            },
            {},
            {}
        ).dispatchEvent("ONCLICK")
        // The tooltip row is made visible only when a tooltip exists, but its click listener below
        // is attached in every case.
        if (shouldShowTooltip()) {
            layout1.visibility = View.VISIBLE
        }
        layout1.setOnClickListener { mFormViewPresenter.attachToView(view, currentControlData) }

    }
}
