/*
 * Renders one form control as header and detail text and registers this renderer in the
 * presenter's widget map under its CONTROL_ID. The detail starts as DEFAULT_VALUE. Depending on
 * the row's DATA_SOURCE, it may then be replaced with the display text of a matching entry, taken
 * from an inline FIXED list, a LOV table lookup or an ONLINE fetch on a background thread, and
 * setValueText does the matching in each case. A click on the tooltip area hands the inflated view
 * back to the presenter.
 */
package dalteza

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class FormControlView : FormFieldRenderer {
    lateinit var currentControlData: JSONObject
    override fun getCurrentData() = currentControlData

    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, pos: Int, isToSave: Boolean) {

        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val inflater = activity.layoutInflater
        val cgView = inflater.inflate(R.layout.cg_view, null, false)
        mFormsLayoutll.addView(cgView)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this
        val tvHeader = cgView.findViewById<TextView>(IdResources.tv_header)
        val tvDetail = cgView.findViewById<TextView>(IdResources.tv_detail)
        val differenceInfoLayout = currentControlData
        tvHeader.text = buildCaption(differenceInfoLayout, activity)
        val ll_tool_tip_info = cgView.findViewById<LinearLayout>(IdResources.cg_view_tool_tip_info)
        val ll_text_box_layout = cgView.findViewById<LinearLayout>(IdResources.ll_text_view_layout)
        Logger.setChildID("${mCurrentData.optString("FORM_ID")}(${mCurrentData.optString("FORM_HEADER")})~~$controlId(${currentControlData.optString("CAPTION")})")
        applyVisibility(mFormViewPresenter, currentControlData, ll_text_box_layout, null, isToSave, activity)
        // The presenter label for "<DEFAULT_VALUE>.CODE" is the key matched against each entry's
        // code or VALUE_ID.
        val code = mFormViewPresenter.getLabel("""${currentControlData.optString("DEFAULT_VALUE")}.CODE""")
        tvDetail.text = currentControlData.optString("DEFAULT_VALUE")
        // optString gives an empty string for a missing CONTROL_ID and toInt then throws, so a
        // numeric id is required.
        ll_text_box_layout.id = controlId.toInt()
        val CG_CONTROL_DFN = currentControlData.optJSONObject("CG_CONTROL_DFN")
        var CG_CONTROL_DFN_ROW: JSONObject? = null
        var dataSrcType: String? = null
        // With no definition or row, dataSrcType stays null and the detail keeps DEFAULT_VALUE; a
        // missing DATA_SOURCE gives an empty string that matches no branch.
        if (CG_CONTROL_DFN != null) {
            CG_CONTROL_DFN_ROW = CG_CONTROL_DFN.optJSONObject("CG_CONTROL_DFN_ROW")
            dataSrcType = CG_CONTROL_DFN_ROW?.optString("DATA_SOURCE")
        }
        var valueArray = JSONArray()

        if (dataSrcType != null) {
            when (dataSrcType) {
                "FIXED" -> {
                    val CG_VALUES_MST = CG_CONTROL_DFN_ROW?.opt("CG_VALUES_MST")
                    if (CG_VALUES_MST is JSONArray) {
                        valueArray = JSONArray(CG_VALUES_MST.toString())
                        setValueText(valueArray, code, tvDetail)
                    }
                }
                "LOV" -> {
                    val mLovResolver = LovRegistry.getInstance(activity)
                    var dataObject: String? = null
                    if (mLovResolver != null) {
                        // The row is non-null here because dataSrcType was read from it.
                        val lovId = CG_CONTROL_DFN_ROW!!.optString("LOV_PROPERTY_ID")
                        dataObject = mLovResolver.findValue("tb_lov_mst", "DATA_OBJECT", "MASTER_TYPE", lovId)
                    }
                    // With no resolver or a blank lookup the array stays empty, so setValueText
                    // shows the code itself.
                    if (!AppUtils2.isBlankValue(dataObject)) valueArray = JSONArray(dataObject)
                    setValueText(valueArray, code, tvDetail)
                }
                "ONLINE" -> {
                    // The fetch runs off the calling thread, so rendering returns before the value
                    // arrives; a blank result leaves the detail unchanged.
                    Thread(object:Runnable{
                        override fun run() {
                            mFormViewPresenter.loadWithCallback(currentControlData,"LV",object:ResponseCallback4<FormEvent>{
                                override fun onResult(response: FormEvent, result: String) {
                                    super.onResult(response, result)
                                    if(!AppUtils2.isBlankValue(result))
                                    { valueArray=JSONArray(result)
                                        setValueText(valueArray, code, tvDetail)}
                                }

                            })
                        }
                    }).start()

                        }}

        }
        /* Tooltip */
        if (hasTooltip()) ll_tool_tip_info!!.visibility = View.VISIBLE
        // The listener is set even when the tooltip area stays hidden.
        ll_tool_tip_info!!.setOnClickListener {
            mFormViewPresenter.attachToView(cgView, currentControlData)
        }
    }

    /**
     * Scans for the first entry whose code or VALUE_ID equals code and shows its value, preferring
     * "value" over "VALUE"; e.g. code "2" with [{"VALUE_ID":"2","VALUE":"Yes"}] shows "Yes". A
     * match with neither key returns and leaves the text as it was.
     */
    fun setValueText(valueArray: JSONArray, code: String?, tvDetail: TextView) {
        for (i in 0 until valueArray.length()) {
            val jObj = valueArray.getJSONObject(i)!!
            if (jObj.optString("code") == code || jObj.optString("VALUE_ID") == code) {
                if (jObj.has("value")) tvDetail.text = jObj.optString("value")
                else if (jObj.has("VALUE")) tvDetail.text = jObj.optString("VALUE")
                return
            }
        }
        tvDetail.text = code
    }
}
