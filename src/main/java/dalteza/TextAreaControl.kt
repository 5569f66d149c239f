/*
 * Builds a multi-line text input form control from a JSON control definition and adds it to the
 * form layout. renderFormControl stores the definition, inflates the layout, registers this
 * control in the presenter's widget map under its CONTROL_ID, sizes the field, then collects input
 * filters from the length limit and sub type and applies them all in one call. After that it fires
 * the ONCOMPLETION event, may focus the field, and wires the tooltip click to the presenter.
 * getCurrentData only works after a render or setCurrentControlData call.
 */
package dalteza

import dalteza.Utils.dpToPx
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText
import org.json.JSONObject

class TextAreaControl : FormFieldRenderer {

    /**
     * Reading this before it is set throws UninitializedPropertyAccessException, as it is
     * lateinit.
     */
    private lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    fun setCurrentControlData(currentControlData: JSONObject) {
        this.currentControlData = currentControlData
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        controlPositionIndex: Int,
        forReadOnly: Boolean
    ) {
        setCurrentControlData(currentControlData)
        val CONTROL_ID = currentControlData.optString("CONTROL_ID")
        val CONTROL_SUB_TYPE = currentControlData.optString("CONTROL_SUB_TYPE")

        val controlParent =
            activity.getLayoutInflater()
                .inflate(R.layout.item_text_area, null, false)
        val ll_main = controlParent.findViewById<LinearLayout>(dataon.decimal.R.id.ll_parent_layout)
        // The view is attached before configuration finishes, and the cast on the next line throws
        // ClassCastException for any other presenter implementation.
        mFormsLayoutll.addView(controlParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(CONTROL_ID, this)
        val toolTipImg = controlParent.findViewById<LinearLayout>(dataon.decimal.R.id.text_area_tool_tip_info)
        val desc_field = controlParent.findViewById<CopyPasteConfigEditText>(dataon.decimal.R.id.desc_field)
        val label = controlParent.findViewById<TextInputLayout>(dataon.decimal.R.id.til_text_area)
        // HEIGHT comes from optInt, which yields 0 when the key is missing or not numeric; the
        // result is used as the pixel height of the layout params below.
        val HEIGHT_PERCENT = calculateHeightPercent(
            currentControlData.optInt("HEIGHT"),
            mCurrentData,
            activity
        )
        val layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, HEIGHT_PERCENT)
        // Margins are 10dp on the left, right and bottom, with none on top, and each is truncated
        // to whole pixels, so 27.5px becomes 27.
        layoutParams.setMargins(
            dpToPx(10f, activity).toInt(),
            0,
            dpToPx(10f, activity).toInt(),
            dpToPx(10f, activity).toInt()
        )

        desc_field.layoutParams = layoutParams

        desc_field.setMaxLines(Integer.MAX_VALUE) // Set maximum number of lines to display
        desc_field.setHorizontallyScrolling(false) // Disable horizontal scrolling

        val textInputField = controlParent.findViewById<TextView>(dataon.decimal.R.id.text_input)

        // optInt gives 0 when the key is missing, and 0 means no length filter is added below.
        val MAX_LENGTH = currentControlData.optInt("MAX_VALUE_LENGTH")
        val VALIDATION_REGEX =
            currentControlData.optString("VALIDATION_REGEX")
        applyVisibility(mFormViewPresenter, currentControlData, ll_main, desc_field, forReadOnly,activity)

        ll_main.setTag(CONTROL_ID)
        label.setTag(CONTROL_ID)
        desc_field.setTag(CONTROL_ID)

        // toInt throws NumberFormatException unless CONTROL_ID is a decimal integer string.
        ll_main.id = CONTROL_ID.toInt()
        textInputField.setHint(buildCaption(currentControlData, activity))
        // The comparison ignores case, so "y" also disables copy and paste.
        if (currentControlData.optString("DISABLE_COPY").equals("Y", true)) {
            desc_field.disableCopyPaste()
        }
        val filtersList = ArrayList<InputFilter>()

        // The default filter only applies when no sub type is configured
        if (CONTROL_SUB_TYPE != "SU" &&
            CONTROL_SUB_TYPE != "SL" &&
            CONTROL_SUB_TYPE != "T" &&
            AppUtils2.isBlankValue(CONTROL_SUB_TYPE)
        ) {
            filtersList.add(AppUtils2.alphanumericFilter)
        }

        if (MAX_LENGTH != 0) {
            // Add length filter if MAX_LENGTH is not 0
            val lengthFilter = InputFilter.LengthFilter(MAX_LENGTH)
            filtersList.add(lengthFilter)
        }
        val ASSOCIATED_ATT_ID = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")

        // The associated attribute's label takes priority and DEFAULT_VALUE is the fallback. For
        // example, a blank label with DEFAULT_VALUE "abc" shows "abc". The text is set only when
        // the chosen value is non-blank.
        var attLabel: String? = mFormViewPresenter.getLabel(ASSOCIATED_ATT_ID)
        if (AppUtils2.isBlankValue(attLabel)) attLabel =
            currentControlData.optString("DEFAULT_VALUE")
        if (!AppUtils2.isBlankValue(attLabel)) {
            desc_field.setText(attLabel)
        }
        val MASKING_SCHEME = currentControlData.optString("MASKING_SCHEME")
        // The mask is applied after the initial text is set and before the sub type changes the
        // input type.
        FormFieldUtils.applyMask(this, MASKING_SCHEME,desc_field)

        // Each branch only appends to filtersList, so none of its filters take effect until
        // setFilters. The filters run in list order, each receiving the previous one's output, and
        // the length filter added above runs first. For "SU", the regex filter gets the text
        // before AllCaps uppercases it, while for "L" the regex sees text that is already
        // lowercased. Sub types not listed here keep the layout's input type and add no filter.
        when (CONTROL_SUB_TYPE) {
            "ST" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
                if (!AppUtils2.isBlankValue(VALIDATION_REGEX))
                    filtersList.add(TextInputFilters.createRegexFilter(VALIDATION_REGEX))
            }

            "SU" -> {
                if (!AppUtils2.isBlankValue(VALIDATION_REGEX))
                    filtersList.add(TextInputFilters.createRegexFilter(VALIDATION_REGEX))
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                filtersList.add(InputFilter.AllCaps())
            }

            "SL" -> {
                if (!AppUtils2.isBlankValue(VALIDATION_REGEX))
                    filtersList.add(TextInputFilters.createRegexFilter(VALIDATION_REGEX))
                filtersList.add(TextInputFilters.createLowerCaseFilterCompat())
            }

            "C" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT
                filtersList.add(TextInputFilters.lettersFilter)
            }

            "N" -> {
                // Only the keyboard class changes here; this sub type adds no filter.
                desc_field.inputType = InputType.TYPE_CLASS_NUMBER
            }

            "ML" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }

            "CU" -> {
                filtersList.add(TextInputFilters.lettersFilter)
                filtersList.add(InputFilter.AllCaps())
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            "CL" -> {
                filtersList.add(TextInputFilters.lettersFilter)
                filtersList.add(TextInputFilters.createLowerCaseFilter())
            }

            "L" -> {
                filtersList.add(TextInputFilters.createLowerCaseFilter())
                if (!AppUtils2.isBlankValue(VALIDATION_REGEX))
                    filtersList.add(TextInputFilters.createRegexFilter(VALIDATION_REGEX))
            }

            "AT" -> {
                filtersList.add(TextInputFilters.alphanumericFilter)
                filtersList.addAll(TextInputFilters.withTitleCaseFilters(desc_field))
            }

            "AL" -> {
                filtersList.addAll(TextInputFilters.withAlphanumericFilters(desc_field))
            }

            "CT" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filtersList.add(TextInputFilters.lettersFilter)
            }

            "T" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filtersList.add(TextInputFilters.titleCaseFilter)
            }

            "U" -> {
                filtersList.add(InputFilter.AllCaps())
                if (!AppUtils2.isBlankValue(VALIDATION_REGEX))
                    filtersList.add(TextInputFilters.createRegexFilter(VALIDATION_REGEX))
            }

            "AU" -> {
                filtersList.add(TextInputFilters.alphanumericFilter)
                filtersList.add(InputFilter.AllCaps())
            }

            "PWD" -> {
                desc_field.inputType = InputType.TYPE_CLASS_TEXT
                // The input type has no password variation; the transformation method alone masks
                // the displayed characters.
                desc_field.transformationMethod = android.text.method.PasswordTransformationMethod()
            }
        }

        // setBreakStrategy exists only from API 23, so the guard keeps older devices from calling
        // a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            desc_field.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE)
        }
        // setFilters replaces the view's whole filter array, so any filter set on desc_field
        // earlier is dropped.
        desc_field.setFilters(filtersList.toTypedArray())

        // Fires ONCOMPLETION once at render time, passing the two empty lambdas as its callbacks.
        ControlEventDispatcher(activity, desc_field, currentControlData, mFormViewPresenter,
            mCurrentData, null, {}, {}, label, null)
            .dispatchEvent("ONCOMPLETION")
        // Only the first control on the form is focused, and only when it is empty and visible.
        // Visibility was decided by applyVisibility above, so this check must come after that
        // call.
        if (controlPositionIndex == 0 && AppUtils2.isBlankValue(desc_field.text.toString()) && desc_field.visibility == View.VISIBLE) {
            desc_field.requestFocus()
        }
        // The listener below is attached either way. On click it passes the whole inflated parent
        // and the control definition to the presenter.
        if (hasTooltip()) {
            toolTipImg.visibility = View.VISIBLE
        }
        toolTipImg.setOnClickListener {
            mFormViewPresenter.attachToView(controlParent, currentControlData)
        }
    }

}
