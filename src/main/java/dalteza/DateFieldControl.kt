/*
 * Renders a read-only date-time field whose value can change only through a bottom-sheet picker.
 * Rendering inflates the layout into the form container, registers this renderer in the
 * presenter's widget map, applies the hidden and disabled rules, and shows the stored label text.
 * The click handler given to ControlEventDispatcher hides the keyboard and opens the picker.
 * DatePickerListener then writes the chosen date and time into the field, clears any error and
 * runs the callback the dispatcher supplied. getCurrentData works only after renderFormControl has
 * set the lateinit JSON.
 */
package dalteza

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import org.json.JSONObject

import java.util.Date

class DateFieldControl : FormFieldRenderer {

    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    public override
    fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        TYPE_KEY: Int,
        formDisabled: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")

        val viewParent =
            activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)

        mFormsLayoutll.addView(viewParent)

        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] =
            this
        val edtDate = viewParent.findViewById<EditText>(dataon.decimal.R.id.et_default_edittext)
        val tilDate = viewParent.findViewById<TextInputLayout>(dataon.decimal.R.id.til_editText)
        tilDate.hint = buildCaption(currentControlData, activity)
        tilDate.tag = mControlID
        // The numeric id goes on the TextInputLayout. parseInt throws on a non-integer CONTROL_ID
        // after the view has already been added to the container.
        tilDate.id = Integer.parseInt(mControlID)
        // Making the field non-focusable and not long-clickable keeps the keyboard and the paste
        // menu away, so the picker is the only way to enter a value.
        edtDate.isFocusable = false
        edtDate.isLongClickable = false
        // Only an exact "N" hides the field; an absent key yields "" and leaves it visible.
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N")
            tilDate.visibility = View.GONE

        val attributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var datetime = mFormViewPresenter.getLabel(attributeId)

        // The field is disabled when the disable validation group passes, or when the form is
        // disabled and FORM_DISABLE_OVERRIDE is exactly "N".
        if (mFormViewPresenter.isGroupValid(currentControlData.optInt("DISABLE_VALID_GRP_ID"), false) || (formDisabled && currentControlData.optString(
                "FORM_DISABLE_OVERRIDE"
            ) == "N")
        ) {
            edtDate.isEnabled = false
        }

        // The stored value is shown even when the field is disabled. There is no fallback to a
        // default value here.
        edtDate.setText(datetime)

        // A click on the field opens the date-time picker
        val dispatcher = ControlEventDispatcher(
            activity,
            edtDate,
            currentControlData,
            mFormViewPresenter,
            mCurrentData,
            { it: ((String?) -> Unit)? ->
                Utils.hideKeyboard(activity)
                // The callback passed in by the dispatcher is forwarded into the listener, so it
                // runs only after a date is chosen.
                showDatePicker(edtDate, tilDate, activity, it)
            },
            { },
            { },
            tilDate,
            null
        )

        dispatcher.dispatchEvent("ONCLICK")
    }

    private fun showDatePicker(
        edtDate: EditText,
        tilDate: TextInputLayout,
        activity: HostActivity,
        callback: ((String?) -> Unit)?
    ) {

        val dateTimePickerBuilder = DateTimePickerDialog.Builder(activity)
        dateTimePickerBuilder.bottomSheet()
        dateTimePickerBuilder.curved()
        dateTimePickerBuilder.minutesStep(-1)
        dateTimePickerBuilder.mainColor(
            ContextCompat.getColor(
                activity,
                com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary
            )
        )
        // The listener holds references to this field and its layout, so the selection updates the
        // exact views rendered above.
        dateTimePickerBuilder.listener(DatePickerListener(activity, edtDate, tilDate, callback))
        dateTimePickerBuilder.display()
    }

    private class DatePickerListener(
        private val activity: HostActivity,
        private val edtDate: EditText,
        private val tilDate: TextInputLayout,
        private val callback: ((String?) -> Unit)?
    ) : DateTimePickerDialog.Listener {

        /**
         * The shown text is the date format's output, a space, then the time format's output, both
         * taken from the activity's settings. The callback receives null rather than this text, so
         * it must read edtDate to get the value.
         */
        override fun onDateSelected(date: Date) {
            val timeFormat =
                DateUtils.getTimeFormat(activity)
            val dateFormat =
                DateUtils.getDateFormat(activity)
            var dateValue = dateFormat.format(date) + " " + timeFormat.format(date)
            edtDate.setText(dateValue)
            // Disabling the error and blanking its text clears any validation message left over
            // from an earlier empty or invalid value.
            tilDate.setErrorEnabled(false)
            tilDate.error = ""
            callback?.let {
                it(null)
            }
        }
    }

}
