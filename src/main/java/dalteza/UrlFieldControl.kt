/*
 * Renders a URL form field as an editable text box inside a hinted text-input container.
 * renderFormControl inflates the row and registers this renderer in the presenter's widget map
 * under CONTROL_ID. It fills the box from the presenter's label or the control's default, limits
 * its length, and sets ids. Visibility and enabled state are then derived from the presenter's
 * validation groups, and event handling is handed to ControlEventDispatcher with no-op success and
 * failure callbacks.
 */
package dalteza

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.R.id as IdResources
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

class UrlFieldControl:FormFieldRenderer {
    /**
     * Set by renderFormControl, so getCurrentData throws if it is called before a render.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        startPosition: Int,
        mIsChild: Boolean) {

        this.currentControlData = currentControlData

        val controlId = currentControlData.optString("CONTROL_ID")
        val view = activity.layoutInflater.inflate(R.layout.item_url_layout, null, false)
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val edtUrl = view.findViewById<EditText>(IdResources.et_url)
        val tilContainer= view.findViewById<TextInputLayout>(IdResources.til_url)
        // optInt returns 0 when the key is missing or not a number, and 0 means no length limit
        // below.
        val maxValue = currentControlData.optInt("MAX_VALUE_LENGTH")
        tilContainer.tag = controlId
        val associatedAttribute= currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // The stored label wins; DEFAULT_VALUE is used only when the label is blank, and nothing
        // is set if both are blank.
        var value: String? = mFormViewPresenter.getLabel(associatedAttribute)
        if(AppUtils2.isBlankValue(value)){
            value=currentControlData.optString("DEFAULT_VALUE")
        }
        if (!AppUtils2.isBlankValue(value)) {
            edtUrl.setText(value)
        }

        val controlSubType=currentControlData.optString("CONTROL_SUB_TYPE")
        val filters = java.util.ArrayList<InputFilter>()
        if (controlSubType != "ST" && controlSubType != "SL" && controlSubType != "SU") {
            filters.add(AppUtils2.alphanumericFilter)
        }
        if (maxValue != 0) {
            filters.add(InputFilter.LengthFilter(maxValue))
        }
        // Only the length limit is set: the alphanumeric filter would strip ':', '/' and '.' from a URL.
        edtUrl.filters = filters.filter { it is InputFilter.LengthFilter }.toTypedArray()
        // toInt throws NumberFormatException when CONTROL_ID is not numeric; the container and the
        // edit text get the same numeric id.
        tilContainer.id = controlId.toInt()
        edtUrl.id = controlId.toInt()

        // A hidden default runs first, so the visibility group check further down can still show
        // the container again.
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            tilContainer.visibility = View.GONE
        }
        // The field is disabled when the disable group is valid, or when it is a child control
        // whose FORM_DISABLE_OVERRIDE is N.
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"),
                false
            ) ||
            (mIsChild && currentControlData.optString(
                "FORM_DISABLE_OVERRIDE"
            ) == "N")
        ) {
            edtUrl.isEnabled = false
        }

        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt(
                    "VISIBILITY_VALID_GRP_ID"
                ), false
            )
        ) {
            tilContainer.visibility = View.VISIBLE
        }
        tilContainer.hint=buildCaption(currentControlData,activity)
        val tb = ControlEventDispatcher(activity,edtUrl,currentControlData,mFormViewPresenter,mCurrentData,
            successCallback = NoOpStringConsumerD, failureCallback = NoOpStringConsumerE, textInputLayout = tilContainer)
        // Called with no event name, unlike the date field, which dispatches ONCLICK.
        tb.dispatchEvent()


    }
}
