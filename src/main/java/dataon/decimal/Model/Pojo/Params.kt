/*
 * Groups the state used by one form action: the activity, the form view and layout, the
 * control-value maps, the action task definition row, and the success and failure callbacks. An
 * instance is made empty, filled for a form, or derived from an earlier instance so that its
 * flags, task sequence and callbacks carry into the new one.
 */
package dataon.decimal.Model.Pojo

import android.app.Activity
import android.widget.LinearLayout
import dalteza.FormView
import org.json.JSONObject
import java.io.Serializable

class Params : Serializable {

    /**
     * Leaves every field at its default: empty maps, null references, false flags and taskSequence
     * 0.
     */
    constructor()

    /**
     * Fills only the form-building fields, so currentFormData, currentControlData, action,
     * eventName, both callbacks and taskSequence keep their defaults.
     */
    constructor(
        context: Activity, mActionTaskDefinitionRow: JSONObject, from: String,
        controlValue: String, formView: FormView, formLayout: LinearLayout,
        controlData: HashMap<String, ArrayList<String>>,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>
    ) {
        activity = context
        this.mActionTaskDefinitionRow = mActionTaskDefinitionRow
        this.from = from
        this.controlValue = controlValue
        this.formView = formView
        this.formLayout = formLayout
        this.controlData = controlData
        this.mParentLayoutHashMap = mParentLayoutHashMap
        this.autoCompleteTextViewData = autoCompleteTextViewData
    }

    /**
     * Derives an instance from params: the form and view fields come from the arguments, the
     * action state is copied from params, and eventName is not carried over.
     */
    constructor(
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        formLayout: LinearLayout?,
        currentFormData: JSONObject?,
        formView: FormView?,
        context: Activity,
        controlData: HashMap<String, ArrayList<String>>,
        params: Params
    ) {
        // Maps are stored by reference, so changes made through either instance are seen by both.
        this.mParentLayoutHashMap = mParentLayoutHashMap
        this.autoCompleteTextViewData = autoCompleteTextViewData
        this.formLayout = formLayout
        this.currentFormData = currentFormData
        this.formView = formView
        activity = context
        this.controlData = controlData
        mActionTaskDefinitionRow = params.mActionTaskDefinitionRow
        from = params.from
        controlValue = params.controlValue
        currentControlData = params.currentControlData
        isRecuring = params.isRecuring
        sendCallBack = params.sendCallBack
        action = params.action
        onSuccess = params.onSuccess
        onFailure = params.onFailure
        taskSequence = params.taskSequence
        isOpeningFromBack = params.isOpeningFromBack
    }

    var eventName: String? = null
    var controlData: HashMap<String, ArrayList<String>> = HashMap()
    var mParentLayoutHashMap: HashMap<String, JSONObject> = HashMap()
    var autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>> = HashMap()
    var activity: Activity? = null
    var mActionTaskDefinitionRow: JSONObject? = null
    var from: String? = null
    var controlValue: String? = null
    var formView: FormView? = null
    var formLayout: LinearLayout? = null
    var currentFormData: JSONObject? = null
    var currentControlData: JSONObject? = null
    var isRecuring: Boolean = false
    var sendCallBack: Boolean = false

    var action: JSONObject? = null
    /**
     * Both callbacks receive a nullable String and stay null unless they are set or copied from
     * another instance.
     */
    var onSuccess: ((String?) -> Unit)? = null
    var onFailure: ((String?) -> Unit)? = null

    var taskSequence: Int = 0
    var isOpeningFromBack: Boolean = false
}
