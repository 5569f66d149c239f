/*
 * Renders one text form control from its JSON description. It inflates a layout and registers
 * itself in the presenter's widget map under CONTROL_ID. It then fills the header and detail text
 * and applies masking and visibility rules. It can also add a collapsible header and a tooltip.
 * Most interface methods delegate straight to FormFieldUtils, passing this renderer along.
 */
package dalteza

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FormTextViewControl: FormFieldRenderer {

    /**
     * Set at the start of each renderFormControl call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData
    /**
     * These member extensions take an extra Boolean argument, so single-argument calls such as
     * optString("CAPTION") below still resolve to JSONObject's own method.
     */
    override fun JSONObject.has(key: String, default: Boolean) =
        FormFieldUtils.hasKey(this@FormTextViewControl, this, key, default)
    override fun buildLabel(label: String): Spanned =
        FormFieldUtils.toHtmlSpanned(this, label)
    override fun JSONObject.optString(key: String, default: Boolean): String =
        FormFieldUtils.optKeyString(this@FormTextViewControl, this, key, default)
    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, value: Any?) =
        FormFieldUtils.appendToArray(this, arr, value)
    override fun renderFormButtons(mFormsLayoutll: LinearLayout, currentFormButtonData: ArrayList<JSONObject>, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, isActiveControl: Boolean, buttonType: String) =
        FormFieldUtils.onFormButtons(this, mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, isActiveControl, buttonType)

    override fun hasTooltip() = FormFieldUtils.hasTooltip(this)
    fun applyMasking(maskingScheme: String, view: TextView) = FormFieldUtils.applyMask(this, maskingScheme, view)
    fun buildHeaderText(jsonObject: JSONObject, activity: HostActivity) = FormFieldUtils.buildCaption(this, jsonObject, activity)
    fun bindControl(mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, view: View, parentLayout: View?, depth: Boolean, activity: HostActivity) =
        FormFieldUtils.applyVisibility(this, mFormViewPresenter, currentControlData, view, parentLayout, depth, activity)

    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, currentStack: Int, isActiveControl: Boolean) {

        this.currentControlData = currentControlData
        val controlID = currentControlData.optString("CONTROL_ID")

        val view: View =
                activity.layoutInflater.inflate(R.layout.item_forms_textview, null, false)
        // The view is attached before any lookups are made. The cast below throws
        // ClassCastException if the presenter is not a FormViewPresenterImpl.
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controlID, this)

        val toolTipLayout = view.findViewById<LinearLayout>(dataon.decimal.R.id.tool_tip_info)
        val layHeader = view.findViewById<View>(dataon.decimal.R.id.lay_header)
        val imgCollapseIcon =
                view.findViewById<ImageView>(dataon.decimal.R.id.img_collapse_icon)

        val tvHeader = view.findViewById<TextView>(dataon.decimal.R.id.tv_header)
        val tvDetail = view.findViewById<TextView>(dataon.decimal.R.id.tv_detail)
        tvHeader.text = buildHeaderText(currentControlData, activity)

        val llControledData = view.findViewById<LinearLayout>(dataon.decimal.R.id.ll_text_view_layout)
        // CONTROL_ID must be a decimal integer string because it becomes both the layout's view id
        // and the detail tag, so "42" gives 42. A missing key yields an empty string from
        // optString, and that or any non-numeric id throws NumberFormatException.
        llControledData.id = controlID.toInt()
        tvDetail.tag = controlID.toInt()
        // When an associated attribute is set, the detail shows the presenter's label for it, and
        // a blank label leaves the detail text as inflated. DEFAULT_VALUE is used only when there
        // is no attribute.
        if (!AppUtils2.isBlankValue(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"))) {
            val attributeID = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
            val typedValue = mFormViewPresenter.getLabel(attributeID)
            if (!AppUtils2.isBlankValue(typedValue)) {
                tvDetail.text = typedValue
            }
        } else {
            tvDetail.text = currentControlData.optString("DEFAULT_VALUE")
        }
        val maskingScheme = currentControlData.optString("MASKING_SCHEME")
        applyMasking(maskingScheme, tvDetail)

        // The child id joins form and control identity as
        // FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), for example F1(Leave)~~42(Reason). It is set
        // just before the control's log line is recorded.
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + controlID + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[$controlID]", activity)
        // Visibility rules target the inner layout rather than the whole inflated view. No parent
        // layout is passed, and isActiveControl serves as the depth flag.
        bindControl(mFormViewPresenter, currentControlData, llControledData, null, isActiveControl, activity)

        // For sub-type CL the whole header is underlined, the detail starts hidden and the
        // collapse icon is shown. Tapping the header row then toggles the detail through
        // CollapseToggleListener.
        if ("CL" == currentControlData.optString("CONTROL_SUB_TYPE")) { //expand & collapse
            val spannableString = SpannableString(tvHeader.text)
            spannableString.setSpan(UnderlineSpan(), 0, tvHeader.length(), 0)
            tvHeader.text = spannableString
            tvDetail.visibility = TextView.GONE
            imgCollapseIcon.visibility = TextView.VISIBLE

            layHeader.setOnClickListener(CollapseToggleListener(tvDetail, imgCollapseIcon))
        }

        // The tooltip area is made visible only when hasTooltip is true, but its click listener is
        // attached in every case.
        if (hasTooltip()) {
            toolTipLayout.visibility = View.VISIBLE
        }
        toolTipLayout.setOnClickListener(TooltipClickListener(mFormViewPresenter, view, currentControlData))
    }
}
