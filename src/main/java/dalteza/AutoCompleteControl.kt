/*
 * Renders a form field as an autocomplete text box and fills its suggestion list from the source
 * named by DATA_SOURCE in the control definition: a business object map ("BO"), fixed values
 * ("FIXED"), a locally stored list ("LOV") or an online lookup ("ONLINE"). Loaded entries become
 * AutoCompleteLov items through the presenter and are kept in lovList, which maps between
 * displayed values, codes and parent codes. An online lookup runs either once on a background
 * thread or on text changes, after a length threshold and with throttling. Setup ends by building
 * an ONITEMSELECTED dispatcher whose handler writes the parent code and code for the current text
 * back to the presenter.
 */
package dalteza

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CustomAutoCompleteView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AutoCompleteControl : FormFieldRenderer {

    /**
     * Set by renderFormControl; reading it through getCurrentData before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject
    /**
     * Replaced as a whole on every load, so code and value lookups only see the latest loaded
     * list.
     */
    private var lovList = ArrayList<AutoCompleteLov>()
    /**
     * One adapter serves every load; attachTextWatcher asks it whether the typed text already
     * matches before fetching again.
     */
    val adapter = AutoCompleteAdapter(R.layout.auto_complete_item, ArrayList())

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        position: Int, isInlineForm: Boolean
    ) {
        this.currentControlData = currentControlData
        val view = activity.layoutInflater.inflate(R.layout.item_autocomplete_textview, null, false)
        mFormsLayoutll.addView(view)
        val id = currentControlData.optString("CONTROL_ID")
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[id] = this

        val autoCompleteTextView =
            view.findViewById<View>(dataon.decimal.R.id.auto_complete_textView) as CustomAutoCompleteView
        val setGuardian = view.findViewById<View>(dataon.decimal.R.id.til_guardian_state) as TextInputLayout
        val llAutoCompleteLayout = view.findViewById<View>(dataon.decimal.R.id.ll_autoComplete_layout) as LinearLayout
        setGuardian.hint = buildCaption(currentControlData, activity)

        // Example: FORM_ID "F1", FORM_HEADER "Head", id "12" and CAPTION "Name" give
        // "F1(Head)~~$12(Name)".
        Logger.setChildID(
            "" + mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")~~" + "$" + id + "(" + currentControlData.optString(
                "CAPTION"
            ) + ")"
        )

        applyVisibility(mFormViewPresenter, currentControlData, llAutoCompleteLayout, setGuardian, isInlineForm, activity)
        if (currentControlData.optString("DISABLE_COPY").equals("Y", ignoreCase = true)) {
            autoCompleteTextView.disableCopy()
        }

        setGuardian.tag = id
        // CONTROL_ID must be numeric here, and again in populateAdapterFromArray, or
        // Integer.valueOf throws NumberFormatException.
        llAutoCompleteLayout.id = Integer.valueOf(id)
        val maxLength = currentControlData.optInt("MAX_VALUE_LENGTH")
        val filterArray = ArrayList<InputFilter>()

        // A missing MAX_VALUE_LENGTH reads as 0 and adds no limit; 20 caps input at 20 characters.
        // Assigning the array replaces any filters already on the view.
        if (maxLength != 0) {
            filterArray.add(InputFilter.LengthFilter(maxLength))
        }
        autoCompleteTextView.filters = filterArray.toTypedArray()

        setupAutoComplete(
            activity,
            currentControlData,
            mFormViewPresenter,
            position,
            mCurrentData,
            setGuardian,
            autoCompleteTextView
        )
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    private fun setupAutoComplete(
        activity: Activity,
        c: JSONObject,
        b: FormViewPresenter,
        i1: Int,
        i: JSONObject,
        mTextInputLayout: TextInputLayout,
        f: AutoCompleteTextView
    ) {
        // Passes no explicit initial value, so the text comes from the presenter label or
        // DEFAULT_VALUE.
        setupAutoComplete(activity, c, b, i1, i, mTextInputLayout, f, null)
    }

    fun setupAutoComplete(
        activity: Activity,
        c: JSONObject,
        b: FormViewPresenter,
        i1: Int,
        i: JSONObject,
        mTextInputLayout: TextInputLayout,
        f: AutoCompleteTextView,
        a1: String?
    ) {
        // Keeps the chosen row position, as a string, in the view's tag.
        f.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            f.tag = position.toString()
        }

        // Precedence for the initial code: a non-blank a1, else the presenter label for
        // ASSOCIATED_ATTRIBUTE_ID + ".CODE", else DEFAULT_VALUE. Example: a1 null, label blank,
        // DEFAULT_VALUE "X" gives "X".
        var z = b.getLabel(c.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE")
        if (!AppUtils2.isBlankValue(a1)) {
            z = a1!!
        }
        if (AppUtils2.isBlankValue(z)) {
            z = c.optString("DEFAULT_VALUE")
        }
        if (!AppUtils2.isBlankValue(z)) {
            f.setText(z)
        }

        val controlDfn = c.optJSONObject("CG_CONTROL_DFN")
        val controlDfnRow = controlDfn?.optJSONObject("CG_CONTROL_DFN_ROW")
        val dataSource = controlDfnRow?.optString("DATA_SOURCE")
        // Taken from the definition row, falling back to the control's own BR_APPLICABILITY when
        // the row or its key is absent.
        val brApplicability = controlDfnRow?.optString("BR_APPLICABILITY", null)
            ?: c.optString("BR_APPLICABILITY")
        var responseArray: JSONArray? = null

        // A null or unrecognised source loads nothing and leaves responseArray null.
        when (dataSource) {
            "BO" -> {
                // CG_OBJ_MAP is required here; the non-null cast throws when it is absent.
                val cgObjMap = controlDfnRow!!.opt("CG_OBJ_MAP") as Any
                responseArray = toJsonArray(cgObjMap, activity)
            }
            "FIXED" -> {
                val fixedValues = controlDfnRow!!.opt("CG_VALUES_MST")
                if (fixedValues is JSONArray) {
                    // Parsing the string form gives a separate array, so later changes to it leave
                    // the control definition untouched.
                    responseArray = JSONArray(fixedValues.toString())
                }
            }
            "LOV" -> {
                val dbHelper = LovRegistry.getInstance(activity)
                val propertyId = controlDfnRow!!.optString("LOV_PROPERTY_ID")
                // A null registry or a blank result leaves responseArray null.
                val lovsData = dbHelper?.findValue("tb_lov_mst", "DATA_OBJECT", "MASTER_TYPE", propertyId)
                if (!AppUtils2.isBlankValue(lovsData)) {
                    try {
                        // Malformed stored data shows a toast and leaves the list unloaded.
                        responseArray = JSONArray(lovsData!!)
                    } catch (e: JSONException) {
                        AppUtils2.showToast(activity, activity.getString(R.string.jsonException))
                    }
                }
            }
            "ONLINE" -> {
                // Reached only when controlDfnRow was non-null, because DATA_SOURCE was read from
                // it.
                val triggerOnTextChange = c.optJSONObject("CG_CONTROL_DFN").optJSONObject("CG_CONTROL_DFN_ROW")
                    .optString("TRIGGER_ONTEXTCHANGE")
                if ("Y" == triggerOnTextChange) {
                    attachTextWatcher(c, f, activity, b, i1, z, brApplicability)
                } else {
                    // Load the whole list once in the background
                    Thread(Runnable {
                        b.loadWithCallback(
                            c,
                            "AC",
                            object : ResponseCallback4<FormEvent> {
                                override fun onResult(t: FormEvent, objects: String) {
                                    super.onResult(t, objects)
                                    if (!AppUtils2.isBlankValue(objects)) {
                                        responseArray = JSONArray(objects)
                                        val controlId = c.optString("CONTROL_ID")
                                        // Populates here directly because the responseArray check
                                        // after the when block does not wait for this background
                                        // load.
                                        populateAdapterFromArray(
                                            responseArray!!,
                                            controlId,
                                            f,
                                            b,
                                            i1,
                                            z,
                                            brApplicability
                                        )
                                    }
                                }
                            })
                    }).start()
                }
            }
        }

        // Applies lists obtained synchronously from the BO, FIXED and LOV sources.
        responseArray?.let {
            val controlId = c.optString("CONTROL_ID")
            populateAdapterFromArray(it, controlId, f, b, i1, z, brApplicability)
        }

        // The handler refreshes the presenter, then sends the parent code and code matching the
        // current text; text not found in lovList sends "" for both.
        val dispatcher = ControlEventDispatcher(
            activity,
            f,
            c,
            b,
            i,
            { s ->
                b.refresh()
                b.updateData(c, getParentCodeForValue(f.text.toString()), i)
                b.mergeData(c, getCodeForValueByText(f.text.toString()), i)
                s?.invoke(null)
            },
            {},
            {},
            mTextInputLayout
        )
        dispatcher.dispatchEvent("ONITEMSELECTED")
    }

    private fun attachTextWatcher(
        obj: JSONObject,
        view: AutoCompleteTextView,
        activity: Activity,
        oh: FormViewPresenter,
        i: Int,
        s: String?,
        s1: String?
    ) {
        // Defaults are 700 ms and 3 characters; non-numeric values make toInt or toLong throw on
        // each keystroke.
        val keyStrokeDuration = obj.optString("KEYSTROKE_DURATION", "700")
        val searchThreshold = obj.optString("SEARCH_THRESHOLD", "3")
        // Captured by the watcher and shared across keystrokes; it is set only when a fetch
        // starts.
        var mLastSearch: Long = 0

        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
            override fun onTextChanged(sequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val length = sequence!!.length
                if (length >= searchThreshold.toInt()) {
                    val now = System.currentTimeMillis()
                    // Throttle searches to one per keystroke duration
                    if (!mLastSearch.equals(0)) {
                        // Example: last fetch at 1000 ms and now 1500 ms gives diff 500, under
                        // 700, so this keystroke is skipped.
                        val diff = now - mLastSearch
                        if (diff < keyStrokeDuration.toLong()) {
                            return
                        }
                    }
                    // Skips the fetch when the adapter already matches the typed text.
                    if (!adapter.matchesText(sequence.toString())) {
                        mLastSearch = now
                        Thread(Runnable {
                            oh.loadWithCallback(
                                obj,
                                "AC",
                                object : ResponseCallback4<FormEvent> {
                                    override fun onResult(t: FormEvent, objects: String) {
                                        super.onResult(t, objects)
                                        if (!AppUtils2.isBlankValue(objects)) {
                                            try {
                                                val data = JSONArray(objects)
                                                val controlId = obj.optString("CONTROL_ID")
                                                // Passes the setup-time code s, so when s is
                                                // non-blank each load resets the text to that code's
                                                // display value.
                                                populateAdapterFromArray(data, controlId, view, oh, i, s, s1)
                                            } catch (ignored: Exception) {
                                                // Parse or populate errors are logged and the
                                                // current list stays as it was.
                                                Logger.logException(ignored)
                                            }
                                        }
                                    }
                                })
                        }).start()
                    }
                }
            }
        })
    }

    /**
     * Returns the first match when values repeat, and "" when nothing matches.
     */
    private fun getCodeForValueByText(text: String): String {
        for (lov in lovList) {
            if (lov.value == text) {
                return lov.code ?: ""
            }
        }
        return ""
    }

    /**
     * Same first-match rule as getCodeForValueByText, reading parent_code instead.
     */
    private fun getParentCodeForValue(pValue: String): String {
        for (lov in lovList) {
            if (lov.value == pValue) {
                return lov.parent_code ?: ""
            }
        }
        return ""
    }

    private fun populateAdapterFromArray(
        json: JSONArray,
        controlId: String,
        view: AutoCompleteTextView,
        oh: FormViewPresenter,
        i: Int,
        s: String?,
        s1: String?
    ) {
        // The presenter builds the entries from the raw array, the numeric control id and the
        // BR_APPLICABILITY value s1.
        val lov = oh.getLovList(Integer.valueOf(controlId).toInt(), json, s1)
        lovList = ArrayList()
        lovList.addAll(lov)
        // Turns the code into its display value; a code not in the new list sets the text to "".
        if (!AppUtils2.isBlankValue(s)) {
            view.setText(getValueForCode(s))
        }

        adapter.setItems(lov)
        view.setAdapter(adapter)
        view.setDropDownBackgroundResource(R.color.spinner_back_color)
        // Suggestions filter from the first typed character.
        view.threshold = 1

        // Replaced on each load; focusing an empty box opens the full list if it has entries.
        view.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && view.text.isEmpty() && lov.isNotEmpty()) {
                view.showDropDown()
            }
        }
    }

    /**
     * A blank code returns "" without scanning the list.
     */
    private fun getValueForCode(code: String?): String {
        if (AppUtils2.isBlankValue(code)) {
            return ""
        }
        for (lov in lovList) {
            if (lov.code == code) {
                return lov.value ?: ""
            }
        }
        return ""
    }
}
