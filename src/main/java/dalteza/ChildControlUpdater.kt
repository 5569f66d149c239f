package dalteza

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONObject

/**
 * Refills the lists of the controls that hang on a parent control (their PARENT_CONTROL_ID) once
 * the parent's value has changed: each child keeps the entries of the parent's stored code and
 * those with a blank parent code, as FormViewPresenterImpl.mergeData filters them.
 */
class ChildControlUpdater {

    fun update(
        activity: Activity,
        formLayout: LinearLayout,
        parentLayoutMap: HashMap<String, JSONObject>,
        lovMap: HashMap<Int, List<AutoCompleteLov>>,
        parentControlId: Int,
        callback: ((String?) -> Unit)?
    ) {
        val formView = activity as? FormView ?: return
        val parent = parentLayoutMap[parentControlId.toString()] ?: return
        // Codes are stored beside the value, at the attribute path plus ".CODE".
        val parentCode = DbMiddleware.getJsonString(parent.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE", "", activity)
        for (child in parentLayoutMap.values) {
            val childId = child.optInt("CONTROL_ID")
            if (child.optInt("PARENT_CONTROL_ID") != parentControlId || formLayout.findViewById<View>(childId) == null) continue
            val lov = lovMap[childId] ?: continue
            val filtered = lov.filterTo(ArrayList()) { it.parent_code == parentCode || it.parent_code.isEmptyValue() }
            val code = DbMiddleware.getJsonString(child.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE", "", activity)
            formView.updateLov(filtered, childId, code, child, formView.currentFormData, false)
        }
        callback?.invoke(null)
    }
}
