/*
 * Renders a camera-image control into a form and registers it with the presenter so it can be
 * found later by its control id. It inflates the image layout, adds it to the given LinearLayout,
 * and fills the caption, image and visibility from the control's JSON. The image is loaded with
 * Picasso from ASSOCIATED_ATTRIBUTE_ID, with the camera drawable as placeholder, or shown directly
 * when that value is empty. An ONCLICK dispatcher on the image refreshes the presenter, forwards
 * the response and makes the control non-editable. currentControlData is assigned only here, so
 * getCurrentData must not be called before renderFormControl.
 */
package dalteza

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class CameraControl : FormFieldRenderer {
    lateinit var currentControlData: JSONObject
    override fun getCurrentData() = currentControlData
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        position: Int,
        isFixedView: Boolean
    ) {
        this.currentControlData = currentControlData
        var mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent =
            activity.layoutInflater.inflate(R.layout.item_imageview, null, false)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)
        val image_view_tooltip =
            viewParent.findViewById<LinearLayout>(dataon.decimal.R.id.image_view_tool_tip_info)
        val textView =
            viewParent.findViewById(dataon.decimal.R.id.tv_signature) as TextView
        val relativeLayout =
            viewParent.findViewById(dataon.decimal.R.id.rl_imageViewLayout) as RelativeLayout
        var tooltipText: Spanned = buildCaption(currentControlData, activity)
        // A blank caption falls back to the control's DEFAULT_VALUE text.
        if (AppUtils2.isBlankValue(tooltipText)) {
            tooltipText =
                SpannableString(currentControlData.optString("DEFAULT_VALUE"))
        }
        val defaultValue = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val cameraImage: ImageView = viewParent.findViewById(dataon.decimal.R.id.img_open_video)
        applyVisibility(mFormViewPresenter, currentControlData, cameraImage, null, isFixedView, activity)
        if (!TextUtils.isEmpty(defaultValue)) {
            val load: RequestCreator = Picasso.get().load(defaultValue);
            load.placeholder(R.drawable.camera)
            load.into(cameraImage)
        } else {
            cameraImage.setImageResource(R.drawable.camera)
        }
        textView.text = tooltipText
        // CONTROL_ID must parse as an integer, e.g. "12" gives view id 12; a non-numeric id throws
        // NumberFormatException.
        relativeLayout.id = mControlID.toInt()
        relativeLayout.tag = mControlID
        if ("N" == currentControlData.optString("DEFAULT_VISIBILITY")) {
            relativeLayout.visibility = View.GONE
        }
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"),
                false
            )
        ) {
            relativeLayout.isEnabled = false
        }
        // This check runs after the DEFAULT_VISIBILITY check, so a valid visibility group shows a
        // control that "N" had hidden.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("VISIBILITY_VALID_GRP_ID"),
                false
            )
        ) {
            relativeLayout.visibility = View.VISIBLE
        }
        ControlEventDispatcher(activity,
            cameraImage, currentControlData, mFormViewPresenter, mCurrentData,
            { responseData ->
                mFormViewPresenter.refresh()
                // Refresh runs first, then the response is passed on, then editing is turned off
                // for this control.
                mFormViewPresenter.updateHighOrderFunctionCallback(responseData)
                mFormViewPresenter.setEditable(currentControlData, false)
            },
            { responseData ->

            },
            {
            }).dispatchEvent("ONCLICK")

        if (hasTooltip()) {
            image_view_tooltip.visibility = View.VISIBLE
        }
        image_view_tooltip.setOnClickListener { mFormViewPresenter.attachToView(viewParent, currentControlData) }
    }
}
