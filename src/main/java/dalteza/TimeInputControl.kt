/*
 * Renders a read-only time field in a form and fills it only through a time picker.
 * renderFormControl inflates an edit text, registers this control in the presenter's widget map
 * under its control id, prefills the field from the associated attribute's label, and routes the
 * ONCLICK event to openTimePicker. When a time is picked, it can be checked against the current
 * time when a validation date resolves to today. It can also be checked against an optional
 * minimum time expression. setTimeText then writes the formatted time or shows an error, and the
 * dispatcher's callback runs afterwards.
 */
package dalteza

import dalteza.DateUtils.convertDateFormat
import dalteza.DateUtils.getTimeFormat
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.zentelin.decimaltimeanddatepicker.R.color as ColorResources
import dataon.decimal.R.id as IdResources
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class TimeInputControl : FormFieldRenderer {

    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun applyVisibility(
        mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, view: View, view2: View?, isDeepCopy: Boolean, activity: HostActivity
    ) {
        super.applyVisibility(mFormViewPresenter,currentControlData,view,view2,isDeepCopy,activity)
    }
    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        isDeepCopy: Boolean,
        functionList: String,
    ) {
        super.renderFormButtons(mFormsLayoutll,currentFormButtonData,mFormViewPresenter,mCurrentData,activity,isDeepCopy,functionList)
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter2: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        fid: Int,
        isDeepCopy: Boolean,
    ) {
        this.currentControlData = currentControlData
        // Used as widget map key, view tag and, parsed to Int, view id, so it must be a numeric
        // string.
        var genericControlId = currentControlData.optString("CONTROL_ID")
        val view = activity.layoutInflater.inflate(R.layout.item_edit_text, null, false)
        mFormsLayoutll.addView(view)
        // Cast to the concrete presenter to reach widgetMap; another FormViewPresenter
        // implementation throws ClassCastException here.
        val impl2 = mFormViewPresenter2 as FormViewPresenterImpl
        impl2.widgetMap.put(genericControlId, this)
        val editText: EditText = view.findViewById<View>(IdResources.et_default_edittext) as EditText
        val textInputLayout: TextInputLayout = view.findViewById(IdResources.til_editText)
        textInputLayout.hint = buildCaption(currentControlData, activity)
        val eventData = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        val associatedValue = mFormViewPresenter2.getLabel(eventData)
        // Stored values are reformatted into the device's time pattern; a blank label leaves the
        // field empty.
        if (!AppUtils2.isBlankValue(associatedValue)) {
            editText.setText(
                convertDateFormat(associatedValue,
                    (getTimeFormat(activity) as SimpleDateFormat).toPattern()
                )
            )
        }
        textInputLayout.tag = genericControlId
        textInputLayout.id = genericControlId.toInt()
        // Typing is not offered; the text changes only from the picker or from the prefill above.
        editText.isFocusable = false
        editText.isLongClickable = false
        // The click callback hides the keyboard, then opens the picker, forwarding the
        // dispatcher's callback so it runs after a time is set.
        ControlEventDispatcher(activity, editText, currentControlData, mFormViewPresenter2, mCurrentData,
            { updateHighOrderFunctionCallback ->
                Utils.hideKeyboard(activity)
                openTimePicker(editText,textInputLayout,activity,currentControlData,updateHighOrderFunctionCallback,mCurrentData,mFormViewPresenter2)
            },
            {}, {}, textInputLayout).dispatchEvent("ONCLICK")
        Logger.recordLog("CONTROL_ID--[$genericControlId]", activity)
        // Visibility is applied to the wrapping text input layout, with no second view.
        applyVisibility(mFormViewPresenter2, currentControlData, textInputLayout, null, isDeepCopy, activity)
    }

    fun openTimePicker(textViewTime: EditText, til_text: TextInputLayout,activity: HostActivity, currentControlDataItem: JSONObject, updateHighOrderFunctionCallback: ((String?) -> Unit?)?,
                     mCurrentData: JSONObject,  mFormViewPresenter2: FormViewPresenter
    ) {
        val builder = TimePickerDialog.Builder(activity)
        builder.init()
        builder.setup()
        builder.setInterval(-1)
        builder.setAccentColor(ContextCompat.getColor(activity, ColorResources.colorPrimary))
        builder.setOnTimeSetListener{time:Date ->
            val minTimeExp = currentControlDataItem.optString("MIN_VALUE_LENGTH")
            val message = CopManager.getMessage(currentControlDataItem.optString("MESSAGE_ID_MIN_LENGTH"),activity)
            var minTime: String? = ""
            if(!AppUtils2.isNullOrEmptyValue(minTimeExp)) {
                mFormViewPresenter2.refresh()
                minTime = Utils.evaluateExpression(minTimeExp,mFormViewPresenter2.getSelectedValues(),activity)
            }
            // A path starting with $. or $$. is evaluated as an expression; any other path is
            // parsed as a calendar expression. Both results are reduced to yyyy-MM-dd so they
            // compare as text with formatCurrentDate.
            val path = currentControlDataItem.optString("DATE_VALIDATION_PATH")
            var currentDate: String? = null
            if(!AppUtils2.isNullOrEmptyValue(path)) {
                currentDate = if (path.startsWith("$.") || path.startsWith("$$.")) {
                    val expressionValue = Utils.evaluateExpression(path, mFormViewPresenter2.getSelectedValues(), activity)
                    convertDateFormat(expressionValue, "yyyy-MM-dd")
                } else {
                    val calendar = AppUtils2.parseCalendarExpression(path, true)
                    val currentDateTimeString: String = calendar.time.toString()
                    convertDateFormat(currentDateTimeString, "yyyy-MM-dd")
                }
            }
            // Tags later log entries as FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), for example
            // 12(Leave)~~34(Start time).
            Logger.setChildID("${mCurrentData.optString("FORM_ID")}" + "(${mCurrentData.optString("FORM_HEADER")})" + "~~${currentControlDataItem.optString("CONTROL_ID")}" + "(${currentControlDataItem.optString("CAPTION")})")
            Logger.recordLog("CONTROL_ID--[${currentControlDataItem.optString("CONTROL_ID")}]",activity)
            val sdf = getTimeFormat(activity)
            val c = Calendar.getInstance()
            val factTime = c.time
            // When the validation date is today, a time earlier than now is rejected
            if(!AppUtils2.isNullOrEmptyValue(path) && formatCurrentDate()!!.compareTo(currentDate!!) == 0) {
                // Both times are formatted and reparsed with the display format, dropping the date
                // part, so only time of day is compared. For example, now 10:30 and a pick of
                // 09:15 compares positive, so the field is cleared with Invalid Time.
                val currentFactTime = sdf.parse(sdf.format(factTime))
                val timeEntered = time
                if(currentFactTime!!.compareTo(sdf.parse(sdf.format(timeEntered))) > 0) {
                    til_text.error = "Invalid Time"
                    til_text.isErrorEnabled = true
                    textViewTime.setText("")
                } else {
                    setTimeText(til_text,textViewTime,sdf,time,minTime!!,message)
                }
            } else {
                setTimeText(til_text,textViewTime,sdf,time,minTime!!,message)
            }
            // Runs after either outcome, including when an error cleared the field.
            updateHighOrderFunctionCallback?.invoke(null)
        }
        builder.show()
        // Runs as soon as show returns, before any time is picked.
        mFormViewPresenter2.refresh()
    }


    /**
     * Clears any earlier error first, so a valid pick removes a message left by a previous invalid
     * one.
     */
    fun setTimeText(til_text: TextInputLayout, textViewTime: EditText, sdf: DateFormat, timeEntered: Date, minTime: String, message: String) {
        til_text.error = ""
        til_text.isErrorEnabled = false
        if(!AppUtils2.isNullOrEmptyValue(minTime)) {
            // minTime must be in HH:mm form. Both sides become zero-padded 24-hour strings, so
            // text order matches time order. A minimum of 09:00 with a pick of 09:00 compares 0
            // and is rejected, so the pick must be strictly later.
            val minTimeDate = SimpleDateFormat("HH:mm").parse(minTime)
            val dateFormat = SimpleDateFormat("HH:mm")
            val minTiming: String = dateFormat.format(minTimeDate)
            val currentTiming: String = dateFormat.format(timeEntered)
            if(minTiming.compareTo(currentTiming) >=0) {
                til_text.error = message
                til_text.isErrorEnabled = true
                textViewTime.setText("")
            } else {
                // Accepted times use the device time format, upper-cased, so a lowercase am/pm
                // marker shows as AM/PM.
                textViewTime.setText(sdf.format(timeEntered).uppercase(Locale.getDefault()))
            }
        } else {
            textViewTime.setText(sdf.format(timeEntered).uppercase(Locale.getDefault()))
        }
    }

    /**
     * Today as yyyy-MM-dd, built from the Date's toString text the same way the calendar branch
     * builds currentDate, so the two compare equal on the same day.
     */
    fun formatCurrentDate(): String? {
        val c = Calendar.getInstance()
        val currentDateTimeString: String = c.time.toString()
        return convertDateFormat(currentDateTimeString, "yyyy-MM-dd")
    }

}
