/*
 * Renders a horizontal slider form control: a ViewPager of string values with left and right
 * arrows that step through the pages. Values come from the control's CG_CONTROL_DFN_ROW, which may
 * hold a fixed list, name a LOV lookup, or require an online load that appends to the list later.
 * The renderer registers itself in the presenter's widgetMap under the control id, and
 * getCurrentData then returns the JSON it was last rendered with.
 */
package dalteza

import dalteza.AppUtils2.isBlankValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class SliderFormControl : FormFieldRenderer {

    /**
     * Set at the start of renderFormControl. Calling getCurrentData before any render throws.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        index: Int,
        buttonPosition: Boolean
    ) {
        this.currentControlData = currentControlData

        var currentPage = 0
        // This list is shared with the SliderAdapter, so each page value appended here, including
        // the ones appended later online, is visible to the adapter.
        val list= ArrayList<String>()
        fun addValues(values: JSONArray) {
            // Each entry contributes its VALUE string; entries without one add an empty page
            // value.
            for (i in 0 until values.length()) list.add(values.optJSONObject(i).optString("VALUE"))
        }
        // The id keys this renderer in widgetMap, and its toInt conversion later becomes the
        // layout's view id, so a non-numeric CONTROL_ID throws there.
        val controlId = currentControlData.optString("CONTROL_ID")
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this

        val sliderView = activity.layoutInflater.inflate(R.layout.item_slider, null, false)
        mFormsLayoutll.addView(sliderView)

        val sliderViewPager: ViewPager = sliderView.findViewById(dataon.decimal.R.id.vp_slider)
        val swipeLeft: ImageView = sliderView.findViewById(dataon.decimal.R.id.iv_swipe_left)
        val swipeRight: ImageView = sliderView.findViewById(dataon.decimal.R.id.iv_swipe_right)
        val cg_controldfn= currentControlData.optJSONObject("CG_CONTROL_DFN")
        val cg_control_dfn_row= cg_controldfn?.optJSONObject("CG_CONTROL_DFN_ROW")


        // When the row is missing, dataSource is null. That, like any value other than FIXED, LOV
        // or ONLINE, adds no values and leaves the pager empty.
        val dataSource: String? = cg_control_dfn_row?.optString("DATA_SOURCE")
        var cg_values_mst= JSONArray()
        when(dataSource) {
            "FIXED" -> {
                val cg_values_mst_temp = cg_control_dfn_row?.opt("CG_VALUES_MST")
                if (cg_values_mst_temp is JSONArray) {
                    // The values are reparsed from their string form, so the list is read from a
                    // separate array. A non-array value leaves it empty.
                    cg_values_mst = JSONArray(cg_values_mst_temp.toString())
                }
                addValues(cg_values_mst)
            }
            "LOV" -> {
                val lovDb = LovRegistry.getInstance(activity)
                // The lookup reads DATA_OBJECT from tb_lov_mst where MASTER_TYPE equals the row's
                // LOV_PROPERTY_ID. A null registry gives null data, which counts as blank and adds
                // nothing.
                var lov_data: String? = lovDb?.findValue("tb_lov_mst", "DATA_OBJECT", "MASTER_TYPE", cg_control_dfn_row!!.optString("LOV_PROPERTY_ID"))

                if (!isBlankValue(lov_data)) {
                    cg_values_mst = JSONArray(lov_data)
                }
                addValues(cg_values_mst)
            }
            "ONLINE" -> {
                // The load runs off the calling thread. Its result is parsed there, but appending
                // and notifying are posted to the pager's thread, because the adapter reads the
                // same list.
                object : Thread() {
                    override fun run() {

                        mFormViewPresenter.loadWithCallback(currentControlData, "LV", object : ResponseCallback4<FormEvent> {

                            override fun onResult(response: FormEvent, fetchData: String) {
                                super.onResult(response, fetchData)
                                if (!isBlankValue(fetchData)) {
                                    cg_values_mst = JSONArray(fetchData)
                                    val fetched = cg_values_mst
                                    sliderViewPager.post {
                                        addValues(fetched)
                                        sliderViewPager.adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        })
                    }
                }.start()

            }
        }

        // The adapter receives list as it stands at this point; the ONLINE load adds to it later.
        sliderViewPager.setAdapter(SliderAdapter(activity,list))

        val sliderLayout: RelativeLayout = sliderView.findViewById(dataon.decimal.R.id.rl_item_slider)

        val isVisible= currentControlData.optString("DEFAULT_VISIBILITY")
        if(isVisible == "N")
            sliderLayout.visibility=View.GONE
        sliderLayout.id = controlId.toInt()
        // The left arrow's action reads the current page, requests the one before it, and then
        // completes its callback with null. At page 0 the request for -1 leaves the pager on page
        // 0, since ViewPager clamps the index. The two value lambdas do nothing.
        ControlEventDispatcher(activity, swipeLeft, currentControlData, mFormViewPresenter, mCurrentData, fun(callback: ((String?) -> Unit)?){
            currentPage = sliderViewPager.getCurrentItem()
                sliderViewPager.setCurrentItem(currentPage - 1)

            callback?.invoke(null)
        }, fun(value: String?){

        }, fun(value: String?){

        }).dispatchEvent("ONCLICK")

        // The right arrow mirrors the left one. Past the last page, ViewPager clamps the request
        // to the final index.
        ControlEventDispatcher(activity, swipeRight, currentControlData, mFormViewPresenter, mCurrentData, fun(callback: ((String?) -> Unit)?){
            currentPage = sliderViewPager.getCurrentItem()
                sliderViewPager.setCurrentItem(currentPage + 1)

            callback?.invoke(null)
        }, fun(value: String?){

        }, fun(value: String?){

        }).dispatchEvent("ONCLICK")
    }
}
