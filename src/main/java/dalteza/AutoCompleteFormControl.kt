/*
 * Renders one autocomplete form field from a JSON control definition and registers itself in the
 * presenter's widget map under CONTROL_ID. The field's text comes from the associated attribute's
 * label or DEFAULT_VALUE, and it applies visibility and an optional length limit. Suggestions come
 * from the control row's DATA_SOURCE: BO, FIXED and LOV are read on the calling thread, while
 * ONLINE is fetched on a background thread. setupAutoComplete binds whichever array arrives.
 * ONITEMSELECTED is dispatched right after loading starts, so ONLINE suggestions may not be bound
 * yet at that point.
 */
package dalteza

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class AutoCompleteFormControl : FormFieldRenderer {

    /**
     * Assigned by renderFormControl; calling getCurrentData before rendering throws, because the
     * property is lateinit.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        formsLayout: LinearLayout,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        formData: JSONObject,
        activity: HostActivity,
        actionType: Int,
        isViewMode: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")

        val rootView: View =
            activity.layoutInflater.inflate(R.layout.item_ac_hidden, null, false)
        formsLayout.addView(rootView)
        (formPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val autoCompleteTextView = rootView.findViewById<AutoCompleteTextView>(dataon.decimal.R.id.auto_complete_textView)
        val textInputLayout = rootView.findViewById<TextInputLayout>(dataon.decimal.R.id.til_guardian_state)
        val llAutoCompleteLayout = rootView.findViewById<LinearLayout>(dataon.decimal.R.id.ll_autoComplete_layout)
        textInputLayout.hint = buildCaption(currentControlData, activity)

        val associatedAttributeId =
            currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        // A non-blank presenter label wins; when the label is blank, DEFAULT_VALUE is used, and if
        // that is blank too the text is left unset.
        val defaultValue = formPresenter.getLabel(associatedAttributeId)
                .takeIf { !AppUtils2.isBlankValue(it) }
                ?: currentControlData.optString("DEFAULT_VALUE")

        if (!AppUtils2.isBlankValue(defaultValue)) {
            autoCompleteTextView.setText(defaultValue)
        }

        Logger.setChildID("${formData.optString("FORM_ID")}(${formData.optString("FORM_HEADER")})~~$controlId(${currentControlData.optString("CAPTION")})")
        Logger.setChildID("${formData.optString("FORM_ID")}~~$controlId")
        applyVisibility(formPresenter, currentControlData, llAutoCompleteLayout, null, isViewMode, activity)

        textInputLayout.tag = controlId
        // toInt throws NumberFormatException when CONTROL_ID is not numeric, so a control id like
        // "12" works but "A12" fails here.
        llAutoCompleteLayout.id = controlId.toInt()
        val maxValueLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filters = ArrayList<InputFilter>()
        // optInt yields 0 when MAX_VALUE_LENGTH is absent, so 0 means no limit and the field gets
        // an empty filter array.
        if (maxValueLength != 0) {
            filters.add(InputFilter.LengthFilter(maxValueLength))
        }
        autoCompleteTextView.filters = filters.toTypedArray()

        // Only a click on a suggestion sets the tag, as the position in string form (the third
        // item gives "2"); typed text leaves it unchanged.
        autoCompleteTextView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
                autoCompleteTextView.tag = "$position"
            }

        loadAutoCompleteValues(currentControlData, controlId, autoCompleteTextView, formPresenter, activity)

        val checkBoxBinder = ControlEventDispatcher(
            activity, autoCompleteTextView, currentControlData, formPresenter, formData,
            null, {}, {}, textInputLayout, null
        )
        checkBoxBinder.dispatchEvent("ONITEMSELECTED")
    }

    private fun loadAutoCompleteValues(
        currentControlData: JSONObject,
        controlId: String,
        autoCompleteTextView: AutoCompleteTextView,
        formPresenter: FormViewPresenter,
        activity: HostActivity
    ) {
        // Declared as a var outside the when block so the ONLINE callback can assign it from its
        // own thread.
        var jsonArray: JSONArray? = null

        val controlData = currentControlData.optJSONObject("CG_CONTROL_DFN")
        val controlRow = controlData?.optJSONObject("CG_CONTROL_DFN_ROW")
        // Null when CG_CONTROL_DFN or its row is missing; it is passed through unchanged to
        // getLovList.
        val brApplicability = controlRow?.optString("BR_APPLICABILITY")

        if (controlRow != null) {
            val dataSource = controlRow.optString("DATA_SOURCE")
            when (dataSource) {
                "BO" -> {
                    val cgObjMap = controlRow.opt("CG_OBJ_MAP") as Any
                    jsonArray = toJsonArray(cgObjMap, activity)
                }
                "FIXED" -> {
                    val cgValue = controlRow.opt("CG_VALUES_MST")
                    if (cgValue is JSONArray) {
                        // Parsing the string form builds a separate array, so later changes do not
                        // touch the control definition.
                        jsonArray = JSONArray(cgValue.toString())
                    }
                }
                "LOV" -> {
                    val db = LovRegistry.getInstance(activity)
                    // Queries tb_lov_mst with these column names and LOV_PROPERTY_ID; a null or
                    // blank result leaves jsonArray null and binds nothing.
                    val tempJson = db?.findValue(
                        "tb_lov_mst", "DATA_OBJECT",
                        "MASTER_TYPE", controlRow.optString("LOV_PROPERTY_ID")
                    )
                    if (tempJson != null && !AppUtils2.isBlankValue(tempJson)) {
                        jsonArray = JSONArray(tempJson)
                    }
                }
                "ONLINE" -> {
                    // Values are fetched on a background thread and bound once the response arrives
                    val controlId1 = controlId
                    // The null check after the when block does not wait for this thread, so this
                    // callback binds the online values itself once a non-blank response arrives.
                    Thread {
                        formPresenter.loadWithCallback(currentControlData, "AC", object :
                            ResponseCallback4<FormEvent> {
                            override fun onResult(param: FormEvent, response: String) {
                                super.onResult(param, response)
                                if (!AppUtils2.isBlankValue(response)) {
                                    jsonArray = JSONArray(response)
                                    setupAutoComplete(
                                        jsonArray!!,
                                        controlId1,
                                        autoCompleteTextView,
                                        formPresenter,
                                        brApplicability
                                    )
                                }
                            }
                        })
                    }.start()
                }
            }
        }
        // Binding happens here for the BO, FIXED and LOV sources; an empty array still installs an
        // adapter with no items.
        if (jsonArray != null) {
            setupAutoComplete(
                jsonArray!!,
                controlId,
                autoCompleteTextView,
                formPresenter,
                brApplicability
            )
        }
    }

    private fun setupAutoComplete(
        jsonArray: JSONArray,
        controlId: String,
        autoCompleteTextView: AutoCompleteTextView,
        formPresenter: FormViewPresenter,
        brApplicability: String?
    ) {
        // The presenter turns the raw array into list items, using the numeric control id and the
        // applicability value.
        val lovList: List<AutoCompleteLov> =
            formPresenter.getLovList(controlId.toInt(), jsonArray, brApplicability)
        autoCompleteTextView.setAdapter(AutoCompleteAdapter(R.layout.auto_complete_item, lovList))
        autoCompleteTextView.setDropDownBackgroundResource(R.color.spinner_back_color)
        // Open the suggestions as soon as the field gains focus, if there are any
        autoCompleteTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && lovList.isNotEmpty()) {
                autoCompleteTextView.showDropDown()
            }
        }
    }

}
