/*
 * Renders a checkbox-group form control from JSON control data into an Android layout.
 * renderFormControl inflates the row, registers this renderer in the presenter's widgetMap, and
 * applies the caption, orientation and tags. It then calls loadValues, which picks option data by
 * DATA_SOURCE and hands it to populateCheckBoxes to build one CheckBox per option and tick those
 * that match the current value. currentControlData is set at the start of renderFormControl and
 * returned by getCurrentData, so getCurrentData throws if it is called before any render. Most
 * interface members only forward to FormFieldUtils, passing this renderer.
 */
package dalteza

import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.dalnelix.R.Id
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.LinearLayoutCheckbox
import org.json.JSONArray
import org.json.JSONObject

class FormCheckBoxControl : FormFieldRenderer {

    /**
     * lateinit, so reading it before renderFormControl has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentControlData: JSONObject

    override fun optKeyString(data: JSONObject, key: String, allowEmpty: Boolean): String {
        return FormFieldUtils.optKeyString(this, data, key, allowEmpty)
    }

    override fun hasKey(json: JSONObject, key: String, allowEmpty: Boolean): Boolean =
        FormFieldUtils.hasKey(this, json, key, allowEmpty)

    override fun appendToArray(target: JSONArray, source: Any?) {
        FormFieldUtils.appendToArray(this, target, source)
    }

    override fun buildLabel(str: String): Spanned {
        return FormFieldUtils.toHtmlSpanned(this, str)
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    /**
     * Forwards to FormFieldUtils.applyVisibility. renderFormControl passes the outer
     * ll_checkbox_layout as view and the inner LinearLayoutCheckbox as checkboxLayout.
     */
    fun bindControl (
        formPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        checkboxLayout: View?,
        triggersVisitor: Boolean,
        activity: HostActivity
    ) {
        FormFieldUtils.applyVisibility(
            this,
            formPresenter,
            currentControlData,
            view,
            checkboxLayout,
            triggersVisitor,
            activity
        )
    }

    override fun renderFormButtons(layout: LinearLayout, buttonDescriptors: ArrayList<JSONObject>, formPresenter: FormViewPresenter, formData: JSONObject, activity: HostActivity, currentControlPosition: Boolean, actionbuttonPosition: String) {
        FormFieldUtils.onFormButtons(this, layout, buttonDescriptors, formPresenter, formData, activity, currentControlPosition, actionbuttonPosition)
    }

    /**
     * Returns exactly what FormFieldUtils.isVerticalOrientation reports. A false result makes
     * populateCheckBoxes give shaped buttons per-item margins.
     */
    fun isHorizontal(orientation: String) =
        FormFieldUtils.isVerticalOrientation(this, orientation)

    fun shouldShowTooltip() = FormFieldUtils.hasTooltip(this)

    fun buildValuesFromObjMap(structure: Any, activity: Activity): JSONArray {
        return FormFieldUtils.toJsonArray(this, structure, activity)
    }

    override fun buildCaption(
        controlData: JSONObject,
        activity: HostActivity
    ) = FormFieldUtils.buildCaption(this, controlData, activity)

    override fun renderFormControl(
        root: LinearLayout,
        controlData: JSONObject,
        formPresenter: FormViewPresenter,
        modelFormData: JSONObject,
        activity: HostActivity,
        currentFormCount: Int,
        open: Boolean
    ) {
        // Stored first so that getCurrentData already answers during the delegated calls below.
        currentControlData = controlData
        val controlId = controlData.optString("CONTROL_ID")
        // Inflated with no parent and then added to root by hand, so the row's own layout params
        // are not resolved against root during inflation.
        val binding =
            activity.layoutInflater.inflate(
                R.layout.item_checkbox_row,
                null,
                false
            )
        root.addView(binding)
        (formPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val tooltipView = binding.findViewById<LinearLayout>(IdResources.checkbox_tool_tip_info)
        val caption = binding.findViewById<TextView>(IdResources.tv_checkbox_caption)
        val inputLayout = binding.findViewById<TextInputLayout>(IdResources.til_checkBox)
        val checkLay = binding.findViewById<LinearLayoutCheckbox>(IdResources.llcb_checkbox_layout)
        val orientation = controlData.optString("LV_ORIENTATION")
        checkLay.setOrientation(isHorizontal(orientation))

        val checkboxLayout = binding.findViewById<LinearLayout>(IdResources.ll_checkbox_layout)
        // The caption is shown only for a non-blank CAPTION; otherwise it keeps the visibility set
        // in the layout XML.
        if (!isBlankValue(controlData.optString("CAPTION"))) {
            caption.visibility = View.VISIBLE
            caption.text = buildCaption(controlData, activity)
        }
        checkLay.tag = controlId
        inputLayout.tag = controlId
        // An empty ITEMS_COUNT_IN_ROW leaves the default; a non-numeric value throws
        // NumberFormatException.
        val itemCount = controlData.optString("ITEMS_COUNT_IN_ROW")
        if (itemCount.isNotEmpty())
            checkLay.setItemCountInRow(itemCount.toInt())
        // CONTROL_ID must parse as an Int: "42" gives view id 42, while an empty or non-numeric id
        // throws.
        checkboxLayout.id = controlId.toInt()
        // Options are loaded before bindControl. For the ONLINE source they arrive later through a
        // callback, so the checkboxes may not exist yet when bindControl runs.
        loadValues(activity, controlData, formPresenter, inputLayout, checkLay, modelFormData)
        // Example: FORM_ID "F1", FORM_HEADER "Main", id "42" and CAPTION "Pick" give
        // "F1(Main)~~42(Pick)".
        Logger.setChildID("${modelFormData.optString("FORM_ID")}(${modelFormData.optString("FORM_HEADER")})~~$controlId(${controlData.optString("CAPTION")})")
        Logger.recordLog("CONTROL_ID--[$controlId]", activity)
        bindControl(
            formPresenter,
            controlData,
            checkboxLayout,
            checkLay,
            open,
            activity
        )
        // Visibility depends on shouldShowTooltip, but the click listener is attached in every
        // case.
        if (shouldShowTooltip()) tooltipView.visibility = View.VISIBLE
        tooltipView.setOnClickListener(CheckBoxClickListener(formPresenter, binding, controlData))
    }


    /**
     * On click, passes the whole inflated row and its control data to formPresenter.attachToView.
     */
    class CheckBoxClickListener(
        private val formPresenter: FormViewPresenter,
        private val parentView: View,
        private val controlData: JSONObject
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            formPresenter.attachToView(parentView, controlData)
        }
    }

    /**
     * Resolves the value to preselect in this order: a non-blank checkValue, else the presenter
     * label for ASSOCIATED_ATTRIBUTE_ID plus ".CODE" (attribute "A7" looks up "A7.CODE"), else
     * DEFAULT_VALUE.
     */
    fun loadValues(
        activity: Activity,
        controlData: JSONObject,
        formPresenter: FormViewPresenter,
        txtInputLayout: TextInputLayout,
        layout: LinearLayout,
        currentFormData: JSONObject,
        checkValue: String? = null
    ) {
        val defaultValue = controlData.optString("DEFAULT_VALUE")
        val associatedAttributeId = controlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE"
        // A blank label becomes "", so the DEFAULT_VALUE fallback below applies.
        var value: String = formPresenter.getLabel(associatedAttributeId).let {
            if (isBlankValue(it)) "" else it
        }
        if (!isBlankValue(checkValue)) value = checkValue!!
        if (isBlankValue(value)) value = defaultValue
        val controlDefn = controlData.optJSONObject("CG_CONTROL_DFN")

        // Prefer row-level fields when available
        val row = controlDefn?.optJSONObject("CG_CONTROL_DFN_ROW")
        // optString with a null fallback yields null when the row lacks the key, so the
        // control-level BR_APPLICABILITY is used instead.
        val applicability = row?.optString("BR_APPLICABILITY", null) ?: controlData.optString("BR_APPLICABILITY")
        // Without CG_CONTROL_DFN_ROW, or with an unrecognised DATA_SOURCE, no checkboxes are
        // built.
        if (row != null) {
            when (row.optString("DATA_SOURCE")) {
                "FIXED" -> {
                    // CG_VALUES_MST may hold an array or a single object. A single object is
                    // wrapped in a one-element array, and any other type is ignored.
                    val fixed = row.opt("CG_VALUES_MST")
                    when (fixed) {
                        is JSONArray -> populateCheckBoxes(fixed, layout, controlData, value, txtInputLayout, formPresenter, activity, applicability, currentFormData)
                        is JSONObject -> populateCheckBoxes(JSONArray().put(fixed), layout, controlData, value, txtInputLayout, formPresenter, activity, applicability, currentFormData)
                    }
                }
                "LOV" -> {
                    // A null registry, or a null or blank lookup result, leaves the layout
                    // untouched.
                    val db = LovRegistry.getInstance(activity)
                    val lovString = db?.findValue(
                        "tb_lov_mst",
                        "DATA_OBJECT",
                        "MASTER_TYPE",
                        row.optString("LOV_PROPERTY_ID")
                    )
                    lovString?.let { res ->
                        if (!isBlankValue(res)) {
                            // Text starting with "[" is parsed as an array; anything else is
                            // parsed as one object and wrapped. Malformed text throws
                            // JSONException.
                            if (res.startsWith("[")) {
                                populateCheckBoxes(JSONArray(res), layout, controlData, value, txtInputLayout, formPresenter, activity, applicability, currentFormData)
                            } else {
                                val obj = JSONObject(res)
                                val arr = JSONArray().put(obj)
                                populateCheckBoxes(arr, layout, controlData, value, txtInputLayout, formPresenter, activity, applicability, currentFormData)
                            }
                        }
                    }
                }
                "BO" -> {
                    val structure = row.opt("CG_OBJ_MAP")
                    populateCheckBoxes(buildValuesFromObjMap(structure, activity), layout, controlData, value, txtInputLayout, formPresenter, activity, applicability, currentFormData)
                }
                "ONLINE" -> {
                    // Each call starts a new Thread; the options are built later, in
                    // OnlineDataCallback.onResult.
                    Thread(OnlineDataLoader(formPresenter, controlData, layout, value, txtInputLayout, activity, applicability, currentFormData)).start()
                }
            }
        }
    }

    /**
     * Holds everything populateCheckBoxes needs, so that the asynchronous callback can build the
     * options once data arrives.
     */
    private inner class OnlineDataLoader(
        private val formPresenter: FormViewPresenter,
        private val controlData: JSONObject,
        private val layout: LinearLayout,
        private val value: String,
        private val textInputLayout: TextInputLayout,
        private val activity: Activity,
        private val applicability: String,
        private val currentFormData: JSONObject
    ) : Runnable {
        override fun run() {
            formPresenter.loadWithCallback(controlData, "CB", OnlineDataCallback())
        }

        private inner class OnlineDataCallback : ResponseCallback4<FormEvent> {

            /**
             * The result must be JSON array text: blank results are skipped, and anything else
             * throws JSONException.
             */
            override fun onResult(type: FormEvent, result: String) {
                super.onResult(type, result)
                if (!isBlankValue(result)) {
                    val jArray = JSONArray(result)
                    populateCheckBoxes(jArray, layout, controlData, value, textInputLayout, formPresenter, activity, applicability, currentFormData)
                }
            }
        }
    }

    /**
     * Rebuilds the option checkboxes from jsonArray, filtering by business rule, styling shaped
     * buttons, labelling, tagging, preselecting and wiring an event dispatcher for each one.
     */
    private fun populateCheckBoxes(
        jsonArray: JSONArray,
        layout: LinearLayout,
        controlData: JSONObject,
        value: String,
        txtInputLayout: TextInputLayout?,
        formPresenter: FormViewPresenter,
        activity: Activity,
        applicability: String,
        currentFormData: JSONObject
    ) {
        // Clears existing children, so reloading the control replaces options instead of appending
        // to them.
        layout.removeAllViewsInLayout()
        val size = jsonArray.length()
        for (i in 0 until size) {
            var obj = jsonArray.optJSONObject(i)
            // An entry may carry its real payload as JSON text under CG_VALUES_MST_ROW; when that
            // is non-blank, the parsed object replaces the entry.
            val jsonStr = obj.optString("CG_VALUES_MST_ROW")
            if (jsonStr != null && !isBlankValue(jsonStr)) {
                obj = JSONObject(jsonStr)
            }

            // Filtering applies only when applicability is "Y", case-insensitive. Skipped entries
            // still advance i, which the margin logic below relies on.
            if (applicability.equals("Y", ignoreCase = true)) {
                if (!ActionFilter.evaluateBusinessRule(activity, formPresenter.getSelectedValues(), obj.optInt("FILTER_BUSINESS_ID"))) {
                    continue
                }
            }

            val checkBox = activity.layoutInflater.inflate(R.layout.item_checkbox, null, false)
            val buttonShape = controlData.optString("BUTTON_SHAPE")
            // Sizing, margins and padding apply only to a non-empty BUTTON_SHAPE other than
            // "DEFAULT".
            if (buttonShape != "" && buttonShape != "DEFAULT") {
                var params: LinearLayout.LayoutParams
                // Unless SHAPE_SIZE is EXPANDING, width 0 with weight 1 makes the buttons share
                // the row width equally. This needs layout to be a LinearLayoutCheckbox.
                if (controlData.optString("SHAPE_SIZE") != "EXPANDING") {
                    (layout as LinearLayoutCheckbox).setWeight(true)
                    params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                } else {
                    params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                val sizeOfButton = controlData.optString("SIZE_AS_FRACTION_OF_ROW")
                // Parsed as an Int and used as the minimum width in pixels; a non-numeric value
                // throws.
                if (sizeOfButton != "") checkBox.minimumWidth = sizeOfButton.toInt()

                val orientation = controlData.optString("LV_ORIENTATION")
                // With three items the margins are (0,5,10,5), then (10,5,10,5), then (10,5,0,5).
                // A single item matches the last-item branch first and gets (10,5,0,5).
                if (!isHorizontal(orientation)) {
                    if (i == jsonArray.length() - 1)
                        params.setMargins(10, 5, 0, 5)
                    else if (i == 0)
                        params.setMargins(0, 5, 10, 5)
                    else
                        params.setMargins(10, 5, 10, 5)
                }
                // Requires the root view of item_checkbox to be a CheckBox.
                val cb = checkBox as CheckBox
                cb.gravity = Gravity.CENTER
                cb.layoutParams = params
                checkBox.setPadding(30, 10, 30, 10)
            }
            layout.addView(checkBox)
            val tvCheckbox = checkBox.findViewById<CheckBox>(Id.checkbox)
            // The label comes from lowercase "value" before "VALUE". It is evaluated against the
            // presenter's selected values, and a non-String result throws ClassCastException.
            if (obj.has("value")) {
                val evalStr = obj.optString("value")
                val resultValue = RuleRegistry.evaluate(evalStr, formPresenter.getSelectedValues(), activity)
                tvCheckbox.text = resultValue as String
            } else if (obj.has("VALUE")) {
                val evalStr = obj.optString("VALUE")
                val resultValue = RuleRegistry.evaluate(evalStr, formPresenter.getSelectedValues(), activity)
                tvCheckbox.text = resultValue as String
            }
            // Tag priority is VALUE_ID, then code, then CODE. With all three blank the tag stays
            // unset and this option is never preselected.
            if (!isBlankValue(obj.optString("VALUE_ID"))) {
                tvCheckbox.tag = obj.optString("VALUE_ID")
            } else if (!isBlankValue(obj.optString("code"))) {
                tvCheckbox.tag = obj.optString("code")
            } else if (!isBlankValue(obj.optString("CODE"))) {
                tvCheckbox.tag = obj.optString("CODE")
            }

            // A value of "A~C" splits into ["A","C"], which ticks the boxes tagged "A" and "C". A
            // value without "~" is compared whole.
            val compareValues = ArrayList<String?>()
            val replacer = Regex("~")
            if (replacer.containsMatchIn(value)) {
                val returnValues = replacer.split(value, 0)
                for (value in returnValues) compareValues.add(value)
            } else {
                compareValues.add(value)
            }

            if (value != null) {
                if (compareValues.contains(tvCheckbox.tag)) {
                    tvCheckbox.isChecked = true
                }
            }

            // Styling runs over the whole layout on every iteration, so earlier buttons are
            // restyled as each new one is added.
            if (buttonShape != "" && buttonShape != "DEFAULT") {
                val checkBoxShape = controlData.optString("BUTTON_SHAPE")
                val colorEnabled = controlData.optString("FILL_COLOR_SEELCT")
                val colorDisabled = controlData.optString("FILL_COLOR_DESEELCT")
                Utils.styleOptionButtons(layout, checkBoxShape, colorEnabled, colorDisabled, activity)
            }
            // A dispatcher is built for each checkbox with no-op success and failure callbacks,
            // and the ONCHECKEDCHANGED event is then dispatched.
            val controlListener = ControlEventDispatcher(
                activity,
                tvCheckbox,
                controlData,
                formPresenter,
                currentFormData,
                successCallback = NoOpStringCallback,
                failureCallback = NoOpStringCallbackTwo,
                textInputLayout = txtInputLayout
            )
            controlListener.dispatchEvent("ONCHECKEDCHANGED")
        }
    }
    /**
     * Accepts and discards a nullable String; used as the dispatcher's success callback.
     */
    object NoOpStringCallback : (String?) -> Unit {
        override fun invoke(name: String?) { }
    }

    /**
     * Identical no-op, used as the failure callback.
     */
    object NoOpStringCallbackTwo : (String?) -> Unit {
        override fun invoke(p1: String?) {}
    }
}
