/*
 * Renders one autocomplete text field inside a form from a JSON control definition and keeps its
 * suggestion list. renderFormControl inflates the layout and registers this renderer in the
 * presenter's widget map under the control id. It then sets the label, visibility and input
 * limits, installs a text watcher, and hands off to setupAutoComplete. setupAutoComplete fills the
 * starting text and loads raw options from one of four data sources, and populateAdapter filters
 * them through the presenter and attaches the adapter. lastInput, set by the text watcher, is read
 * back by the item-click listener to rebuild the text around an "@", while the remaining helper
 * overrides forward to FormFieldUtils with this renderer.
 */
package dalteza

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CustomAutoCompleteView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AutoCompleteControl2(): FormFieldRenderer
{
    // Set at the start of renderFormControl; because the property is lateinit, getCurrentData
    // throws if it is called before that.
    lateinit var currentControlData: JSONObject
    // Latest text that contained an "@", saved by the text watcher; the item-click listener keeps
    // everything in it up to the first "@".
    var lastInput: String = ""
    // Replaced by populateAdapter with the presenter-filtered options, so it holds only the set
    // from the most recent load.
    var lovList: ArrayList<AutoCompleteLov> = arrayListOf()

    override fun getCurrentData(): JSONObject
    {
        return currentControlData
    }
    override fun hasKey(jsonObject: JSONObject, key :String, ignoreNull: Boolean): Boolean{
        return FormFieldUtils.hasKey(this, jsonObject, key, ignoreNull)
    }

    override fun buildLabel(label: String): Spanned{
        return FormFieldUtils.toHtmlSpanned(this, label)
    }

    override  fun renderFormButtons(mFormsLayoutll: LinearLayout, currentFormButtonData: ArrayList<JSONObject>, mFormViewPresenter: FormViewPresenter,
                                    mCurrentData: JSONObject, activity: HostActivity, isShiftEnabled: Boolean, buttonType: String)
    {
        return FormFieldUtils.onFormButtons(this, mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, isShiftEnabled, buttonType)
    }

    override  fun optKeyString(jsonObject: JSONObject, key: String, ignoreNull: Boolean): String
    {
        return FormFieldUtils.optKeyString(this, jsonObject, key, ignoreNull)
    }

    override fun appendToArray(arr: JSONArray, toAppend: Any?)
    {
        return FormFieldUtils.appendToArray(this, arr, toAppend)
    }

    // Used by the BO data source to turn CG_OBJ_MAP into the raw option array that
    // setupAutoComplete passes to populateAdapter.
    fun buildJsonArray(cgObjMap: Any, activity: Activity): JSONArray
    {
        return FormFieldUtils.toJsonArray(this,cgObjMap, activity)
    }

    fun toSpannedLabel(jsonObject: JSONObject, activity: HostActivity): Spanned
    {
       return FormFieldUtils.buildCaption(this,jsonObject, activity)
    }

    override fun renderFormControl(mFormsLayoutll: LinearLayout,
                          currentControlData: JSONObject,
                          mFormViewPresenter: FormViewPresenter,
                          mCurrentData: JSONObject,
                          activity: HostActivity,
                          fullScreenMode: Int, isReadOnlyLoad: Boolean) {
        // Stored first so getCurrentData returns this control's definition once the renderer is
        // registered in the widget map below.
        this.currentControlData = currentControlData
        var controlId = currentControlData.optString("CONTROL_ID")
        val layout = activity.layoutInflater.inflate(R.layout.item_autocomplete_textview, null, false)
        mFormsLayoutll.addView(layout)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controlId, this)

        var text_view_autoCompletePrediction: CustomAutoCompleteView  = layout.findViewById(IdResources.auto_complete_textView)
        val text_view_autoCompleteHint: TextInputLayout = layout.findViewById(IdResources.til_guardian_state)
        val rl_autoCompleteLayout: LinearLayout = layout.findViewById(IdResources.ll_autoComplete_layout)


        text_view_autoCompleteHint.hint = toSpannedLabel(currentControlData, activity)

        /*do visibility and bind mode*/

        bindControl(mFormViewPresenter, currentControlData, rl_autoCompleteLayout, text_view_autoCompleteHint, isReadOnlyLoad, activity)

        // Compared case-insensitively, so "y" or "Y" disables copying; any other value or a
        // missing key leaves copying on.
        if(currentControlData.optString("DISABLE_COPY").equals("Y", true)){
            text_view_autoCompletePrediction.disableCopy()
        }

        text_view_autoCompleteHint.tag = controlId
        // CONTROL_ID must be numeric text, since toInt throws NumberFormatException otherwise;
        // populateAdapter converts the same id again.
        rl_autoCompleteLayout.id = controlId.toInt()
        // optInt gives 0 when the key is missing or not a number, and 0 is taken to mean no length
        // limit.
        val maxLen = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filters: ArrayList<InputFilter> = arrayListOf()
        if (maxLen != 0) {
            filters.add(InputFilter.LengthFilter(maxLen))
        }
        // Assigning the array replaces any filters the view already had, so with no limit the
        // field ends up with none.
        text_view_autoCompletePrediction.filters = filters.toTypedArray()


        text_view_autoCompletePrediction.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Steers when the dropdown appears through threshold, the count of typed characters
            // needed before filtering starts. With "@" present the threshold equals the current
            // length, so suggestions show at once ("ann@" gives 4 for 4 characters). Without it
            // the threshold is one more than the length ("ann" gives 4 for 3 characters), so they
            // stay hidden. Empty text leaves the threshold as it was.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any error shown on the input layout is cleared as soon as the text changes.
                text_view_autoCompleteHint.error = null
                if (s.toString().contains("@")) {
                    lastInput = s.toString()
                    text_view_autoCompletePrediction.threshold = s.toString().length
                } else {
                    if (s!! != "") {
                        text_view_autoCompletePrediction.threshold = s.toString().length + 1
                    }
                }

            }

        })



        setupAutoComplete(activity, currentControlData, mFormViewPresenter, fullScreenMode,
                mCurrentData , text_view_autoCompleteHint, text_view_autoCompletePrediction)

    }


  fun bindControl(mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, ll_autoComplete_layout: View,
                           til_gaurdian_state: View?, isReadOnlyLoad: Boolean, activity: HostActivity){
      FormFieldUtils.applyVisibility(this, mFormViewPresenter, currentControlData,ll_autoComplete_layout, til_gaurdian_state, isReadOnlyLoad, activity)
  }


    fun setupAutoComplete(context: Activity, currentControlData: JSONObject, mDataBinder: FormViewPresenter,
                                  position: Int, mCurrentMstData: JSONObject, mTextInputLayout: TextInputLayout,
                                  autoCompleteTextView: AutoCompleteTextView, overrideValue: String? = null) {
        autoCompleteTextView.onItemClickListener = AdapterView.OnItemClickListener { av, _, j, l ->
            autoCompleteTextView.setText(lastInput.substring(0, lastInput.indexOf("@") + 1) + (av.getItemAtPosition(j) as AutoCompleteLov).value)
            autoCompleteTextView.setSelection(autoCompleteTextView.text.length)
            autoCompleteTextView.tag = "$j"
        }


        val bindAttributeId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
        var value = mDataBinder.getLabel(bindAttributeId)


        // Starting text priority: a non-blank overrideValue first, then the presenter's label for
        // the associated attribute, then DEFAULT_VALUE.
        if(!AppUtils2.isBlankValue(overrideValue)){
            value = overrideValue!!
        }
        if (AppUtils2.isBlankValue(value)) {
            value = currentControlData.optString("DEFAULT_VALUE")
        }
        if (!AppUtils2.isBlankValue(value)) {
            autoCompleteTextView.setText(value)
        }

        var arr: JSONArray? = null

        val cgControlDfn = currentControlData.optJSONObject("CG_CONTROL_DFN")
        val cgControlDfnRow = cgControlDfn?.optJSONObject("CG_CONTROL_DFN_ROW")
        val dataSource = cgControlDfnRow?.optString("DATA_SOURCE")

        // The row's BR_APPLICABILITY wins; optString with a null fallback yields null when that
        // key is absent, so the control's own value is used, as it also is when there is no
        // definition row.
        val brApplicability = cgControlDfnRow?.optString("BR_APPLICABILITY", null) ?: currentControlData.optString("BR_APPLICABILITY")

        // Without a definition row no options are loaded and arr stays null, so no adapter is
        // attached.
        if (cgControlDfnRow != null) {
                when (dataSource) {
                    "FIXED" -> {
                        val optJson = cgControlDfnRow.opt("CG_VALUES_MST")

                        if (optJson is JSONArray) {
                            // Rebuilt from its string form, so the adapter gets a new array rather
                            // than the one inside the definition; a CG_VALUES_MST that is not an
                            // array loads nothing.
                            arr = JSONArray(optJson.toString())
                        }
                    }
                    "LOV" -> {
                        var lovList: String?
                        val yd = LovRegistry.getInstance(context)
                        // Looks up the stored option list for this control's LOV_PROPERTY_ID; if
                        // it does not parse, a toast is shown and arr stays null.
                        lovList = yd?.findValue("tb_lov_mst", "DATA_OBJECT","MASTER_TYPE",cgControlDfnRow.optString("LOV_PROPERTY_ID"))

                        if (!AppUtils2.isBlankValue(lovList)) {
                            try {
                                arr = JSONArray(lovList)
                            } catch (e: JSONException) {
                                AppUtils2.showToast(context, context.getString(R.string.jsonException))
                            }

                        }

                    }
                    "BO" -> {
                        val cgObjmap = cgControlDfnRow.opt("CG_OBJ_MAP") as Any

                        arr = buildJsonArray(cgObjmap, context)
                    }
                    "ONLINE" -> {
                        // The ONLINE source loads on a new thread through the presenter with the
                        // "AC" tag; its callback parses the mapped JSON and calls populateAdapter
                        // directly, and a blank response adds no options.
                        var th = object : Thread() {
                            override fun run() {
                                mDataBinder.loadWithCallback(currentControlData, "AC", object : ResponseCallback4<FormEvent>{
                                    override fun onResult(t: FormEvent, mappedDataJson: String) {
                                        super.onResult(t, mappedDataJson)
                                        if(!AppUtils2.isBlankValue(mappedDataJson)) {
                                            arr = JSONArray(mappedDataJson)

                                            val controlId: String = currentControlData.optString("CONTROL_ID")

                                            populateAdapter(context, arr!!, controlId ,autoCompleteTextView, mDataBinder, position, value, brApplicability)
                                        }
                                    }
                                })

                                }
                        }
                        th.start()
                    }
                    else->{}
                }
        }
        val controlId = currentControlData.optString("CONTROL_ID")
        // Runs for the FIXED, LOV and BO sources once arr is set; a null arr (no row, unknown
        // source or parse failure) skips the adapter.
        arr?.also {
            populateAdapter(context, it, controlId, autoCompleteTextView, mDataBinder, position, value, brApplicability)
        }
    }

    fun populateAdapter(context: Activity, values: JSONArray, controlId: String, autoCompleteTextView: AutoCompleteTextView,
                                mDataBinder: FormViewPresenter, position: Int, value: String?, brApplicability: String)
    {
        // The presenter filters the raw options for this control id and BR_APPLICABILITY; the same
        // filtered list feeds both lovList and the adapter.
        val filteredArr = mDataBinder.getLovList(controlId.toInt(), values, brApplicability)
        lovList = ArrayList<AutoCompleteLov>()
        lovList.addAll(filteredArr)
        if(!AppUtils2.isBlankValue(value))
        {
            autoCompleteTextView.setText(value)
        }

        val adapter = AutoCompleteAdapter(
                R.layout.auto_complete_item,
                filteredArr)

        autoCompleteTextView.setAdapter(adapter)
        autoCompleteTextView.setDropDownBackgroundResource(R.color.spinner_back_color)

        // Opens the full list on focus only when position, which is the fullScreenMode passed in
        // by renderFormControl, is 0, the field is empty and at least one option exists.
        autoCompleteTextView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && position == 0) {
                if (autoCompleteTextView.text.isEmpty() && filteredArr.isNotEmpty()) {
                    autoCompleteTextView.showDropDown()
                }
            }
        }
    }


}
