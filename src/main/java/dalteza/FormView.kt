package dalteza

import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import org.json.JSONObject

/**
 * The screen a FormViewPresenterImpl draws into. FormsActivity shows every part of it; the other
 * screens that host a presenter (dashboard, list view, Aadhaar login) keep the parts they don't
 * show as these empty defaults.
 */
interface FormView {
    /** The form definition being shown. */
    val currentFormData: JSONObject
        get() = JSONObject()

    /** Redraws the form's media controls from the stored data. */
    fun refreshForm() {}

    fun setBusy(busy: Boolean) {}

    /** Fills the chips and list of an auto-complete control from a filtered LOV. */
    fun populateAutoComplete(list: MutableList<AutoCompleteLov>, controlId: Int, savedControlCode: String, currentControl: JSONObject?, currentFormData: JSONObject, aconfig: Boolean) {}

    fun setControlEnabled(controlId: Int, enable: Boolean, params: Params) {}

    fun setViewVisible(controlId: Int, visible: Boolean) {}

    /** Shows a message by type: ERROR, INFO or QUITDIALOG. */
    fun handleMessage(strType: String, strMessage: String) {}

    fun navigateToForm(formId: String, currentFormId: Int, displayMessage: String, addCurrentForm: Boolean, formType: String, previousFormTask: String) {}
}
