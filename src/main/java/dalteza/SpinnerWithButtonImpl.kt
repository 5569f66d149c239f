/*
 * Renders a form control made of a spinner and an image button from a JSON control definition. It
 * fills the spinner's choices from one of four data sources and keeps the presenter's form data in
 * step with the current selection. renderFormControl inflates the layout, registers the renderer
 * in the presenter's widget map and hands off to parseSpinnerData. That method builds the list,
 * wires event dispatchers for both views and restores the previous selection. The busy flag is
 * shared between restoreSelection and BusyResetCallback, so the first spinner callback after
 * loading only arms the flag instead of applying the selection.
 */
package dalteza

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SpinnerWithButtonImpl : FormFieldRenderer {
    /**
     * Set on each renderFormControl call; getCurrentData throws
     * UninitializedPropertyAccessException if it is called before the first render.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData
    /**
     * While false, a BusyResetCallback invocation only sets it to true; while true, the invocation
     * posts applySelection. parseSpinnerData leaves it false.
     */
    var busy = false

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout, currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject,
        activity: HostActivity, formCounter: Int, isParsed: Boolean
    ) {
        this.currentControlData = currentControlData
        val type = currentControlData.optString("CONTROL_ID")
        // Inflated without a parent and then added, so each call appends one more control row to
        // the end of mFormsLayoutll.
        val controlLayout = activity.layoutInflater.inflate(R.layout.item_spinner_with_button, null, false)
        mFormsLayoutll.addView(controlLayout)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[type] = this
        val spnCG = controlLayout.findViewById<Spinner>(IdResources.spinner)
        val ttipSpinner = controlLayout.findViewById<LinearLayout>(IdResources.spinner_with_button_tool_tip_info)
        val tiLayoutSpinner = controlLayout.findViewById<TextInputLayout>(IdResources.til_Spinner)
        val tvSpinnerCaption = controlLayout.findViewById<TextView>(IdResources.tv_spinner_caption)
        val ll_item_spinner = controlLayout.findViewById<LinearLayout>(IdResources.ll_item_spinner)
        val button= controlLayout.findViewById<ImageView>(IdResources.button)
        val captionSpanned = buildCaption(currentControlData, activity)
        // When the built caption is blank, the caption view is set to GONE rather than left
        // showing empty text.
        if (!AppUtils2.isBlankValue(captionSpanned)) tvSpinnerCaption.text = captionSpanned
        else tvSpinnerCaption.visibility = View.GONE
        button.setImageResource(AppUtils2.getDrawableResourceId(currentControlData.optString("IMAGE_ICON"),activity))
        Logger.setChildID(
            mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString(
                "FORM_HEADER"
            ) + ")" + "~~" + type + "(" + currentControlData.optString("CAPTION") + ")"
        )
        Logger.recordLog("CONTROL_ID--[$type]", activity)
        applyVisibility(mFormViewPresenter, currentControlData, ll_item_spinner, spnCG, isParsed, activity)
        ll_item_spinner.tag =  type
        spnCG.tag = type
        tiLayoutSpinner.tag = type
        // CONTROL_ID must be a decimal integer string here, because toInt throws
        // NumberFormatException otherwise; for example, "105" becomes view id 105.
        ll_item_spinner.id= type.toInt()
        parseSpinnerData(activity, currentControlData, mFormViewPresenter, mCurrentData, tiLayoutSpinner, spnCG,button)
        if (hasTooltip()) ttipSpinner.visibility = View.VISIBLE
        ttipSpinner.setOnClickListener { mFormViewPresenter.attachToView(controlLayout, currentControlData) }
    }


    private fun parseSpinnerData(
        activity: Activity,currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,mCurrentData: JSONObject,
        textInputLayout: TextInputLayout, spinner: Spinner, button: ImageView,
        selectedValue: String? = null,raiseOnEdited: Boolean = true) {
        var lovList: List<AutoCompleteLov>
        // The master row is optional. Without it dataSource is null, no list is loaded, and only
        // the dispatchers and the selection restore below run, against an empty list.
        val mControlMasterJson = currentControlData.optJSONObject("CG_CONTROL_DFN")?.optJSONObject("CG_CONTROL_DFN_ROW")
        val dataSource: String? =
            if (mControlMasterJson != null) mControlMasterJson.optString("DATA_SOURCE") else null
        // Prefers BR_APPLICABILITY from the master row and falls back to the control's own field;
        // the value reaches getLovList as originalValue.
        var brApplicability = mControlMasterJson?.optString("BR_APPLICABILITY", null) ?: currentControlData.optString("BR_APPLICABILITY")
        var lovArray = JSONArray()
        lovList = mutableListOf()
        mFormViewPresenter.reset()
        if (dataSource != null)
            try {
                when (dataSource) {
                    "ONLINE" ->
                        Thread {
                            mFormViewPresenter.loadWithCallback(currentControlData, "LV", object : ResponseCallback4<FormEvent> {
                                override fun onResult(t: FormEvent, objects: String) {
                                    if (!AppUtils2.isBlankValue(objects)) {
                                        val jsonContent = JSONArray(objects)
                                        lovArray= jsonContent
                                        lovList=populateSpinner(jsonContent, currentControlData, spinner, activity, mFormViewPresenter, brApplicability)
                                        busy = restoreSelection(lovList, currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")+ ".CODE", spinner, currentControlData.optString("DEFAULT_VALUE"), selectedValue, mFormViewPresenter)
                                        GlobalScope.launch(Dispatchers.Main) { applySelection(mFormViewPresenter, currentControlData, spinner, mCurrentData) }

                                    }
                                }
                            })
                        }.start()
                    "BO" -> {
                        lovList=populateSpinner(toJsonArray(mControlMasterJson!!.opt("CG_OBJ_MAP"), activity), currentControlData, spinner, activity, mFormViewPresenter, brApplicability)
                    }
                    "FIXED" -> {
                        // The values are used only when CG_VALUES_MST is already a JSONArray, and
                        // they are copied through toString into a separate array. Any other shape
                        // leaves the spinner without an adapter from this branch.
                        val json = mControlMasterJson!!.opt("CG_VALUES_MST")
                        if (json is JSONArray) {
                            lovArray = JSONArray(json.toString())
                            lovList=populateSpinner(lovArray, currentControlData, spinner, activity, mFormViewPresenter, brApplicability)

                        }
                    }
                    "LOV" -> {
                        val dbInstance: DatabaseStore? = LovRegistry.getInstance(activity)
                        // Reads DATA_OBJECT from tb_lov_mst for the row whose MASTER_TYPE equals
                        // LOV_PROPERTY_ID. A null database or a blank result leaves lovArray
                        // empty, but the spinner still gets an adapter.
                        val linkType: String? = dbInstance?.findValue(
                            "tb_lov_mst","DATA_OBJECT",
                            "MASTER_TYPE",mControlMasterJson!!.optString("LOV_PROPERTY_ID")
                        )
                        if (!AppUtils2.isBlankValue(linkType)) {
                            lovArray = JSONArray(linkType)
                        }
                        lovList = populateSpinner(lovArray, currentControlData, spinner, activity, mFormViewPresenter, brApplicability)
                    }
                }
            } catch (e1: Exception) {
                Logger.recordLog("Some issue in LOV : $e1", activity)
                Logger.logException(e1)
            }
        // Cleared before the dispatchers are attached, so a BusyResetCallback fired now only
        // re-arms the flag.
        busy = false
        if (raiseOnEdited) {
            val sp = BusyResetCallback(mFormViewPresenter, currentControlData, spinner, mCurrentData)
            ControlEventDispatcher(activity, spinner, currentControlData, mFormViewPresenter, mCurrentData, sp,{ },
                { }, textInputLayout).dispatchEvent()
        }
        // The button gets its own dispatcher with no busy callback, so its events bypass the
        // selection logic.
        ControlEventDispatcher(activity, button, currentControlData, mFormViewPresenter, mCurrentData, null,{ } ,{ }).dispatchEvent()
        GlobalScope.launch(Dispatchers.Main) { applySelection(mFormViewPresenter, currentControlData, spinner, mCurrentData) }
        val attributeKey = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")+ ".CODE"
        val defaultValue = currentControlData.optString("DEFAULT_VALUE")
        // restoreSelection always returns false, so busy ends false here even though
        // restoreSelection set it true.
        busy = restoreSelection(lovList, attributeKey, spinner, defaultValue, selectedValue, mFormViewPresenter)
    }
    /**
     * Clears the presenter, then writes the selected item's parent_code through updateData and its
     * code through mergeData. If nothing is selected, or the item is not an AutoCompleteLov, it
     * stops after the reset.
     */
    fun applySelection(mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, spinner: Spinner, mCurrentData: JSONObject) {
        mFormViewPresenter.reset()
        val selectedItem = spinner.getSelectedItem() as? AutoCompleteLov ?: return
        mFormViewPresenter.updateData(currentControlData, selectedItem.parent_code, mCurrentData)
        mFormViewPresenter.mergeData(currentControlData, selectedItem.code, mCurrentData)
    }
    /**
     * Invoked by the spinner's dispatcher. Only when busy is already true does it queue
     * applySelection on the main thread and then call the optional callback with null. Either way
     * it leaves busy true.
     */
    private inner class BusyResetCallback(
        private var mPresenter: FormViewPresenter,
        private var currentControlData: JSONObject, private var spnCG: Spinner,
        private var mCurrentData: JSONObject
    ) : (((s: String?) -> Unit)?) -> Unit {
        override fun invoke(callback: (((s: String?) -> Unit)?)) {
            if (busy) GlobalScope.launch(Dispatchers.Main) {
                applySelection(mPresenter, currentControlData, spnCG, mCurrentData)
                if (null != callback) callback(null)
            }
            busy = true
        }
    }

    /**
     * Builds the item list through getLovList, passing CONTROL_ID as an int (optInt gives 0 when
     * it is absent or not numeric), and installs a new SpinnerAdapter in place of any earlier one.
     */
    private fun populateSpinner(
        data: JSONArray,
        currentControlData: JSONObject,
        spinner: Spinner ,
        activity: Activity,
        mFormViewPresenter: FormViewPresenter, originalValue: String?): List<AutoCompleteLov>{
        val count: Int = activity.resources.getInteger(R.integer.item_count)
        val list: List<AutoCompleteLov>
        // Counts raw JSON entries, not the filtered list. With item_count of 10, an array of 10 or
        // more entries gets the capped height, while 9 keeps the default.
        if (data.length() >= count) {
            setPopupHeight(spinner)
        }
        list = mFormViewPresenter.getLovList(currentControlData.optInt("CONTROL_ID"),  data, originalValue)
        val spinnerAdapter = SpinnerAdapter(activity, list)
        spinner.adapter = spinnerAdapter
        return list
    }
    // Limits the dropdown height through the spinner's private popup field.
    private fun setPopupHeight(spinner: Spinner) {
        val popup: ListPopupWindow?
        try {
            // If the field lookup fails, or the cast to ListPopupWindow fails, the exception is
            // logged and the popup height stays unchanged.
            val field = Spinner::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            popup = field[spinner] as ListPopupWindow
            popup.height = 500
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }
    private fun restoreSelection(
        lovList: List<AutoCompleteLov>,attributeKey: String,spinner: Spinner,defaultValue: String,selectedValue: String?,mFormViewPresenter: FormViewPresenter): Boolean {
        // Order of precedence: selectedValue if it is not blank, otherwise the label saved under
        // attributeKey, otherwise defaultValue.
        val savedValue = mFormViewPresenter.getLabel(attributeKey)
        var value = selectedValue
        if (AppUtils2.isBlankValue(selectedValue)) value = savedValue
        val `val` = if (AppUtils2.isBlankValue(value)) defaultValue else value
        var targetItem: AutoCompleteLov? = null

        // Example: with codes A, B, C, a null selectedValue and a saved value of "C", index 2 is
        // selected. A value matching no code, or an empty list, falls back to index 0.
        for (item in lovList) {
            if (item.code == `val`) {
                targetItem = item
                break
            }
        }
        var selectedIndex = lovList.indexOf(targetItem)
        if (selectedIndex == -1)  selectedIndex = 0
             spinner.setSelection(selectedIndex)
        busy=true
        return false
    }
}
