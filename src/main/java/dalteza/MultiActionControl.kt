/*
 * Renders one form control as a text field paired with an optional icon button, configured
 * entirely from the control's JSON metadata. renderFormControl inflates the layout, appends it to
 * the container and registers itself in the presenter's widget map under CONTROL_ID. It also
 * stores the metadata that getCurrentData returns later, so rendering must come first. Input rules
 * from MAX_VALUE_LENGTH and CONTROL_SUB_TYPE are collected into one filter list and installed
 * together. Event dispatchers are then attached to the button and to the field's completion.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.Layout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopyPasteConfigEditText
import org.json.JSONObject

/**
 * Renders the multi-action form control.
 * Displays a text field paired with an icon button.
 */
class MultiActionControl :  FormFieldRenderer {

    /**
     * Set only by renderFormControl; being lateinit, reading it before a render throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentControlData: JSONObject

    /**
     * Builds and renders a multi-action control in the supplied form layout.
     *
     * @param mFormsLayoutll Container receiving the control view.
     * @param currentControlData JSON metadata describing the current control.
     * @param mFormViewPresenter Presenter that keeps track of the rendered controls.
     * @param mCurrentData Data of the current form.
     * @param activity Host activity used for inflation.
     * @param index Index of the control (unused).
     * @param isLastControl Flag passed on to the default control setup.
     */
    override fun renderFormControl(mFormsLayoutll: LinearLayout,
                                   currentControlData: JSONObject,
                                   mFormViewPresenter: FormViewPresenter,
                                   mCurrentData: JSONObject,
                                   activity: HostActivity,
                                   index: Int,
                                   isLastControl: Boolean) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val controlSubtype = currentControlData.optString("CONTROL_SUB_TYPE")
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(R.layout.item_multiaction_contol, null, false)
        mFormsLayoutll.addView(view)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val controledittext = view.findViewById<CopyPasteConfigEditText>(IdResources.et_default_edittext)
        val txtlt = view.findViewById<TextInputLayout>(IdResources.til_editText)
        val textInputLayout = view.findViewById<RelativeLayout>(IdResources.til_control)
        val button = view.findViewById<ImageView>(IdResources.button)
        // Unlimited lines with horizontal scrolling off make long input wrap onto new lines
        // instead of scrolling sideways.
        controledittext.maxLines = Int.MAX_VALUE
        controledittext.setHorizontallyScrolling(false)
        val imageIcon = currentControlData.optString("IMAGE_ICON")
        if (!AppUtils2.isBlankValue(imageIcon)) {
            // Any value containing "http" is loaded as a remote image, with ic_arrow shown both
            // while loading and on failure; any other value is resolved as a local drawable name.
            if (imageIcon.contains("http")) {
                val request = Picasso.get().load(imageIcon)
                request.placeholder(R.drawable.ic_arrow)
                request.error(R.drawable.ic_arrow)
                request.into(button)
            } else {
                val drawableResource = AppUtils2.getDrawableResourceId(imageIcon, (activity))
                button.setImageResource(drawableResource)
            }
        } else {
            // Without an icon the button is removed from layout entirely rather than left as an
            // empty gap.
            button.visibility = View.GONE
        }
        // optInt yields 0 when the key is absent or not numeric, which the length check below
        // treats as no limit.
        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val regex = currentControlData.optString("VALIDATION_REGEX")

        //set Tag
        txtlt.tag = controlId
        //set ID
        textInputLayout.id = controlId.toInt()
        // Builds a child id of the form FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), e.g.
        // "12(Login)~~5(Name)".
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" +
                mCurrentData.optString("FORM_HEADER") + ")" + "~~" +
                controlId + "(" +
                currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)

        applyVisibility(mFormViewPresenter, currentControlData, textInputLayout, null, isLastControl, activity)
        // The check ignores case, so both "Y" and "y" disable copy and paste.
        if (currentControlData.optString("DISABLE_COPY").equals("Y", ignoreCase = true)) {
            controledittext.disableCopyPaste()
        }
        val filterlist: MutableList<InputFilter> = java.util.ArrayList()
        // All of these conditions hold together only when the subtype is blank.
        if (controlSubtype != "SU" && controlSubtype != "SL" &&
                controlSubtype!="T" &&
                AppUtils2.isBlankValue(controlSubtype)) {
            filterlist.add(AppUtils2.alphanumericFilter)
        }
        if (maxLength != 0) {
            // For example, MAX_VALUE_LENGTH 10 truncates typed or pasted text beyond ten
            // characters. This filter sits ahead of any subtype filter in the list.
            filterlist.add(InputFilter.LengthFilter(maxLength))
        }
        txtlt.hint = buildCaption(currentControlData, activity)
        val assAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // Prefills the field from the presenter's label for the associated attribute; a blank
        // label leaves the field empty.
        val value = mFormViewPresenter.getLabel(assAttrId)
        if (!AppUtils2.isBlankValue(value)) {
            controledittext.setText(value)
        }
        val maskingScheme = currentControlData.optString("MASKING_SCHEME")
        FormFieldUtils.applyMask(this, maskingScheme, controledittext)
        // Filters run in list order, each on the previous one's output. Subtypes not listed add
        // nothing beyond the filters already collected.
        when (controlSubtype) {
            "CT" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                filterlist.add(TextInputFilters.lettersFilter)
            }

            "AL" -> {
                filterlist.addAll(TextInputFilters.withAlphanumericFilters(controledittext))
            }

            "CL" -> {
                filterlist.add(TextInputFilters.lettersFilter)
                filterlist.add(TextInputFilters.createLowerCaseFilter())
            }

            "SL" -> {
                if (!AppUtils2.isBlankValue(regex)) {
                    filterlist.add(TextInputFilters.createRegexFilter(regex))
                }
                // Uses the compat lower-case filter, unlike "CL" and "L", and adds it after the
                // regex filter.
                filterlist.add(TextInputFilters.createLowerCaseFilterCompat())
            }

            "N" -> controledittext.inputType = InputType.TYPE_CLASS_NUMBER

            "U" -> {
                // AllCaps precedes the regex filter here, so the regex sees upper-cased text.
                filterlist.add(InputFilter.AllCaps())
                if (!AppUtils2.isBlankValue(regex)) {
                    filterlist.add(TextInputFilters.createRegexFilter(regex))
                }
            }

            "L" -> {
                filterlist.add(TextInputFilters.createLowerCaseFilter())
                if (!AppUtils2.isBlankValue(regex)) {
                    filterlist.add(TextInputFilters.createRegexFilter(regex))
                }
            }

            "PWD" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT
                // Masks the displayed characters while the input type stays plain text.
                controledittext.transformationMethod = android.text.method.PasswordTransformationMethod()
            }

            "T" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                // Despite the capitalising input type, the digits filter restricts what is
                // accepted.
                filterlist.add(TextInputFilters.digitsFilter)
            }

            "AT" -> {
                filterlist.add(TextInputFilters.alphanumericFilter)
                // The title-case filters are built from the edit text itself, so they are tied to
                // this field.
                filterlist.addAll(TextInputFilters.withTitleCaseFilters(controledittext))
            }

            "AU" -> {
                filterlist.add(TextInputFilters.alphanumericFilter)
                filterlist.add(InputFilter.AllCaps())
            }

            "C" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT
                filterlist.add(TextInputFilters.lettersFilter)
            }

            "CU" -> {
                filterlist.add(TextInputFilters.lettersFilter)
                filterlist.add(InputFilter.AllCaps())
                // The letters filter and AllCaps restrict input, while the cap-characters flag
                // asks the keyboard for capitals.
                controledittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            "ST" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                if (!AppUtils2.isBlankValue(regex)) {
                    filterlist.add(TextInputFilters.createRegexFilter(regex))
                }
            }

            "SU" -> {
                controledittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                if (!AppUtils2.isBlankValue(regex)) {
                    filterlist.add(TextInputFilters.createRegexFilter(regex))
                }
                // Unlike "U", the regex filter here runs before AllCaps, so it checks the text
                // before upper-casing.
                filterlist.add(InputFilter.AllCaps())
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The simple break strategy exists only from API 23, so older devices keep their
            // default wrapping.
            controledittext.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }
        // Assigned once after all branches so every collected filter takes effect together; the
        // assignment replaces the edit text's existing filter array.
        controledittext.filters = filterlist.toTypedArray()
        // The button dispatcher is called with no event name, while the edit text below uses
        // "ONCOMPLETION" and also receives the TextInputLayout.
        ControlEventDispatcher((activity), button, currentControlData, mFormViewPresenter,mCurrentData, null, { }, { }).dispatchEvent()
        ControlEventDispatcher((activity), controledittext, currentControlData, mFormViewPresenter,mCurrentData, null, { }, { },txtlt).dispatchEvent("ONCOMPLETION")


    }

    /**
     * Returns the metadata captured by the last renderFormControl call.
     */
    override fun getCurrentData(): JSONObject {
        return this.currentControlData
    }
}
