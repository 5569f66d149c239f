package dalteza

import android.app.Activity
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONObject

/**
 * Back on a form screen. Opening a form closes the screens below it, so going back reopens the
 * previous entry of the screen history (CopManager's form ids: "F" forms, "L" list views), as
 * DashboardListviewActivity does. With no earlier entry, or when the form has a back action, the
 * screen asks first (QUITDIALOG): confirming runs the back action or closes the screen.
 */
class FormDataHandler {

    fun load(formData: JSONObject, formView: FormView, activity: Activity, presenter: FormViewPresenter) {
        val formId = formData.optString("FORM_ID")
        val history = CopManager.getFormIDData()
        val index = history.indexOf(formId + "F")
        if (index <= 0 || formData.optInt("BACK_ACTION_ID") != 0) {
            formView.showMessage(AppConstants.QUITDIALOG, activity.getString(R.string.msg_leave_form))
            return
        }
        val previous = history[index - 1]
        history.remove(formId + "F")
        CopManager.setFormIDData(history)
        if (previous.contains("F")) {
            Utils.openForm(activity, formView, previous, formId.toInt(), "", true, true)
        } else {
            Utils.openListView(activity, previous.replace("L", ""))
            activity.finish()
        }
    }
}
