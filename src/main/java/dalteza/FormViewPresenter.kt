/*
 * Declares the contract between form controls and the presenter that owns a form: rendering and
 * binding, value storage and merging, validation by group, child forms, option lists and
 * asynchronous loads. Controls such as CameraImageControl call isGroupValid while rendering, and
 * refresh, updateHighOrderFunctionCallback and storeDataPair from their event callbacks. No state
 * is held here; every implementation carries its own.
 */
package dalteza

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.maps.model.LatLng
import dataon.decimal.Forms.CameraV2.CameraHandler
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface FormViewPresenter {
    fun clearAll()
    fun getJsonAt(obj: JSONArray, pos: Int): JSONObject
    fun reset()
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    @Throws(JSONException::class)
    fun getCameraHandler(cameraControl: JSONObject, cameraUseCase: String, layout: String? = null): CameraHandler
    fun getLovList(i: Int, attributes: JSONArray, filterConditionForLov: String?): List<AutoCompleteLov>
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callingClassName: String)
    /**
     * Results come back through the two nullable callbacks rather than a return value; either may
     * be null.
     */
    fun showOptions(returnElement: Int, recordSourceObj: JSONObject, callback: ((String?) -> Unit)?, callback2: ((String?) -> Unit)?,callingClassName:String)
    fun showOptionsWithFlag(mElementToReturn: Int, attrObject: JSONObject, callback: ((String?) -> Unit)?, callback2: ((String?) -> Unit)?, callingClassName: String,tag:String,flag:Boolean)
    fun attachToView(fieldView: View, fieldInfo: JSONObject)
    fun applyParams(mFormParams: Params)
    fun showMessage(message: String)
    fun putValue(attributeName: String, value: String)
    fun setValues(list: ArrayList<String>)
    fun storeData(response: HashMap<String, JSONObject>, currentData: JSONObject)
    fun storeDataPair(childJsonResponse: HashMap<String, Any?>, currentData: JSONObject, parent: JSONObject)
    /**
     * currentData defaults to null, which lets callers pass only the callback.
     */
    fun updateHighOrderFunctionCallback(highCallback: ((String?) -> Unit)?,currentData: JSONObject? =null)
    fun setEditable(any: JSONObject, isEditable: Boolean)
    @Throws(JSONException::class)
    fun openChildForm(parent: JSONObject, readOnly: Boolean, params: Bundle, callingClassName:String,callback:(ArrayList<PicDetail>)->Unit)
    /**
     * CameraImageControl passes optInt values here, which are 0 when the key is missing, always
     * with isMandatory false.
     */
    fun isGroupValid(validGrpId: Int, isMandatory: Boolean): Boolean
    fun getLabel(VALIDATION_ERROR: String): String
    fun validateControl(currentData: JSONObject)
    fun updateData(params: JSONObject, control: String?, controlArray: JSONObject)
    /**
     * The outcome is delivered asynchronously through the ResponseCallback4 of FormEvent, not
     * returned.
     */
    fun loadWithCallback(parent: JSONObject, uploadApi: String, responseCallback1: ResponseCallback4<FormEvent>)

    fun isValid(): Boolean

    /** Takes the validation errors off the form's fields before they are checked again. */
    fun clearErrors()

    fun refresh()

    fun onControlChanged(currentData: JSONObject)
    /**
     * Keyed by name, each with a list of values; TemplateFifteenViewHolder passes this map to
     * business-rule checks.
     */
    fun getSelectedValues(): HashMap<String, ArrayList<String>>
    fun removeControl(controlObj:JSONObject)
    fun removeField(currentData: JSONObject, removeid: String)
    fun mergeData(callbackSetData: JSONObject, jAttr: String?, responseData: JSONObject)
    /**
     * Like loadWithCallback, reports through responseCallback instead of returning data.
     */
    fun fetchWithCallback(parent: JSONObject, autoFillApi: String, responseCallback: ResponseCallback4<FormEvent>)
    fun hideControl(controlObj:JSONObject)

    /**
     * Nullable result, so callers must handle an unknown location.
     */
    fun getLocation(s: String): LatLng?
    fun dismiss()
    fun bindToActivity(activity: HostActivity, controlData: JSONObject, currentData: JSONObject)
    fun renderInLayout(controlData: JSONObject, layout: LinearLayout)
    fun handleControlData(controlData: JSONObject)


}
