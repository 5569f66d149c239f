package dalteza

import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import org.json.JSONObject

/**
 * A screen that shows forms or opens them: FormsActivity, DashboardActivity,
 * DashboardListviewActivity, FloatingButtonMenu. FormViewPresenterImpl and Utils.openForm call
 * refresh, updateLov, showMessage and openForm; a screen that names a step otherwise (refreshForm,
 * populateAutoComplete, handleMessage, navigateToForm, getFormPresenter) gets the call handed on.
 */
interface FormView {
    val currentFormData: JSONObject
        get() = JSONObject()

    fun getFormPresenter(): FormViewPresenter? = null

    fun getPresenter(): FormViewPresenter? = getFormPresenter()

    fun refreshForm() {}

    fun refresh() = refreshForm()

    fun populateAutoComplete(
        list: MutableList<AutoCompleteLov>, controlId: Int, savedControlCode: String,
        currentControl: JSONObject?, currentFormData: JSONObject, aconfig: Boolean
    ) {}

    fun updateLov(
        list: MutableList<AutoCompleteLov>, controlId: Int, savedControlCode: String,
        currentControl: JSONObject?, currentFormData: JSONObject, aconfig: Boolean
    ) = populateAutoComplete(list, controlId, savedControlCode, currentControl, currentFormData, aconfig)

    fun handleMessage(strType: String, strMessage: String) {}

    fun showMessage(type: String, message: String) = handleMessage(type, message)

    fun showStatus(type: String, message: String) = handleMessage(type, message)

    fun showStatus(status: Int, message: String) {}

    fun navigateToForm(
        formId: String, currentFormId: Int, displayMessage: String, addCurrentForm: Boolean,
        formType: String, previousFormTask: String
    ) {}

    fun openForm(
        formId: String, formInstance: Int, displayMessage: String, onlyView: Boolean,
        formType: String, previousFormTask: String
    ) = navigateToForm(formId, formInstance, displayMessage, onlyView, formType, previousFormTask)

    fun setBusy(busy: Boolean) {}

    fun setControlEnabled(controlId: Int, enable: Boolean, params: Params) {}

    fun setViewVisible(controlId: Int, visible: Boolean) {}

    fun onErrorResult(errorCode: String?, userMsg: String?) {}
}
