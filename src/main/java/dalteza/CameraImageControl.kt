/*
 * Renders a camera image control into a form: it inflates an image row, registers itself in the
 * presenter's widget map under its CONTROL_ID, and fills the caption and preview icon from the
 * control's JSON. It then applies hide, disable and show rules from validation groups, and builds
 * a parameter map for ControlEventDispatcher, calling dispatchEvent("ONCLICK") on it during
 * rendering. The dispatcher's first callback refreshes the presenter, hands over the high-order
 * callback and stores the parameters with this control's data. getCurrentData returns the JSON
 * kept by the last renderFormControl call.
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
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONException
import org.json.JSONObject

class CameraImageControl : FormFieldRenderer {
    /**
     * Set by renderFormControl; reading it before the first render throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    @Throws(JSONException::class)
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        index: Int,
        containsScrollPadding: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId: String =currentControlData.optString("CONTROL_ID")

        val itemView =activity.layoutInflater.inflate(R.layout.item_imageview,null,false)
        mFormsLayoutll.addView(itemView)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val tv_signature = itemView.findViewById<TextView>(dataon.decimal.R.id.tv_signature)
        val layout = itemView.findViewById<RelativeLayout>(dataon.decimal.R.id.rl_imageViewLayout)
        var message:Spanned = buildCaption(currentControlData,activity)
        // A blank caption falls back to DEFAULT_VALUE, shown as plain unstyled text.
        if (AppUtils2.isBlankValue(message)){
            val defaultValue:String= currentControlData.optString("DEFAULT_VALUE")
            message=SpannableString(defaultValue)
        }
        val associatedAttributeId:String= currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val img_open_video = itemView.findViewById<ImageView>(dataon.decimal.R.id.img_open_video)
        // A non-empty ASSOCIATED_ATTRIBUTE_ID is loaded by Picasso as the icon source, with the
        // ocr drawable shown if loading fails; otherwise the ocr drawable is set directly.
        if (!TextUtils.isEmpty(associatedAttributeId)) {
            val pl = Picasso.get().load(associatedAttributeId);
            pl.error(R.drawable.ocr)
            pl.into(img_open_video)
        } else
            img_open_video.setImageResource(R.drawable.ocr);
        tv_signature.text=message
        // Throws NumberFormatException unless CONTROL_ID is a decimal integer; the tag keeps the
        // original string.
        layout.id=Integer.parseInt(controlId)
        layout.tag=controlId

        // Order matters: DEFAULT_VISIBILITY "N" hides the layout, but a passing
        // VISIBILITY_VALID_GRP_ID check below makes it visible again.
        if (currentControlData.optString("DEFAULT_VISIBILITY")=="N"){
            layout.visibility = View.GONE
        }


        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"), false)) {
            layout.isEnabled = false
        }
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("VISIBILITY_VALID_GRP_ID"), false)) {
            layout.visibility = View.VISIBLE
        }
        val params: HashMap<String, Any?> = HashMap()
        params["ACTIVITY"] = activity
        // Throws JSONException when DOC_TYPE is absent, and the cast fails if the value is not a
        // string.
        params["KEY_IMAGE_DOC_TYPE"] = Utils.getDocumentType(currentControlData.get("DOC_TYPE") as String)
        val associatedId:String= currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        params["ASSOCIATED_ATTRIBUTE_ID"] = associatedId
        params["SOURCE_TYPE"] = 0
        params["FROM"] = AppConstants.CONTROL

        params["DEFAULT_SAVE"] = currentControlData.optString("DEFAULT_SAVE")

        // The first lambda gets a high-order callback from the dispatcher; it refreshes the
        // presenter, then registers that callback, then stores the params captured at render time.
        ControlEventDispatcher(activity, img_open_video, currentControlData, mFormViewPresenter, mCurrentData,
            { highOrder: ((String?) -> Unit)? ->
                mFormViewPresenter.refresh()
               mFormViewPresenter.updateHighOrderFunctionCallback(highOrder)
                mFormViewPresenter.storeDataPair(params, currentControlData, mCurrentData)

            }, {
            },{
        }, initialValue = "CAMERA" ).dispatchEvent("ONCLICK")

    }


}
