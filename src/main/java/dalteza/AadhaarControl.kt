/*
 * Renders a numeric text field for one form control described by a JSON object, inflating its
 * layout into the form container and registering this renderer in the presenter's widget map under
 * the control's ID. Rendering sets the hint, ID and tag, then applies the visibility and disabled
 * rules in order, so later checks can override earlier ones. It then prefills the value, hands the
 * field to ControlEventDispatcher and installs the input filters. getCurrentData returns the JSON
 * saved at the start of rendering, so calling it before renderFormControl throws for an
 * uninitialized lateinit.
 */
package dalteza

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText

import org.json.JSONObject

class AadhaarControl : FormFieldRenderer {

    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    public override
    fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        bforecallback: Int,
        formDisabled: Boolean
    ) {

        this.currentControlData = currentControlData
        // The same CONTROL_ID string is the widget-map key, the layout tag and, once parsed, the
        // container's view id.
        val mControlID = currentControlData.optString("CONTROL_ID")
        val viewParent = activity.layoutInflater.inflate(R.layout.item_aadhaar, null)
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] =
            this
        val EditTextId = viewParent.findViewById<CopyPasteConfigEditText>(dataon.decimal.R.id.et_aadhaar_number)
        val edAadhaarLayout = viewParent.findViewById<TextInputLayout>(dataon.decimal.R.id.til_editText)
        val clickableView = viewParent.findViewById<LinearLayout>(dataon.decimal.R.id.ll_aadhaar_layout)
        edAadhaarLayout.hint = buildCaption(currentControlData, activity)
        EditTextId.inputType = InputType.TYPE_CLASS_NUMBER
        edAadhaarLayout.tag = mControlID
        // Integer.parseInt throws NumberFormatException if CONTROL_ID is missing or not an
        // integer, which stops rendering after the view was already added.
        clickableView.id = Integer.parseInt(mControlID)
        // Only an exact "N" hides the field; a missing key gives "" from optString, so the field
        // stays visible.
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N")
            clickableView.visibility = View.GONE

        Logger.setChildID(
            mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + "$" + mControlID + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )
        applyVisibility(
            mFormViewPresenter,
            currentControlData,
            clickableView,
            edAadhaarLayout,
            formDisabled,
            activity
        )

        // The field is disabled when the disable validation group passes, or when the whole form
        // is disabled and FORM_DISABLE_OVERRIDE is exactly "N".
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"), false) || (formDisabled && currentControlData.optString(
                "FORM_DISABLE_OVERRIDE"
            ) == "N")
        ) {
            clickableView.isEnabled = false
            EditTextId.isEnabled = false
        }

        // A passing visibility group forces the field visible, even when DEFAULT_VISIBILITY "N"
        // hid it above.
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("VISIBILITY_VALID_GRP_ID"), false)) {
            clickableView.visibility = View.VISIBLE
        }

        if (currentControlData.optString("DISABLE_COPY").equals("Y", true)) {
            EditTextId.disableCopyPaste()
        }

        // The stored value is read from the label keyed "<attribute id>.AADHAAR_NUMBER"; when that
        // is blank, DEFAULT_VALUE is used, and when both are blank the text is left untouched.
        var aadhaarNo =
            mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".AADHAAR_NUMBER")

        if (AppUtils2.isBlankValue(aadhaarNo))
            aadhaarNo = currentControlData.optString("DEFAULT_VALUE")

        if (!AppUtils2.isBlankValue(aadhaarNo))
            EditTextId.setText(aadhaarNo)

        ControlEventDispatcher(
            activity,
            EditTextId,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            null,
            { },
            { },
            edAadhaarLayout,
            null
        ).dispatchEvent()

        // optInt returns 0 when the key is absent, so no length limit is added; a value of 12 adds
        // LengthFilter(12) after the alphanumeric filter.
        val max_length = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filter_list = ArrayList<InputFilter>()
        filter_list.add(AppUtils2.alphanumericFilter)

        if (max_length != 0) {
            filter_list.add(InputFilter.LengthFilter(max_length))
        }
        // Assigning filters replaces any filters already on the field rather than adding to them.
        EditTextId.filters = filter_list.toTypedArray()
    }
}
