/*
 * Renders a video stream form control. It inflates its row into the form layout and registers
 * itself in the presenter's widget map under CONTROL_ID. It then fills in the caption and the
 * video thumbnail, applies the disable and visibility group rules, and wires the video icon, count
 * and tooltip taps to their listeners. renderFormControl must run before getCurrentData, because
 * it sets the lateinit control data.
 */
package dalteza

import com.squareup.picasso.Picasso
import dalteza.AppUtils2.isBlankValue
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class VideoStreamControl : FormFieldRenderer {
    lateinit var currentControlData: JSONObject

    /**
     * Throws UninitializedPropertyAccessException if called before renderFormControl.
     */
    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        i: Int,
        isFormControlRequired: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")

        val viewParent = activity.layoutInflater
            .inflate(R.layout.item_roadzen_videoview, mFormsLayoutll, false)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)

        val tvSignature = viewParent.findViewById<TextView>(dataon.decimal.R.id.tv_signature)
        val rlImageViewLayout =
            viewParent.findViewById<RelativeLayout>(dataon.decimal.R.id.rl_imageViewLayout)
        val rzVideoStream_tooltip =
            viewParent.findViewById<LinearLayout>(dataon.decimal.R.id.rz_video_stream_tool_tip_info)


        val label = buildCaption(currentControlData, activity)
        isBlankValue(label)
        val associatedId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val openVideo = viewParent.findViewById<ImageView>(dataon.decimal.R.id.img_open_video)
        val countView = viewParent.findViewById<TextView>(dataon.decimal.R.id.tv_count)

        // ASSOCIATED_ATTRIBUTE_ID is loaded by Picasso as the image source, with the camcorder
        // icon shown while loading; an empty one gets the icon directly.
        if (!TextUtils.isEmpty(associatedId)) {
            val request = Picasso.get().load(associatedId)
            request.placeholder(R.drawable.ic_vec_videocam)
            request.into(openVideo)
        } else {
            openVideo.setImageResource(R.drawable.ic_vec_videocam)
        }

        tvSignature.text = label;
        // CONTROL_ID must be numeric, since it becomes the view id; the tag keeps the string form.
        rlImageViewLayout.id = mControlID.toInt()
        rlImageViewLayout.tag = mControlID

        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            rlImageViewLayout.visibility = View.GONE
        }

        // A valid disable group leaves the layout visible but not enabled.
        if (
            mFormViewPresenter.isGroupValid(
                currentControlData.optInt(
                    "DISABLE_VALID_GRP_ID"
                ), false
            )
        ) {
            rlImageViewLayout.isEnabled = false
        }

        // This check hides the layout when the group is not valid. A valid group shows it when one
        // is configured or DEFAULT_VISIBILITY is not N.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt(
                    "VISIBILITY_VALID_GRP_ID"
                ), true
            )
        ) {
            // With VISIBILITY_VALID_GRP_ID 0 and DEFAULT_VISIBILITY "N", neither test holds, so
            // the GONE set above stays.
            if (currentControlData.optInt("VISIBILITY_VALID_GRP_ID") != 0 ||
                currentControlData.optString("DEFAULT_VISIBILITY") != "N") rlImageViewLayout.visibility = View.VISIBLE
        } else {
            rlImageViewLayout.visibility = View.GONE
        }

        openVideo.setOnClickListener(
            VideoIconClickListener(
                mFormViewPresenter, activity, mCurrentData, currentControlData

            )
        )

        countView.setOnClickListener(
            CountClickListener(
                mFormViewPresenter, currentControlData
            )
        )

        // The tooltip area is only made visible when hasTooltip is true, but its click listener is
        // attached in every case.
        if (hasTooltip()) rzVideoStream_tooltip.visibility = View.VISIBLE
        rzVideoStream_tooltip.setOnClickListener(TooltipClickListener(mFormViewPresenter, viewParent, currentControlData))
    }

}
