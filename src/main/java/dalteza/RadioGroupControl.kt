/*
 * Renders one radio-button form control from its JSON definition into a form layout and registers
 * itself in the presenter's widget map under its CONTROL_ID. renderFormControl stores the
 * definition in currentControlData, builds the caption, row and tooltip views, then calls
 * setupOptions. setupOptions picks the option source from DATA_SOURCE in CG_CONTROL_DFN_ROW: FIXED
 * values, an LOV table lookup, a BO object map, or an ONLINE load started on a new thread. Each of
 * these paths fills the group through populateOptions, which filters, inflates, styles, tags and
 * checks one RadioButton per option. Most FormFieldRenderer overrides forward to FormFieldUtils
 * with this renderer as the first argument, so renderFormControl must run before anything reads
 * currentControlData.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopRadioGroup
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

class RadioGroupControl : FormFieldRenderer {
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        sn: Int,
        isEditable: Boolean
    ) {
        // getCurrentData returns this field, and because it is lateinit, reading it before the
        // first render throws UninitializedPropertyAccessException.
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")

        // The row is inflated with a null root and attachToRoot false, so it is attached only by
        // the explicit addView on the next step.
        val viewParent = activity.layoutInflater.inflate(
            R.layout.item_radio_group,
            null,
            false
        )

        // The cast requires the presenter to be a FormViewPresenterImpl; any other implementation
        // makes it throw ClassCastException.
        mFormsLayoutll.addView(viewParent)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap
            .put(mControlID, this)

        val radio_group_tooltip = viewParent.findViewById<LinearLayout>(dataon.decimal.R.id.radio_group_tool_tip_info)
        val tv_caption = viewParent.findViewById<TextView>(dataon.decimal.R.id.tv_caption)

        val etl_caption = currentControlData.optString("CAPTION")
        // A blank CAPTION only hides the caption view; its text is still set from buildCaption,
        // which receives the whole definition.
        if (AppUtils2.isBlankValue(etl_caption)) {
            tv_caption.setVisibility(View.GONE)
        }
        tv_caption.setText(buildCaption(currentControlData, activity))

        val radioGrp = viewParent.findViewById<CopRadioGroup>(dataon.decimal.R.id.radioGroup)
        val tilInputLayout = viewParent.findViewById<TextInputLayout>(dataon.decimal.R.id.til_RadioGroup)
        val ll_item_radio_button = viewParent.findViewById<LinearLayout>(dataon.decimal.R.id.ll_item_radio_button)

        radioGrp.tag = mControlID

        // ITEMS_COUNT_IN_ROW is applied only when present, for example "3" gives
        // setItemCountInRow(3); non-numeric text throws NumberFormatException.
        val itemrowCount = currentControlData.optString("ITEMS_COUNT_IN_ROW")
        if (itemrowCount.isNotEmpty()) {
            radioGrp.setItemCountInRow(itemrowCount.toInt())
        }
        // CONTROL_ID must be a decimal integer string, for example "1042" becomes view id 1042;
        // anything else makes toInt throw.
        ll_item_radio_button.setId(mControlID.toInt())

        // No currentValue is passed here, so the selection comes from the presenter label or
        // DEFAULT_VALUE, and the non-null mCurrentData makes populateOptions dispatch
        // ONCHECKEDCHANGED.
        this.setupOptions(activity, currentControlData, mFormViewPresenter, tilInputLayout, radioGrp, mCurrentData)

        // With FORM_ID "F1", FORM_HEADER "Leave", CONTROL_ID "12" and CAPTION "Type", the child ID
        // is "F1(Leave)~~12(Type)".
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + mControlID + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[$mControlID]", activity)

        applyVisibility(mFormViewPresenter, currentControlData, ll_item_radio_button, radioGrp, isEditable, activity)
        // The tooltip icon becomes visible only when hasTooltip is true, but its click listener is
        // attached either way.
        if (hasTooltip()) {
            radio_group_tooltip.setVisibility(View.VISIBLE)
        }
        radio_group_tooltip.setOnClickListener(TooltipClickListener(mFormViewPresenter, viewParent, currentControlData))
    }

    override fun buildLabel(label: String): Spanned {
        return FormFieldUtils.toHtmlSpanned(this, label)
    }

    override fun hasKey(json: JSONObject, key: String, def: Boolean): Boolean {
        return FormFieldUtils.hasKey(this, json, key, def)
    }

    lateinit var currentControlData: JSONObject
    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        pageindex: Boolean,
        buttonType: String
    ) {
        FormFieldUtils.onFormButtons(
            this,
            mFormsLayoutll,
            currentFormButtonData,
            mFormViewPresenter,
            mCurrentData,
            activity,
            pageindex,
            buttonType
        )
    }

    override fun applyVisibility(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        view1: View?,
        isEditable: Boolean,
        activity: HostActivity
    ) {
        FormFieldUtils.applyVisibility(
            this, mFormViewPresenter, currentControlData, view, view1, isEditable, activity
        )
    }

    override fun isVerticalOrientation(orientation: String): Boolean {
        return FormFieldUtils.isVerticalOrientation(this, orientation)
    }

    override fun hasTooltip(): Boolean {
        return FormFieldUtils.hasTooltip(this)
    }

    override fun optKeyString(json: JSONObject, key: String, def: Boolean): String {
        return FormFieldUtils.optKeyString(this, json, key, def)
    }

    override fun toJsonArray(cgObjMap: Any, activity: Activity): JSONArray {
        return FormFieldUtils.toJsonArray(this, cgObjMap, activity)
    }

    override fun appendToArray(arr: JSONArray, o: Any?) {
        FormFieldUtils.appendToArray(this, arr, o)
    }

    override fun buildCaption(jsonObject: JSONObject, activity: HostActivity): Spanned {
        return FormFieldUtils.buildCaption(this, jsonObject, activity)
    }

    /**
     * Resolves the selected code in this order: a non-blank currentValue, then the presenter label
     * for "<ASSOCIATED_ATTRIBUTE_ID>.CODE", then DEFAULT_VALUE. For example, attribute "GENDER"
     * with an empty label and default "M" preselects the option whose code is "M".
     */
    fun setupOptions (
        activity: Activity,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        textInputLayout: TextInputLayout,
        copRadioGroup: CopRadioGroup,
        currentData: JSONObject? = null,
        currentValue: String? = null
    ) {
        val CG_CONTROL_DFN = "CG_CONTROL_DFN"
        val COL_DATA_SOURCE = "DATA_SOURCE"
        val CG_VALUES_MST = "CG_VALUES_MST"
        val CG_VALUES_MST_ROW = "CG_VALUES_MST_ROW"
        val DB_LOV_MST_LV_DATAOBJECT = "DATA_OBJECT"
        val COL_DEFAULT_VALUE = "DEFAULT_VALUE"
        val COL_ASSOC_ATTR_ID = "ASSOCIATED_ATTRIBUTE_ID"
        // Without CG_CONTROL_DFN or its row, the master is null, so dataSource is null and the
        // when falls to the empty else branch, leaving the group untouched.
        val cgDfnObj = currentControlData.optJSONObject(CG_CONTROL_DFN)
        val mControlMasterJson: JSONObject?
        mControlMasterJson = if (cgDfnObj != null) {
            cgDfnObj.optJSONObject("CG_CONTROL_DFN_ROW")
        } else {
            null
        }
        val dataSource = mControlMasterJson?.optString(COL_DATA_SOURCE)
        val keyValue = currentControlData.optString(COL_ASSOC_ATTR_ID) + ".CODE"
        var widgetValue = mFormViewPresenter.getLabel(keyValue)
        val defaultValue = currentControlData.optString(COL_DEFAULT_VALUE)
        // The two-argument optString returns null when the master row lacks BR_APPLICABILITY, so
        // the Elvis falls back to the control-level value.
        val br_applicability = mControlMasterJson?.optString("BR_APPLICABILITY", null)
            ?:  currentControlData.optString("BR_APPLICABILITY")
        if (!AppUtils2.isBlankValue(currentValue)) {
            widgetValue = currentValue!!
        }
        if (widgetValue.isEmpty()) {
            widgetValue = defaultValue
        }
        when (dataSource) {
            "FIXED" -> {
                // CG_VALUES_MST may hold a single row object, which is wrapped into a one-element
                // array, or an array used as is; any other shape leaves values empty.
                val options = mControlMasterJson!!.opt(CG_VALUES_MST)
                var values = JSONArray()
                if (options is JSONObject) {
                    values.put(options.optJSONObject(CG_VALUES_MST_ROW))
                } else if (options is JSONArray) {
                    values = options
                }
                populateOptions(
                    copRadioGroup,
                    currentControlData,
                    values,
                    widgetValue,
                    textInputLayout,
                    activity,
                    mFormViewPresenter,
                    br_applicability,
                    currentData
                )
            }

            "LOV" -> {
                // The LOV path reads DATA_OBJECT from tb_lov_mst where MASTER_TYPE equals
                // LOV_PROPERTY_ID, and is skipped when the registry instance is null.
                val ods = LovRegistry.getInstance(activity)
                val lvDataObject: String? = if (ods != null) {
                    val lvPropId = mControlMasterJson!!.optString("LOV_PROPERTY_ID")
                    val CG_LOV_MST = "tb_lov_mst"
                    val lovObject = ods.findValue(CG_LOV_MST, DB_LOV_MST_LV_DATAOBJECT, "MASTER_TYPE", lvPropId)
                    lovObject
                } else {
                    null
                }
                // Only a non-blank result starting with "[" is parsed and rendered; otherwise
                // populateOptions is never called, and malformed array text makes JSONArray throw
                // JSONException.
                if (!AppUtils2.isBlankValue(lvDataObject) && lvDataObject!!.startsWith("[")) {
                    val configArray = JSONArray(lvDataObject)
                    populateOptions(
                        copRadioGroup,
                        currentControlData,
                        configArray,
                        widgetValue,
                        textInputLayout,
                        activity,
                        mFormViewPresenter,
                        br_applicability,
                        currentData
                    )
                }
            }

            "BO" -> {
                // The BO path converts CG_OBJ_MAP to an array through toJsonArray before rendering
                // it like the other sources.
                val cgValueMst = mControlMasterJson!!.opt("CG_OBJ_MAP")
                val jsonArray = toJsonArray(cgValueMst, activity)

                populateOptions(
                    copRadioGroup,
                    currentControlData,
                    jsonArray,
                    widgetValue,
                    textInputLayout,
                    activity,
                    mFormViewPresenter,
                    br_applicability,
                    currentData
                )
            }

            "ONLINE" -> {
                // Options are fetched on a background thread and filled in by the callback
                Thread(
                    OnlineLoadTask(
                        mFormViewPresenter,
                        currentControlData,
                        copRadioGroup,
                        widgetValue,
                        textInputLayout,
                        activity,
                        br_applicability,
                        currentData
                    )
                ).start()
                return
            }

            else -> {}
        }
    }

    /**
     * A fresh instance is set on the group at the start of every populateOptions call, built with
     * the activity as its context.
     */
    internal class RadioGroupAdapter(activity: Activity?, context: Context?) :
        BaseRadioAdapter(context)

    /**
     * On click it passes the stored row view, not the clicked tooltip view, together with the
     * control definition to attachToView.
     */
    private class TooltipClickListener(
        private val formPresenter: FormViewPresenter,
        private val view: View,
        private val currentControlData: JSONObject
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            formPresenter.attachToView(this.view, currentControlData)
        }
    }

    private fun populateOptions(
        radioGroup: CopRadioGroup, currentControlData: JSONObject,
        values: JSONArray, valueCode: String?,
        layout: TextInputLayout,
        activity: Activity, formPresenter: FormViewPresenter,
        br_applicability: String?,
        currentData: JSONObject?
    ) {
        // The adapter, orientation and reset are applied before any button is added, and this
        // happens again on each call.
        radioGroup.setAdapter(RadioGroupAdapter(activity, activity))

        val lvOrientation = currentControlData.optString("LV_ORIENTATION")
        radioGroup.setOrientation(isVerticalOrientation(lvOrientation))
        radioGroup.reset()

        val length = values.length()
        for (j in 0..<length) {
            val jsonObject = values.getJSONObject(j)
            // When BR_APPLICABILITY is "Y" in any case, each option's FILTER_BUSINESS_ID, which is
            // 0 when absent, is evaluated against the current selected values, and a failing
            // option is skipped.
            if ("Y".equals(br_applicability, ignoreCase = true)) {
                val br_id = jsonObject.optInt("FILTER_BUSINESS_ID")
                if (!ActionFilter.evaluateBusinessRule(activity, formPresenter.getSelectedValues(), br_id)
                ) {
                    continue
                }
            }
            val li = activity.layoutInflater
            val button = li.inflate(R.layout.item_radio_button, null, false)
            val rb = button as RadioButton
            val shape = currentControlData.optString("BUTTON_SHAPE")
            // Custom layout applies only when BUTTON_SHAPE is neither empty nor "DEFAULT";
            // otherwise the inflated button keeps its own layout.
            if (!shape.equals("") && !shape.equals("DEFAULT")) {
                val shape_size = currentControlData.optString("SHAPE_SIZE")
                var params = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Any SHAPE_SIZE other than "EXPANDING", including empty, gives equal-share
                // buttons with width 0 and weight 1.0; "EXPANDING" keeps wrap_content.
                if (shape_size != "EXPANDING") {
                    radioGroup.setWeight(true)
                    params = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                }
                val sizefractionOfRow = currentControlData.optString("SIZE_AS_FRACTION_OF_ROW")
                if (!sizefractionOfRow.equals("", ignoreCase = true)) {
                    // The value goes to setMinWidth, which takes pixels, so "200" means a 200 px
                    // minimum; non-numeric text throws NumberFormatException.
                    rb.setMinWidth(sizefractionOfRow.toInt())
                }
                val orientationVertical =
                    currentControlData.optString("LV_ORIENTATION")
                // For horizontal rows, outer edges get no margin. With three options, j=0 gets
                // (0,5,10,5), j=1 gets (10,5,10,5) and j=2 gets (10,5,0,5). A single option
                // matches the last-item test first and gets (10,5,0,5). Positions count every
                // entry of values.
                if (!isVerticalOrientation(orientationVertical)) {
                    if (j == values.length() - 1) {
                        params.setMargins(10, 5, 0, 5)
                    } else if (j == 0) {
                        params.setMargins(0, 5, 10, 5)
                    } else {
                        params.setMargins(10, 5, 10, 5)
                    }
                }

                rb.setGravity(Gravity.CENTER)
                rb.setLayoutParams(params)
                rb.setPadding(30, 10, 30, 10)
            }
            // The view id comes from AppUtils2.randomInRange with bounds 1000 and 10000 and a
            // SecureRandom source.
            val randNo = AppUtils2.randomInRange(1000, 10000, SecureRandom())
            rb.setId(randNo)
            // The tag holds the option code, which is what gets compared with valueCode below.
            val code = resolveTag(jsonObject)
            rb.setTag(code)

            val itemValue = resolveValue(jsonObject, formPresenter, activity)
            // An option whose display text resolves blank or null is skipped after its id and tag
            // are set, so it is never added to the group.
            if (AppUtils2.isBlankValue(itemValue)) continue
            rb.text = itemValue
            // The match is exact, case-sensitive String equality between the option code and the
            // resolved selected code.
            if (code == valueCode) {
                rb.isChecked = true
            }

            radioGroup.addButton(rb)
        }
        // Group-wide styling runs once after all buttons are added, using the FILL_COLOR_SEELCT
        // and FILL_COLOR_DESEELCT keys exactly as spelled.
        if (!currentControlData.optString("BUTTON_SHAPE").equals("") && !currentControlData.optString("BUTTON_SHAPE").equals("DEFAULT")) {
            Utils.styleOptionButtons(
                radioGroup,
                currentControlData.optString("BUTTON_SHAPE"),
                currentControlData.optString("FILL_COLOR_SEELCT"),
                currentControlData.optString("FILL_COLOR_DESEELCT"),
                activity
            )
        }
        // The initial render always passes mCurrentData and so dispatches ONCHECKEDCHANGED, while
        // callers that omit currentData skip the event.
        if (currentData != null) {
            ControlEventDispatcher(activity,radioGroup,currentControlData,formPresenter,currentData,null,{},{},layout,null)
                .dispatchEvent("ONCHECKEDCHANGED")
        }
    }


    /**
     * Reads "VALUE" first, then lowercase "value", and runs the text through RuleRegistry.evaluate
     * with the selected values. The result is cast to String, so evaluate must return a non-null
     * String here. It returns null when neither key exists, which populateOptions treats as blank.
     */
    private fun resolveValue(
        jsonObject: JSONObject,
        formPresenter: FormViewPresenter,
        activity: Activity
    ): String? {
        var option: String?
        if (jsonObject.has("VALUE")) {
            option = jsonObject.optString("VALUE")
            option =
                RuleRegistry.evaluate(option, formPresenter.getSelectedValues(), activity) as String
        } else if (jsonObject.has("value")) {
            option = jsonObject.optString("value")
            option =
                RuleRegistry.evaluate(option, formPresenter.getSelectedValues(), activity) as String
        } else {
            option = null
        }
        return option
    }

    // Falls back to VALUE_ID when none of the code keys has a value
    private fun resolveTag(required: JSONObject): String {
        // Precedence is VALUE_ID, then lowercase code, then CODE, so {"code":"A","CODE":"B"}
        // without VALUE_ID yields "A".
        var tag: String = required.optString("VALUE_ID")

        if (!AppUtils2.isBlankValue(required.optString("VALUE_ID"))) {
            tag = required.optString("VALUE_ID")
        } else if (!AppUtils2.isBlankValue(required.optString("code"))) {
            tag = required.optString("code")
        } else if (!AppUtils2.isBlankValue(required.optString("CODE"))) {
            tag = required.optString("CODE")
        }
        return tag
    }


    /**
     * Captures every populateOptions argument so the callback can fill the group later, and is
     * inner so it reaches the enclosing renderer's populateOptions.
     */
    private inner class OnlineLoadTask(
        private val formPresenter: FormViewPresenter,
        private val currentControlData: JSONObject,
        private val radioGroup: CopRadioGroup,
        private val widgetValue: String,
        private val layout: TextInputLayout,
        private val activity: Activity,
        private val br_applicability: String?,
        private val currentData: JSONObject?
    ) : Runnable {

        override fun run() {
            // The "RB" type is passed along with the definition, and the callback receives the
            // response text.
            formPresenter.loadWithCallback(currentControlData, "RB", OnlineLoadCallback())
        }

        private inner class OnlineLoadCallback : ResponseCallback4<FormEvent> {
            override fun onResult(t: FormEvent, objects: String) {
                super.onResult(t, objects)
                // A blank response leaves the group untouched; otherwise the text must parse as a
                // JSON array or JSONArray throws JSONException.
                if (!AppUtils2.isBlankValue(objects)) {
                    val liveMst = JSONArray(objects)
                    populateOptions(
                        radioGroup,
                        currentControlData,
                        liveMst,
                        widgetValue,
                        layout,
                        activity,
                        formPresenter,
                        br_applicability,
                        currentData
                    )
                }
            }
        }
    }
}
