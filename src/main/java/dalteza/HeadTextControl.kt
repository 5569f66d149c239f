/*
 * Renders a heading row of a form: it inflates a header layout, appends it to the form container
 * and shows the built caption. The renderer registers itself in the presenter's widgetMap under
 * CONTROL_ID, logs its form and control identity, leaves showing or hiding to applyVisibility and
 * wires a tooltip icon to the presenter. renderFormControl must run before getCurrentData, which
 * reads a lateinit field set only there.
 */
package dalteza

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class HeadTextControl : FormFieldRenderer {

    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        flag: Int,
        isNav: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val item =
            activity.layoutInflater.inflate(R.layout.item_head_textview, null, false)
        mFormsLayoutll.addView(item)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)
        val mTvToolTipIcon =
            item.findViewById<LinearLayout>(IdResources.head_control_tool_tip_info)
        val mTvHead = item.findViewById<TextView>(IdResources.tv_head)
        val textViewLayout =
            item.findViewById<LinearLayout>(IdResources.ll_text_view_layout)

        mTvHead.text = buildCaption(currentControlData, activity)
        // CONTROL_ID must be numeric text: toInt throws NumberFormatException otherwise, and a
        // missing ID reads as an empty string, which also throws.
        textViewLayout.id = mControlID.toInt()
        mTvHead.tag = mControlID.toInt()

        Logger.setChildID(
            "${mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER")}" + ")~~" +
                    mControlID + "(" + currentControlData.optString("CAPTION") + ")"
        )
        Logger.recordLog("CONTROL_ID--[$mControlID]", activity)
        // null fills the input-widget slot, since a heading has only its layout to show or hide.
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            textViewLayout,
            null,
            isNav,
            activity
        )

        if (hasTooltip())
            mTvToolTipIcon.visibility = View.VISIBLE

        // The listener is set whether or not hasTooltip is true, and a tap hands the whole
        // inflated item with the control definition to attachToView.
        mTvToolTipIcon.setOnClickListener {
            mFormViewPresenter.attachToView(item, currentControlData)
        }
    }
}
