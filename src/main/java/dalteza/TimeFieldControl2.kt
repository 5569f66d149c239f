/*
 * Renders one time-entry form control from its JSON description. It inflates a text input and
 * registers itself in the presenter's widget map. It fills the text from the presenter's stored
 * label, or else from the default, and sets the id, visibility and enabled state. The text can't
 * be typed into; a click dispatched through ControlEventDispatcher opens a TimePickerFragment
 * bounded by the min and max values, and TimeSetListener writes the chosen time back. Each render
 * stores currentControlData for getCurrentData, while the other overrides pass this control on to
 * FormFieldUtils.
 */
package dalteza

import dalteza.Utils.hideKeyboard
import dalteza.AppUtils2.isBlankValue
import dalteza.AppUtils2.buildDatePickerBundle
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class TimeFieldControl2 : FormFieldRenderer {
    /**
     * Set on each render; reading it through getCurrentData before the first render throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        updateFlag: Int,
        layoutHideShowCheek: Boolean
    ) {
        this.currentControlData = currentControlData


        val fieldId = currentControlData.optString("CONTROL_ID")

        // The MIN and MAX_VALUE_LENGTH entries serve as the lower and upper time bounds for the
        // picker.
        val startDate = currentControlData.optString("MIN_VALUE_LENGTH")
        val endDate = currentControlData.optString("MAX_VALUE_LENGTH")
        val defaultDate = currentControlData.optString("DEFAULT_VALUE")

        val layoutInflater = activity.layoutInflater
        val viewFormInput = layoutInflater.inflate(
            dataon.decimal.jsfconnectorapp.connector_prod.R.layout.item_edit_text,
            null,
            false
        )
        // The cast requires the presenter to be a FormViewPresenterImpl, otherwise it throws
        // ClassCastException; the map key is the CONTROL_ID.
        mFormsLayoutll.addView(viewFormInput)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[fieldId] =
            this

        val et_editText =
            viewFormInput.findViewById<EditText>(R.id.et_default_edittext)
        val til_editText =
            viewFormInput.findViewById<TextInputLayout>(R.id.til_editText)

        val hint: CharSequence = buildHint(currentControlData, activity)
        til_editText.hint = hint

        // The value already saved for the associated attribute takes precedence over
        // DEFAULT_VALUE.
        val currentValue = mFormViewPresenter.getLabel(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"))
        et_editText.setText(currentValue)

        Logger.setChildID(
            mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + fieldId + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )
        Logger.recordLog("CONTROL_ID--[" + fieldId + "]", activity)
        // The default applies only when DEFAULT_VALUE is not blank and no value is saved; the
        // bundle's defaultTime, when present, becomes the text.
        if (!isBlankValue(defaultDate) && isBlankValue(currentValue)) {
            val datePickerBundle = buildDatePickerBundle(
                startDate,
                endDate,
                defaultDate
            )
            if (datePickerBundle.getString("defaultTime") != null) {
                et_editText.setText(datePickerBundle.getString("defaultTime").toString())
            }
        }

        til_editText.tag = fieldId
        // CONTROL_ID must be numeric text, since toInt throws NumberFormatException otherwise.
        til_editText.id = fieldId.toInt()

        // Without focus the keyboard can't edit the text, so the picker is the only way to change
        // it.
        et_editText.isFocusable = false
        et_editText.isLongClickable = false

        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            til_editText.visibility = View.GONE
        }
        // The input is disabled if the DISABLE_VALID_GRP_ID group passes the presenter's check, or
        // if hide/show handling is on and FORM_DISABLE_OVERRIDE is "N".
        if (mFormViewPresenter.isGroupValid(
                currentControlData.optInt("DISABLE_VALID_GRP_ID"),
                false
            ) || (layoutHideShowCheek && currentControlData.optString("FORM_DISABLE_OVERRIDE") == "N")
        ) {
            et_editText.isEnabled = false
        }


        attachControl(
            mFormViewPresenter,
            currentControlData,
            til_editText,
            null,
            layoutHideShowCheek,
            activity
        )

        // The first lambda hides the keyboard and opens the picker within the field's bounds,
        // passing on the callback it receives; the two ignoring callbacks fill the remaining
        // string-callback slots.
        ControlEventDispatcher(
            activity,
            et_editText,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            { c1 ->
                hideKeyboard(activity)
                showTimePickerDialog(
                    til_editText,
                    et_editText,
                    startDate,
                    endDate,
                    c1,
                    activity
                )
            },
            IgnoreStringCallback,
            IgnoreStringCallbackAlt,
            til_editText
        ).dispatchEvent("ONCLICK")
    }

    fun buildHint(
        jsonObject: JSONObject,
        mActivity: HostActivity
    ): Spanned = FormFieldUtils.buildCaption(
        this,
jsonObject,
        mActivity
    )

    fun attachControl(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        linearlayout: View?,
        layoutHideShowCheek: Boolean,
        activity: HostActivity

    ) {
        FormFieldUtils.applyVisibility(
            this,
            mFormViewPresenter,
            currentControlData,
            view,
            linearlayout,
            layoutHideShowCheek,
            activity
        )
    }

    /**
     * Returns the JSON captured by the most recent renderFormControl.
     */
    override fun getCurrentData(): JSONObject {
        return currentControlData
    }


    /**
     * These overrides pass this control, along with their arguments, to FormFieldUtils.
     */
    override fun hasKey(jsonObj: JSONObject, key: String, isSpacesTrim: Boolean): Boolean
    = FormFieldUtils.hasKey(this,jsonObj, key, isSpacesTrim)

    override fun optKeyString(jsonObj: JSONObject, key: String, isSpacesTrim: Boolean): String
    = FormFieldUtils.optKeyString(this,jsonObj, key,isSpacesTrim)

    override fun buildLabel(label: String): Spanned {
        return FormFieldUtils.toHtmlSpanned(this, label )
    }

    override fun appendToArray(jsonArray: JSONArray, item: Any?) {

        FormFieldUtils.appendToArray(this, jsonArray, item)
        return
    }

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: java.util.ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        layoutHideShowCheek: Boolean,
        subflowWorkflow: String
    ) {
        FormFieldUtils.onFormButtons(
            this,
            mFormsLayoutll,
            currentFormButtonData,
            mFormViewPresenter,
            mCurrentData,
            activity,
            layoutHideShowCheek,
            subflowWorkflow
        )
        return
    }


    /**
     * Builds a bounds bundle from the min and max values with no default and hands it to the
     * fragment. It then attaches a listener that writes the result into text and clears the
     * layout's error, and shows the dialog.
     */
    fun showTimePickerDialog(
        layout: TextInputLayout,
        text: EditText,
        minTime: String,
        maxTime: String,
        lambda: ((String?) -> Unit)?,
        activity: HostActivity
    ) {
        val tp = TimePickerFragment()
        // onCreate is called directly so the fragment receives the bounds bundle before show.
        tp.onCreate(
            buildDatePickerBundle(
                minTime,
                maxTime,
                null
            )
        )
        val timeSetListener = TimeSetListener(
            text,
            lambda,
            layout
        )
        tp.setOnTimeSetListener(timeSetListener)
        tp.show(activity.getSupportFragmentManager(),  "")
    }

}
