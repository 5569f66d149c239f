/*
 * Renders a form control as a sectioned bubble seek bar whose stops are option labels.
 * renderFormControl inflates the layout, registers the renderer with the presenter, logs it,
 * applies visibility and then calls loadOptions, which picks the option source from DATA_SOURCE
 * (ONLINE, FIXED, LOV or BO). Every source ends in populateOptions, which may filter options by
 * business rule, evaluates each label, fires ONSEEK when form data is given, sizes the bar to one
 * stop per label and moves the thumb to the default value. getCurrentData needs a prior render,
 * since it reads a lateinit field.
 */
package dalteza

import androidx.core.content.ContextCompat
import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.SeekBar.BubbleSeekBar
import org.json.JSONArray
import org.json.JSONObject

class SeekBarControl : FormFieldRenderer {

    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        flag: Int,
        isNav: Boolean
    ) {
        this.currentControlData = currentControlData
        val mControlID = currentControlData.optString("CONTROL_ID")
        val item = activity.layoutInflater.inflate(R.layout.item_seekbar, null, false)
        mFormsLayoutll.addView(item)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(mControlID, this)
        val mTvToolTipIcon = item.findViewById<LinearLayout>(IdResources.seekbar_tool_tip_info)
        val mTvHead = item.findViewById<TextView>(IdResources.tv_seekbar_header)
        val mTilseekbar = item.findViewById<TextInputLayout>(IdResources.til_seekbar)
        val mllSeekbar = item.findViewById<LinearLayout>(IdResources.ll_item_seekbar)

        mTvHead.text = buildCaption(currentControlData, activity)
        val builder = item.findViewById<BubbleSeekBar>(IdResources.sb_income)
        // Container and bar both carry CONTROL_ID as a string tag, while the container also takes
        // it as its numeric view id, so the ID must be numeric text or toInt throws.
        mllSeekbar.tag = mControlID
        builder.tag = mControlID

        mllSeekbar.id = mControlID.toInt()
        Logger.setChildID(
            "${mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER")}" + ")~~" +
                    mControlID + "(" + currentControlData.optString("CAPTION") + ")"
        )
        Logger.recordLog("CONTROL_ID--[$mControlID]", activity)
        // Unlike the heading control, the bar itself is passed as the input widget beside its
        // container.
        applyVisibility(
            mFormViewPresenter, currentControlData, mllSeekbar, builder, isNav, activity
        )
        // render passes mCurrentData as formData, so on this path ONSEEK is always dispatched once
        // options arrive.
        loadOptions(activity, currentControlData, mFormViewPresenter, mTilseekbar, builder, mCurrentData)
        if (hasTooltip())
            mTvToolTipIcon.visibility = View.VISIBLE

        mTvToolTipIcon.setOnClickListener {
            mFormViewPresenter.attachToView(item, currentControlData)
        }
    }

    // Loads the seek bar options from the data source named in the control definition
    fun loadOptions(
        activity: Activity, currentControlData: JSONObject, formViewPresenterImpl: FormViewPresenter,
        textInputLayout: TextInputLayout, seekbar: BubbleSeekBar, formData: JSONObject? = null
    ) {
        val jsonObject = currentControlData.optJSONObject("CG_CONTROL_DFN")
        val cgCtrlDfnRow = jsonObject?.optJSONObject("CG_CONTROL_DFN_ROW")
        // A missing definition row makes dataSource null, so no branch below matches and the bar
        // stays unconfigured.
        val dataSource = cgCtrlDfnRow?.optString("DATA_SOURCE")
        // Filtering turns on only for "Y" in any letter case; a null value counts as not "Y",
        // because Kotlin's equals on a null receiver returns false against a non-null argument.
        val isFilterReq = cgCtrlDfnRow?.optString("BR_APPLICABILITY")

        when (dataSource) {

            "ONLINE" -> {

                // The load runs on a new thread, so loadOptions returns before any options exist;
                // the callback only proceeds for non-blank text, which it parses as a JSON array.
                Thread {
                    formViewPresenterImpl.loadWithCallback(
                        currentControlData,
                        "SB",
                        object : ResponseCallback4<FormEvent> {
                            override fun onResult(t: FormEvent, objects: String) {
                                super.onResult(t, objects)
                                if (!AppUtils2.isBlankValue(objects)) {
                                    val jresponse = JSONArray(objects)
                                    val assoAttrId =
                                        currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
                                    populateOptions(
                                        jresponse,
                                        assoAttrId,
                                        seekbar,
                                        formViewPresenterImpl,
                                        activity,
                                        isFilterReq,
                                        currentControlData,
                                        textInputLayout,
                                        formData
                                    )
                                }
                            }

                        }
                    )
                }.start()
            }
            "FIXED" -> {
                // Only an array value is used; a single object or a missing entry leaves the bar
                // unconfigured, and the copy made through toString keeps populateOptions off the
                // definition's own array.
                val valuesMst = cgCtrlDfnRow?.opt("CG_VALUES_MST")
                if (valuesMst is JSONArray) {

                    val jsonArray = JSONArray(valuesMst.toString())

                    val assoAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")

                    populateOptions(
                        jsonArray,
                        assoAttrId,
                        seekbar,
                        formViewPresenterImpl,
                        activity,
                        isFilterReq,
                        currentControlData,
                        textInputLayout,
                        formData
                    )
                }
            }
            "LOV" -> {
                var optionObj: String? = null

                // getInstance may yield null, in which case optionObj stays null and the blank
                // check skips populating.
                val connection = LovRegistry.getInstance(activity)
                connection?.let {
                    // The row is non-null here, since a null row would have made dataSource null
                    // and this branch unreachable; the same holds for the BO branch.
                    val masterType = cgCtrlDfnRow!!.optString("LOV_PROPERTY_ID")
                    optionObj =
                        it.findValue("tb_lov_mst", "DATA_OBJECT", "MASTER_TYPE", masterType)
                }
                if (!AppUtils2.isBlankValue(optionObj)) {
                    val jresponse = JSONArray(optionObj)
                    val assoAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
                    populateOptions(
                        jresponse,
                        assoAttrId,
                        seekbar,
                        formViewPresenterImpl,
                        activity,
                        isFilterReq,
                        currentControlData,
                        textInputLayout,
                        formData
                    )
                }
            }
            "BO" -> {
                val mapObj = cgCtrlDfnRow!!.opt("CG_OBJ_MAP")
                // Unlike the other branches, BO checks nothing before populating and uses whatever
                // toJsonArray returns.
                val options = toJsonArray(mapObj, activity)

                val assoAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
                populateOptions(
                    options,
                    assoAttrId,
                    seekbar,
                    formViewPresenterImpl,
                    activity,
                    isFilterReq,
                    currentControlData,
                    textInputLayout,
                    formData
                )
            }
        }

    }

    private fun populateOptions(
        values: JSONArray, assoAttrId: String, bubbleSeekBar: BubbleSeekBar,
        formViewPresenterImpl: FormViewPresenter, activity: Activity,
        isFilterReq: String?, currControlData: JSONObject, type: TextInputLayout,
        formData: JSONObject?
    ) {
        var filterJsonArray = values
        // With filtering, each option's FILTER_BUSINESS_ID rule is checked against the current
        // selections and only passing entries are kept, so 4 options with 2 passing give a bar of
        // 2 stops; a missing ID reads as 0 through optInt.
        if (isFilterReq.equals("Y", ignoreCase = true)) {
            // Keep only the values whose business rule passes
            filterJsonArray = JSONArray()
            for (indCtr in 0 until values.length()) {
                val lookupData = values.optJSONObject(indCtr)
                val filterValidated = ActionFilter.evaluateBusinessRule(
                    activity, formViewPresenterImpl.getSelectedValues(), lookupData.optInt("FILTER_BUSINESS_ID")
                )
                if (filterValidated) filterJsonArray.put(lookupData)
            }
        } else filterJsonArray = values

        // dropdownData holds exactly one label per entry of filterJsonArray, in the same order,
        // and the default-value loop relies on that index alignment.
        val dropdownData: ArrayList<String> = ArrayList()
        for (i in 0 until filterJsonArray.length()) {
            val lookupData = filterJsonArray.optJSONObject(i)
            val lookupValue = lookupData.optString("value", true)
            // Each raw "value" is resolved against the current selections before display, and the
            // result must be a String or the cast throws ClassCastException.
            val value = RuleRegistry.evaluate(
                lookupValue,
                formViewPresenterImpl.getSelectedValues(),
                activity
            ) as String
            dropdownData.add(value)

        }
        if (formData != null)
            ControlEventDispatcher(
                activity,
                bubbleSeekBar,
                currControlData,
                formViewPresenterImpl,
                formData, null,
                {},
                {},
                type,
                null
            ).
                dispatchEvent("ONSEEK")

        formViewPresenterImpl.getLabel(assoAttrId)

        val configBuilder = bubbleSeekBar.configBuilder
        // Sections count the gaps between labels, so 5 labels give 4 sections and 5 marks, one
        // mark per label.
        configBuilder.sectionCount(dropdownData.size - 1)
        configBuilder.trackSize(1)
        configBuilder.trackColor(ContextCompat.getColor(activity, R.color.lightViolet))
        configBuilder.secondTrackColor(ContextCompat.getColor(activity, R.color.yellow))
        configBuilder.showSectionText()
        configBuilder.showThumbText()
        configBuilder.showSectionMark()
        configBuilder.autoAdjustSectionMark()
        configBuilder.touchToSeek()
        // Seeking by section together with touchToSeek keeps the thumb on the marks, so each
        // resting position corresponds to one label.
        configBuilder.seekBySection()

        configBuilder.thumbColor(ContextCompat.getColor(activity, R.color.seek_bar_thumb))
        configBuilder.sectionTextPosition(2)
        configBuilder.build()
        // The override swaps the library's numeric section texts for the labels, clearing the
        // array first so that no default entry is left beside them; entry i shows dropdownData[i].
        bubbleSeekBar.setCustomSectionTextArray(object : BubbleSeekBar.CustomSectionTextArray {
            override fun onCustomize(sectionCount: Int, array: SparseArray<String>): SparseArray<String> {
                array.clear()
                for (i in dropdownData.indices) {
                    array.put(i, dropdownData[i])
                }
                return array
            }
        })
        // DEFAULT_VALUE is compared against VALUE_ID rather than the shown label; with no match
        // the progress is left as it was, and because the loop never breaks, the last matching
        // entry wins when IDs repeat.
        val defaultValue = currControlData.optString("DEFAULT_VALUE")
        for (indCtr in 0 until filterJsonArray.length()) {
            val lookupData = filterJsonArray.optJSONObject(indCtr)
            // A single option puts the thumb at 0 instead of dividing by zero.
            if (defaultValue == lookupData.optString("VALUE_ID"))
                 // Progress steps evenly over 0 to 100, e.g. 5 options give index 3 at 75 and 14
                 // options put the last index at 100.
                 bubbleSeekBar.setProgress(if (dropdownData.size > 1) 100f * indCtr / (dropdownData.size - 1) else 0f)
        }


    }


}
