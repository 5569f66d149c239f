/*
 * Renders one toggle form control. It inflates the toggle layout into the form container and
 * registers itself in the presenter's widget map under its CONTROL_ID. It then fills the caption,
 * checked state and tooltip from the control's JSON. A ControlEventDispatcher runs on the switch
 * before the control is logged. ToggleClickListener hands the inflated view and the control data
 * back to the presenter when the tooltip row is tapped.
 */
package dalteza

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONObject

class ToggleControl: FormFieldRenderer {
    /**
     * Set by renderFormControl, so reading it through getCurrentData before rendering throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        firstVSecondAttribute: Int,
        isFlag: Boolean
    ) {
        this.currentControlData = currentControlData

        val controlId: String = currentControlData.optString("CONTROL_ID")
        val inflater = activity.layoutInflater
        val relativeLayout: View = inflater.inflate(R.layout.item_toggle_button, null, false)
        // The presenter must be a FormViewPresenterImpl; otherwise the cast right after this line
        // throws ClassCastException.
        mFormsLayoutll.addView(relativeLayout)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val llTooltipInfo = relativeLayout.findViewById<LinearLayout>(IdResources.toggle_button_tool_tip_info)
        val scToggleButton = relativeLayout.findViewById<SwitchCompat>(IdResources.sc_toggleButton)
        val caption = relativeLayout.findViewById<TextView>(IdResources.tv_toggle_caption)
        // The caption is built only when CAPTION is non-blank.
        if (!AppUtils2.isBlankValue(currentControlData.optString("CAPTION"))) {
            caption.text = buildCaption(currentControlData, activity)
        }

        val rlToggle = relativeLayout.findViewById<LinearLayout>(IdResources.rl_item_toggle)
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            rlToggle,
            null,
            isFlag,
            activity
        )
        // When a validation group is set and its business rule passes, a non-blank DEFAULT_VALUE
        // replaces the caption text, not the checked state.
        if (!AppUtils2.isBlankValue(currentControlData.optString("CONTROL_VALID_GRP_ID"))) {
            val data = HashMap<String, ArrayList<String>>()
            if (ActionFilter.evaluateBusinessRule(
                    activity,
                    data,
                    currentControlData.optInt("CONTROL_VALID_GRP_ID")
                )
            ) {
                if (!AppUtils2.isBlankValue(currentControlData.optString("DEFAULT_VALUE"))) {
                    caption.text = currentControlData.optString("DEFAULT_VALUE")
                }
            }
        }
        scToggleButton.tag = controlId

        val aId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // The presenter's value for the associated attribute wins, and a blank one falls back to
        // DEFAULT_ENABLE. Only exactly "Y" checks the switch; any other value leaves it as
        // inflated.
        var attrId = mFormViewPresenter.getLabel(aId)
        if (AppUtils2.isBlankValue(attrId)) {
            attrId = currentControlData.optString("DEFAULT_ENABLE")
        }
        if (attrId == "Y") {
            scToggleButton.isChecked = true
        }
        // CONTROL_ID must be numeric, or toInt throws NumberFormatException. For example, "12"
        // becomes view id 12.
        rlToggle.id = controlId.toInt()
        ControlEventDispatcher(
            activity = activity, view = scToggleButton, controlData = currentControlData,
            formViewPresenter = mFormViewPresenter, formData = mCurrentData,
            successCallback = {},
            failureCallback = { }
        ).dispatchEvent()

        // The child id takes the form FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), for example
        // 12(Leave)~~7(Paid).
        Logger.setChildID(
            mCurrentData.optString("FORM_ID")
                .toString() + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + controlId + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)

        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            rlToggle,
            null,
            isFlag,
            activity
        )

        if (hasTooltip()) {
            llTooltipInfo.visibility = View.VISIBLE
        }
        // The listener is attached even when hasTooltip is false and the tooltip row keeps its
        // inflated visibility.
        llTooltipInfo.setOnClickListener(
            ToggleClickListener(
                mFormViewPresenter,
                relativeLayout,
                currentControlData,
            )
        )
    }

    class ToggleClickListener(
        private val formPresenter: FormViewPresenter,
        private val viewParent: View,
        private val controlData: JSONObject,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // Passes the whole inflated toggle view, not the tapped tooltip view, to the
            // presenter.
            formPresenter.attachToView(viewParent, controlData)
        }
    }
}
