package dalteza

import android.app.Activity
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import org.json.JSONObject

/**
 * Goes back through the screen history that CopManager keeps (forms with an "F" suffix, list
 * views with "L"), as DashboardListviewActivity does for a list: the PREVIOUS_FORM task, and a
 * screen opened again while it is still in the history.
 */
class PreviousFormHandler {

    /**
     * A screen opened again drops itself and the screens after it from the history, so its caller
     * adds it once, at the end.
     */
    fun handlePreviousForm(formId: String) {
        val formIdData = CopManager.getFormIDData()
        val index = formIdData.indexOf(formId)
        if (index != -1) CopManager.setFormIDData(ArrayList(formIdData.subList(0, index)))
    }

    /**
     * Leaves the current form for the screen before it in the history: a form, a list view, or
     * the dashboard when there is none.
     */
    fun navigate(task: String, displayMessage: String, currentFormData: JSONObject, formView: FormView, activity: Activity) {
        val formId = currentFormData.optString("FORM_ID")
        val formIdData = CopManager.getFormIDData()
        val index = formIdData.indexOf(formId + "F")
        val previousId = if (index > 0) formIdData[index - 1]
            else if (index == -1 && formIdData.isNotEmpty()) formIdData[formIdData.size - 1] else ""
        Logger.recordLog("$task--$formId--$previousId", activity)
        formIdData.remove(formId + "F")
        CopManager.setFormIDData(formIdData)
        when {
            previousId.contains("F") ->
                Utils.openForm(activity, formView, previousId, formId.toIntOrNull() ?: 0, displayMessage, true, true)
            previousId.contains("L") -> {
                Utils.openListView(activity, previousId.replace("L", ""))
                activity.finish()
            }
            else -> AppUtils2.openDashboard(activity, false, true)
        }
    }
}
