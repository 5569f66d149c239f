/*
 * Renders a multi-select form control from a JSON control definition: a caption, a tap target that
 * opens a checklist dialog, and a FlexboxLayout of chips for the chosen items. renderFormControl
 * builds the view and calls loadLovs, which fills lovList from one of four data sources and
 * installs the touch listener that opens showSelectionDialog. The dialog narrows the list by a
 * parent control's selection, marks items checked to match the current chips, and on Done checks
 * the minimum count, rebuilds the chips and runs the control's event actions. The chip container,
 * child index 1 of the TextInputLayout, is the state shared between dialog openings: each chip's
 * tag holds its AutoCompleteLov, and syncCheckedState reads those tags back.
 */
package dalteza

import dalteza.NotifyUtils.showDialog
import androidx.core.content.ContextCompat
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

class MultiSelectSpinner : FormFieldRenderer {

    private val logTag = "MultiSelectSpinnerImpl"

    /**
     * Set only by renderFormControl, so getCurrentData throws if it is called before the control
     * has been rendered.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData
    /**
     * loadLovs clears this by casting it to ArrayList, and the touch listener passes it on as
     * ArrayList, so every list assigned here has to be an ArrayList for those casts to succeed.
     */
    var lovList: List<AutoCompleteLov> = ArrayList<AutoCompleteLov>()

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity, hshCount: Int,
        and: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData!!.optString("CONTROL_ID")
        val currentView = activity.layoutInflater.inflate(R.layout.multi_choice_item_spinner, null, false)
        // After the view is attached, the control registers itself under its CONTROL_ID in the
        // presenter's widget map; that cast requires the presenter to be a FormViewPresenterImpl.
        mFormsLayoutll.addView(currentView)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        var spinner: TextView = currentView.findViewById(IdResources.spinner)
        var btnInfo = currentView.findViewById<LinearLayout>(IdResources.multiselect_spinner_tool_tip_info)
        // Placeholder text only; chosen items are shown as chips, not in this TextView.
        spinner.text = "Please select"

        val textinput: TextInputLayout = currentView.findViewById(IdResources.til_Spinner)
        val tvCaption: TextView = currentView.findViewById(IdResources.tv_spinner_caption)
        val llSpinner: LinearLayout = currentView.findViewById(IdResources.ll_item_spinner)
        var caption = buildCaption(currentControlData!!, activity)

        if (!AppUtils2.isBlankValue(caption))
            tvCaption.setText(caption)
        else
            tvCaption.visibility  = View.GONE

            // The if/else above covers only the caption line, so this logging and applyVisibility
            // run for every control. The child ID has the form
            // FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), e.g. 12(Leave)~~345(Type).
            Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + controlId + "(" + currentControlData!!.optString("CAPTION") + ")")
            Logger.recordLog("CONTROL_ID" + "--[" + controlId + "]", activity)
            applyVisibility(mFormViewPresenter, currentControlData!!, llSpinner, spinner, and, activity)


        llSpinner.tag = controlId
        spinner.tag = controlId
        textinput.tag = controlId
        // toInt throws NumberFormatException when CONTROL_ID is missing (optString gives an empty
        // string) or not numeric.
        llSpinner.id = controlId.toInt()

        // findAll keeps its default of false here, so the chips saved in the presenter are
        // restored on first render.
        loadLovs(activity, currentControlData !!, mFormViewPresenter, mCurrentData,textinput,spinner)

        if (hasTooltip())
            btnInfo.visibility = View.VISIBLE

        // The listener is attached even when the info button stays hidden because hasTooltip() is
        // false.
        btnInfo.setOnClickListener {
            mFormViewPresenter.attachToView(currentView,currentControlData!!)
        }
    }

    /**
     * Fills lovList according to the DATA_SOURCE in CG_CONTROL_DFN_ROW, then either clears the
     * chips (findAll) or restores them, and rebinds the tap listener so that it captures this
     * call's arguments.
     */
    fun loadLovs(activity: Activity, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject,textInputLayout :TextInputLayout, spinner :View, findAll: Boolean =false) {
        (lovList as ArrayList<AutoCompleteLov>).clear()
        var lovValues: JSONArray = JSONArray();
        var controlId = 0
        var lovtype: String? = null
        var br_applicability: String? = null
        // optInt yields 0 when CONTROL_ID is absent, and that 0 is passed to getLovList.
        controlId = currentControlData!!.optInt("CONTROL_ID")
        val cgDfn: JSONObject? = currentControlData!!.optJSONObject("CG_CONTROL_DFN")
        var cgDfnRow: JSONObject? = null

        if (cgDfn != null)
            cgDfnRow = cgDfn!!.optJSONObject("CG_CONTROL_DFN_ROW")

        if (cgDfnRow != null) {
            lovtype = cgDfnRow!!.optString("DATA_SOURCE")
            br_applicability = cgDfnRow!!.optString("BR_APPLICABILITY")

        }
        when (lovtype) {
            "LOV" -> {
                // LOV source: reads DATA_OBJECT from tb_lov_mst where MASTER_TYPE equals
                // LOV_PROPERTY_ID. A missing registry or a blank value leaves an empty array, so
                // getLovList receives no entries.
                var lovdata: String? = null;

                val ls =
                    LovRegistry.getInstance(activity)
                if (ls != null) {
                    val propertyId = cgDfnRow!!.optString("LOV_PROPERTY_ID")
                    val table = "tb_lov_mst"
                    val fieldToReturn = "DATA_OBJECT"
                    val whereClause = "MASTER_TYPE"

                    lovdata = ls.findValue(table, fieldToReturn, whereClause, propertyId)
                }
                if (!AppUtils2.isBlankValue(lovdata))
                    lovValues = JSONArray(lovdata)
                lovList = mFormViewPresenter.getLovList(controlId, lovValues, br_applicability)
            }

            "ONLINE" ->
                Thread {
                    // ONLINE source: the request runs on a worker thread. The mapped list is
                    // assigned on the UI thread, the same thread as the touch listener that reads
                    // lovList. A blank response leaves the list empty.
                    mFormViewPresenter.loadWithCallback(currentControlData!!, "LV", object :
                        ResponseCallback4<FormEvent> {
                        override fun onResult(responseObj: FormEvent, messageText: String) {
                            if (!AppUtils2.isBlankValue(messageText)) {
                                lovValues = JSONArray(messageText)
                                val loadedLovs = mFormViewPresenter.getLovList(controlId, lovValues, br_applicability)
                                activity.runOnUiThread { lovList = loadedLovs }
                            }
                        }
                    })
                }.start()


            "BO" -> {
                // BO source: CG_OBJ_MAP is passed through toJsonArray before being mapped.
                var modCgobjmap :Any = cgDfnRow!!.opt("CG_OBJ_MAP")
                var lovObjMap: JSONArray = toJsonArray(modCgobjmap, activity)
                lovList =
                    mFormViewPresenter.getLovList(controlId, lovObjMap, br_applicability)
            }

            "FIXED" -> {
                // FIXED source: used only when CG_VALUES_MST is a JSONArray; any other shape
                // leaves lovList empty. The array is copied by reparsing its text.
                var lovobj = cgDfnRow!!.opt("CG_VALUES_MST")
               if(lovobj is JSONArray){
                   lovValues = JSONArray(lovobj.toString())
                   lovList = mFormViewPresenter.getLovList(controlId, lovValues, br_applicability)
               }
            }
        }
        
        // findAll removes every chip and unchecks every item. Otherwise the chips are rebuilt from
        // the presenter's saved label.
        if (findAll) {
            val flexBox: FlexboxLayout = textInputLayout.getChildAt(1) as FlexboxLayout
            flexBox.removeAllViews()

            for (modAutoCompLov in lovList) {
                modAutoCompLov.isChecked = false
            }
        }else{
            restoreSelectedChips(currentControlData,mFormViewPresenter,textInputLayout)
        }
            // ACTION_DOWN is consumed only when there are items to show. Returning false in every
            // other case leaves normal touch handling to the view.
            spinner.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        if (!lovList.isNullOrEmpty()) {
                            showSelectionDialog(
                                activity,
                                lovList as ArrayList<AutoCompleteLov>,
                                textInputLayout,
                                currentControlData,
                                mFormViewPresenter,
                                mCurrentData
                            )
                            return true
                        }
                    }
                    return false
                }
            })
    }

    /**
     * Expects the presenter's label for ASSOCIATED_ATTRIBUTE_ID to be JSON array text of
     * AutoCompleteLov objects. A blank or malformed label throws inside the try; the error is
     * logged and no chips are added.
     */
    fun restoreSelectedChips(
        formControlData: JSONObject,
        oh: FormViewPresenter,
        textinput: TextInputLayout
    ) {
        try {
            val label = oh.getLabel(formControlData.optString("ASSOCIATED_ATTRIBUTE_ID"))
            val jsonArray = JSONArray(label)

            // A TypeToken is needed because generic erasure leaves Gson no other way to learn the
            // element type.
            val listType: Type = object : TypeToken<ArrayList<AutoCompleteLov?>?>() {}.type

            val tagList: ArrayList<AutoCompleteLov> = Gson().fromJson(jsonArray.toString(), listType)

            val flexLayout: FlexboxLayout = textinput.getChildAt(1) as FlexboxLayout
            addChips(flexLayout, tagList)
        } catch (e: Exception) {
            Logger.logDebug(logTag, e.message)
        }
    }


    private fun showSelectionDialog(
        activity: Activity,
        lovList: ArrayList<AutoCompleteLov>,
        textinput: TextInputLayout,
        formControlData: JSONObject,
        oh: FormViewPresenter,
        mCurrentData: JSONObject,
    ) {
        // An empty MAX_VALUE_LENGTH or MIN_VALUE_LENGTH means no limit. A non-empty value is
        // parsed with toInt where it is used.
        val maxvalue = formControlData.optString("MAX_VALUE_LENGTH")
        val minvalue = formControlData.optString("MIN_VALUE_LENGTH")
        val messageId = formControlData.optString("MESSAGE_ID_MIN_VALUE")
        // Custom text for the minimum-count message. When it is empty, a built-in message is used
        // on Done instead.
        val msgText = CopManager.getMessage(messageId, activity)

        val builder = AlertDialog.Builder(activity)

        val view = LayoutInflater.from(activity).inflate(R.layout.multi_choice_layout, null)
        builder.setView(view)

        val title: TextView = view.findViewById(IdResources.multiSelectTitle)
        val search: SearchView = view.findViewById(IdResources.searchView)
        search.queryHint = Utils.getMessage(R.string.search_hint, "DEF112",builder.context)

        val addSearch = formControlData.optString("ADD_SEARCH")

        // The search box is shown only when ADD_SEARCH is exactly "Y".
        if (addSearch == "Y")
            search.visibility = View.VISIBLE
        else
            search.visibility = View.GONE

        // This cast requires the activity to be a HostActivity.
        val caption = buildCaption(formControlData, activity as HostActivity)
        val strCaption = caption.toString()
        if (!AppUtils2.isBlankValue(caption)){
            title.setText(caption)
            title.setSelected(true)
        }else
            title.visibility = View.GONE

        val llParent: ViewGroup = view.findViewById(IdResources.login_top_rl)
        if (BuildConfig.USE_BG_IMAGE)
            llParent.background = ContextCompat.getDrawable(activity, R.drawable.background)
        else
            llParent.background = ContextCompat.getDrawable(activity, R.drawable.background_color)

        val btnDone: Button = view.findViewById(IdResources.btn_done)
        val btnCancel: Button = view.findViewById(IdResources.btn_cancel)
        val rvDialog: RecyclerView = view.findViewById(IdResources.list_multichoice)

        rvDialog.layoutManager = LinearLayoutManager(activity)

        // This is the chip container that addChips fills and syncCheckedState reads.
        val flexLayout: FlexboxLayout = textinput.getChildAt(1) as FlexboxLayout

        // Returns the input list itself unless a parent control has selected values, in which case
        // it returns a new filtered list.
        val lovLst = filterLovs(lovList,mCurrentData, formControlData,oh)
        // Checked flags are rebuilt from the chips before sorting, so the sort below sees the
        // current selection.
        syncCheckedState(lovLst, textinput)

        // The sort key is !isChecked, and false orders before true, so checked items move to the
        // top. The sort is stable, so each group keeps its original order: for example [A, B*, C,
        // D*] becomes [B*, D*, A, C].
        if (lovLst.size > 1) {
            lovLst.sortWith(Comparator { item1, item2 ->
                (!item1.isChecked).compareTo(!item2.isChecked)
            })
        }
        // A separate copy that the search listener refills, so the full lovLst is never emptied by
        // a search.
        val lFilteredList: ArrayList<AutoCompleteLov> = ArrayList<AutoCompleteLov>(lovLst)

        // With no maximum, the adapter's cap is the item count, e.g. 7 items give a cap of 7.
        // Otherwise the cap is MAX_VALUE_LENGTH parsed as an integer.
        val adapter = if (maxvalue == "")  MultiChoiceLovAdapter(lovLst, lovLst.size) else MultiChoiceLovAdapter(lovLst, maxvalue.toInt())
        rvDialog.adapter = adapter
        rvDialog.addItemDecoration(DividerItemDecoration(rvDialog.context as Context, DividerItemDecoration.VERTICAL))
        val dialog = builder.create()
        dialog.show()

        // serach filter
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Each query filters the full lovLst from scratch, case-insensitively. A null
                // query leaves the list empty.
                lFilteredList.clear()
                for (item in lovLst) {
                    if (newText != null) {
                        if (item.value?.contains(newText, true)!!) {
                            lFilteredList.add(item)
                        }
                    }
                }
                adapter.updateList(lFilteredList)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                Utils.hideKeyboard(activity)
                return false
            }
        })

        btnDone.setOnClickListener {
            // The items are read back from the adapter, so the checked flags reflect the user's
            // ticks in the dialog.
            val cbLovModel: MutableList<AutoCompleteLov> = adapter.getItems()
            // The callback ignores the code it receives and only merges this control's data into
            // the current form data.
            val onDialogItemSelected: ((code: String?) -> Unit) = { code ->
                oh.mergeData(formControlData, null, mCurrentData)
            }
            val selectedItems = mutableListOf<AutoCompleteLov>()

            for (lov in cbLovModel) {
                if (lov.isChecked) {
                    selectedItems.add(lov)
                }
            }

            // With no limits the dialog simply closes. With a minimum, too few ticks show a
            // message and keep the dialog open: for example, MIN_VALUE_LENGTH 2 with one tick
            // gives "Select atleast minimum 2 option". The maximum is not checked here; it is only
            // passed to the adapter as its cap.
            if (minvalue == "" && maxvalue == "") {
                dialog.dismiss()
                // The removal is posted, and addChips also posts each add, so the removal runs
                // first in the queue and only the new chips remain.
                flexLayout.post { flexLayout.removeAllViews() }
            } else {
                if (minvalue != "" && selectedItems.size < minvalue.toInt()) {
                    showDialog(activity, msgText.ifEmpty { "Select atleast minimum " +minvalue+ " option" }, { }, true)
                    return@setOnClickListener
                } else {
                    dialog.dismiss()
                    flexLayout.post { flexLayout.removeAllViews() }
                }
            }

            // The error is cleared only when something is selected. An empty selection leaves no
            // chips and keeps any existing error.
            if (selectedItems.isNotEmpty()) {
                textinput.isErrorEnabled = false
                textinput.error = ""
                addChips(flexLayout, selectedItems)
            }

            // Actions run only after validation has passed. A single definition object uses its
            // CNTRL_EVENT_ACTIONS_DFN_ROW, an array runs each element in order, and any other
            // value calls performAction once with null.
            val triggerObj: JSONObject? = formControlData.opt("CNTRL_EVENT_ACTIONS_DFN") as? JSONObject
            val cntrlEventDfn: JSONArray
            var actionDfn: JSONObject?
            if (triggerObj != null) {
                actionDfn = triggerObj!!.optJSONObject("CNTRL_EVENT_ACTIONS_DFN_ROW")
                PerformAction().performAction(activity, actionDfn, formControlData!!, oh,onDialogItemSelected, { })
            } else {
                if (formControlData.opt("CNTRL_EVENT_ACTIONS_DFN") is JSONArray) {
                    cntrlEventDfn = formControlData!!.opt("CNTRL_EVENT_ACTIONS_DFN") as JSONArray
                    for (i in 0 until cntrlEventDfn.length()) {
                        actionDfn = cntrlEventDfn.getJSONObject(i)
                        PerformAction().performAction(activity,actionDfn, formControlData,oh,onDialogItemSelected, { })
                    }
                } else {
                    PerformAction().performAction(activity, null, formControlData,oh,onDialogItemSelected, { })
                }
            }
        }

        // Cancel leaves the chips untouched. The next opening resets the checked flags from those
        // chips through syncCheckedState.
        btnCancel.setOnClickListener {
            dialog.cancel()
        }
    }

    /**
     * Finds the row for this control's PARENT_CONTROL_ID in CONTROLS_MST, which may be a single
     * object row or an array. If the presenter holds a non-empty selection for that parent, only
     * items whose parent_code is in it are kept. For example, parent selection ["A"] with items
     * coded A and B keeps only A; with no parent selection the list is returned unchanged.
     */
    fun filterLovs(
        lovLst: ArrayList<AutoCompleteLov>,
        mCurrentData: JSONObject,
        formControlData: JSONObject,
        oh: FormViewPresenter
    ): ArrayList<AutoCompleteLov> {
        var modifiedControlObj : ArrayList<AutoCompleteLov> = lovLst
        val Parent_id = optKeyString(formControlData!!, "PARENT_CONTROL_ID", true)
        var controlData = JSONArray()
        val controlDataObj = mCurrentData!!.opt("CONTROLS_MST")
        if (controlDataObj is JSONObject)
            controlData.put(controlDataObj!!.optJSONObject("CONTROLS_MST_ROW"))
        else if (controlDataObj is JSONArray)
            controlData =  controlDataObj

        for (i in 0 until controlData.length()) {
            val fieldLabels: JSONObject = controlData.getJSONObject(i)
            // CONTROL_ID is read as an integer and then turned into text, so it compares with
            // Parent_id as a string.
            val parent_id = fieldLabels.optInt("CONTROL_ID").toString()

            if (Parent_id == parent_id) {

                oh as FormViewPresenterImpl
                if (oh.getSelectedValues().get(Parent_id) != null) {

                    if ((oh.getSelectedValues().get(Parent_id) as ArrayList<*>).size > 0) {
                        val parentValue = oh.getSelectedValues().get(Parent_id) as ArrayList<String>?
                        modifiedControlObj = ArrayList<AutoCompleteLov>()

                        for (item in lovLst) {

                            if (parentValue != null && parentValue.contains(item.parent_code)) {
                                modifiedControlObj.add(item)
                            }
                        }
                    }
                }
            }
        }
        return modifiedControlObj
    }

    /**
     * Every item is unchecked first, then each chip marks the first item with the same code. With
     * duplicate codes, only the first matching item is checked. Chip tags must be AutoCompleteLov
     * values, as createChipView sets them.
     */
    fun syncCheckedState(lovList: ArrayList<AutoCompleteLov>, textinput: TextInputLayout) {

        val flexLayout = textinput.getChildAt(1) as FlexboxLayout
        val chipCount = flexLayout.childCount

        // Reset all selections first
        lovList.forEach { it.isChecked = false }

        for (i in 0 until chipCount) {
            val chipView = flexLayout.getChildAt(i)
            val lov = chipView.tag as AutoCompleteLov

            // Find matching LOV by code
            lovList.firstOrNull { lov.code == it.code }?.let {
                it.isChecked = true
            }
        }
    }

    /**
     * Each add is posted to the view's queue, so chips appear after any removal that was posted
     * earlier.
     */
    private fun addChips(flexLayout: FlexboxLayout, selectedItems: List<AutoCompleteLov>) {
        for (item in selectedItems) {
            val context: Context = flexLayout.context
            val textView = createChipView(context, item)
            flexLayout.post { flexLayout.addView(textView) }
        }
    }

    /**
     * Builds one chip showing item.value, with the item stored as its tag. The margin and padding
     * values are in raw pixels.
     */
    fun createChipView(context: Context, item: AutoCompleteLov): TextView {
        val params = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(5, 3, 5, 3)

        val textView = TextView(context).apply {
            text = item.value
            tag = item
            setPadding(10, 5, 10, 8)
            textSize = 15f
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.bg_txtview)
            layoutParams = params
        }
        return textView
    }
}
