/*
 * Clears stored form values when an action task targets one control or a control group. execute
 * hands only non-recurring actions to runActionTask, which logs the params and reads
 * CONTROL_GROUP_ID from the action definition row. A zero group id clears the single control's
 * attribute path, found through the parent layout map. A nonzero id clears every CONTROLS_MST
 * entry in that group on a worker thread, waits for it, then rebuilds that group's layout through
 * FormControlFiller.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONObject

object ControlGroupActionRunner {

    fun execute(params: Params) {
        // Recurring actions do nothing here; only a one-off action runs against the current form
        // data.
        val isRecurringAction = params.isRecuring
        if (!isRecurringAction) {
            val mCurrentData = params.currentFormData
            runActionTask(params, mCurrentData)
        }
    }


    @JvmStatic
    fun runActionTask(params: Params, mCurrentData: JSONObject?) {
        TraceLogger.logParams(params)

        // optInt yields 0 for a missing key, so a row without CONTROL_GROUP_ID takes this
        // single-control branch, while a null row gives null and goes to the else branch.
        if (params.mActionTaskDefinitionRow?.optInt("CONTROL_GROUP_ID") == 0) {
            if (params.mActionTaskDefinitionRow?.optInt("CONTROL_ID") != 0) {
                params.mParentLayoutHashMap
                        ?.get(params.mActionTaskDefinitionRow?.optString("CONTROL_ID"))
                        ?.optString("ASSOCIATED_ATTRIBUTE_ID")
                        ?.let {
                            DbMiddleware.removeObjectPath(it, params.activity!!)
                        }
            }
            // The group id here is 0, so this clears nothing, since fetchGroupAttributes skips
            // group 0.
            fetchGroupAttributes(params.mActionTaskDefinitionRow?.optInt("CONTROL_GROUP_ID"), mCurrentData, params)

        } else {
            // Clearing runs on a new thread, and the caller's thread waits for it to finish
            // before populateLayout runs.
            Thread(Runnable {
                fetchGroupAttributes(params.mActionTaskDefinitionRow
                        ?.optInt("CONTROL_GROUP_ID"),
                        mCurrentData, params)
            }).apply { start() }.join()
            FormControlFiller().populateLayout(params.activity!!, params.formLayout, params.mParentLayoutHashMap, params.autoCompleteTextViewData, 0, params.mActionTaskDefinitionRow!!.optInt("CONTROL_GROUP_ID"), "")
        }
    }

    // Clears the stored values of the controls that belong to the given group
    private fun fetchGroupAttributes(mActionGroupId: Int?, mCurrentData: JSONObject?, params: Params) {
        val mCntrlLst = mCurrentData?.optJSONArray("CONTROLS_MST")
        if (mCntrlLst != null)
            for (i in 0 until mCntrlLst.length()) {
                val jobj = mCntrlLst.optJSONObject(i);
                if (mActionGroupId != 0 && mActionGroupId == jobj.optInt("CONTROL_GROUP_ID")) {
                    jobj?.optString("ASSOCIATED_ATTRIBUTE_ID")?.let {
                        DbMiddleware.removeObjectPath(it, params.activity!!)
                    }
                }
            }
    }
}
