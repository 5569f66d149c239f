/*
 * Validates and refills a form whose controls are described by JSON definitions, each found in the
 * form layout by its CONTROL_ID. validateForm walks every definition and decides whether the
 * control is visible from its own view and its group view. It then routes the control by
 * CONTROL_TYPE, and then by widget class, to a leaf validator that reads the widget, shows or
 * clears a TextInputLayout error and records values. Leaf validators share object-level state:
 * controlValues holds each control's values, resultData gathers attribute-path entries that
 * validateForm writes through DbMiddleware.updatePathValues, and isFormValid and focusEnabled keep
 * the first failure until resetValidation runs. updateControl and validateGroup reuse the same
 * dispatch with populateDefaults set, so widgets are reloaded from stored or given values without
 * any error checks.
 */
package dalteza

import dalteza.DateUtils.convertDateFormat
import android.app.Activity
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.CopRadioGroup
import dataon.decimal.view.widget.LinearLayoutCheckbox
import dataon.decimal.view.widget.SeekBar.BubbleSeekBar
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Kotlin object is a single process-wide instance, so its flags and maps are shared by every
 * form that calls into it, and a second validation pass sees whatever the first one left behind.
 */
object FormValidator {

    /**
     * Runs one full pass over the form. checkMandatory turns error display on, and checkValidation
     * additionally collects values and persists them. The result is the shared isFormValid flag,
     * which this method only ever lowers.
     */
    fun validateForm(
        activity: Activity,
        mFormsLayoutll: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        formViewPresenterImpl: FormViewPresenterImpl
    ): Boolean {
        // Only entries gathered in this pass are written, because resultData starts empty.
        // controlValues is not cleared here, so controls skipped in this pass keep their earlier
        // lists.
        resultData.clear()
        validateControls(
            activity,
            mFormsLayoutll,
            mParentLayoutHashMap,
            autoCompleteTextViewData,
            checkMandatory,
            checkValidation,
            formViewPresenterImpl
        )
        // Persisting only happens with checkValidation. A pass with just checkMandatory marks
        // errors on screen but stores nothing.
        if (checkValidation) {
            DbMiddleware.updatePathValues(resultData, activity)
        }

        // isFormValid is not set back to true here. If an earlier pass found an error, this still
        // returns false unless resetValidation was called before this pass.
        return FormValidator.isFormValid
    }

    /**
     * Visits every control definition and picks a validation route from CONTROL_TYPE. HashMap
     * iteration order is not defined, so the visiting order, and with it which failing text field
     * receives focus first, follows the map's internal order rather than the layout order.
     */
    private fun validateControls(
        activity: Activity,
        mFormsLayoutll: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        for (currentControlData in mParentLayoutHashMap.values) {
            var isControlVisible: Boolean


            // optInt returns 0 when a key is missing. A CONTROL_GROUP_ID of 0 is treated below as
            // having no group.
            val controlId = currentControlData.optInt("CONTROL_ID")
            val controlGroupId = currentControlData.optInt("CONTROL_GROUP_ID")
            // Both lookups search the whole form layout, so the control and its group may sit
            // anywhere under mFormsLayoutll. Either lookup gives null when no view carries that
            // id.
            val linearCurrentView = mFormsLayoutll.findViewById<View>(controlId)
            val linearView = mFormsLayoutll.findViewById<View>(controlGroupId)
            // A control counts as visible only when its view exists and is VISIBLE, and either it
            // has no group or the group view exists and is VISIBLE too. For example, a VISIBLE
            // field inside a GONE group is treated as hidden. Only these two views are checked,
            // not other ancestors.
            isControlVisible = (linearCurrentView != null
                    && linearCurrentView.visibility == View.VISIBLE && (controlGroupId == 0
                    || linearView != null && linearView.visibility == View.VISIBLE))
            // For input layouts the visibility of the edit text decides
            if (linearCurrentView is TextInputLayout) {
                val layout = linearCurrentView
                // The group test is repeated so a hidden group still hides the field even when its
                // edit text is shown. A layout with no edit text counts as hidden.
                isControlVisible = (layout.editText != null
                        && layout.editText?.visibility == View.VISIBLE && (controlGroupId == 0
                        || linearView != null && linearView.visibility == View.VISIBLE))
            }
            val controlType = currentControlData.optString("CONTROL_TYPE")
            when (controlType) {
                "AR", "VR", "SPAD" -> {
                    // This branch and the image branch below do nothing at all unless
                    // checkMandatory is set. They never add to resultData or controlValues.
                    if (checkMandatory) {
                        val attrId =
                            currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID")

                        // The stored value at IMAGE_ASSOCIATED_ATTRIBUTE_ID is only tested for
                        // blankness. A mandatory control whose attribute is empty gets the
                        // mandatory message.
                        val isValidSLaid =
                            DbMiddleware.getJsonString(attrId, "", activity)
                        val isMandatorySLAidStatus = currentControlData.optString("MANDATORY")
                        if (isControlVisible) {
                            if (isMandatorySLAidStatus == "Y" && AppUtils2.isBlankValue(isValidSLaid)) {
                                isFormValid = false
                                val messageID = currentControlData.optString(
                                    "MESSAGE_ID_MANDATORY"
                                )
                                val message = CopManager.getMessage(messageID, activity)
                                // isControlVisible can only be true when linearCurrentView is
                                // non-null, so the non-null assertion holds here. setLayoutError
                                // only changes anything when the view is a RelativeLayout.
                                setLayoutError(message, linearCurrentView!!)
                            } else {
                                setLayoutError("", linearCurrentView!!)
                            }
                        }
                    }
                }

                "IMAGE", "ROADZEN_CAMERA", "TECH5CAMERA", "ROADZEN_VIDEOCALL" -> {
                    if (checkMandatory) {
                        // Uses the image-count attribute, taken from the definition or its nested
                        // image definition, and reads the stored count with "0" as the fallback.
                        val attrId = getImageCountAttributeId(currentControlData)

                        var isValidSLaid =
                            DbMiddleware.getJsonString(attrId, "0", activity)
                        val isMandatorySLAidStatus = currentControlData.optString("MANDATORY")
                        if (isControlVisible) {
                            // A blank stored count is replaced by "0" before parsing. A stored
                            // value that is not an integer makes toInt throw
                            // NumberFormatException, and nothing in this method catches it.
                            isValidSLaid =
                                if (AppUtils2.isBlankValue(isValidSLaid)) "0" else isValidSLaid
                            // Two limits apply to mandatory controls only. A count of 0 gives the
                            // mandatory message. A count below MIN_VALUE_LENGTH gives the
                            // min-length message: for example, MIN_VALUE_LENGTH 3 with count 2
                            // fails, while count 3 clears the error.
                            if (isMandatorySLAidStatus == "Y" && isValidSLaid.toInt() == 0) {
                                isFormValid = false
                                val messageID = currentControlData.optString(
                                    "MESSAGE_ID_MANDATORY"
                                )
                                val message = CopManager.getMessage(messageID, activity)
                                setLayoutError(message, linearCurrentView!!)
                            } else if (isMandatorySLAidStatus == "Y" && isValidSLaid.toInt() < currentControlData.optInt(
                                    "MIN_VALUE_LENGTH"
                                )
                            ) {
                                isFormValid = false
                                val messageID = currentControlData.optString(
                                    "MESSAGE_ID_MIN_LENGTH"
                                )
                                val message = CopManager.getMessage(messageID, activity)
                                setLayoutError(message, linearCurrentView!!)
                            } else {
                                setLayoutError("", linearCurrentView!!)
                            }
                        }
                    }
                    // This debug line is written for every image-type control, whether or not any
                    // check ran.
                    Logger.logDebug("IMAGE: ", "IMAGE ")
                }

                "QR_CODE" -> {
                    // QR codes go through checkMandatoryField even when checkMandatory is false.
                    // That method checks only the control's own visibility, not its group.
                    checkMandatoryField(
                        currentControlData,
                        mFormsLayoutll,
                        activity
                    )
                }


                else -> {
                    // The computed visibility is published through the shared controlVisible flag
                    // before validateView runs. Leaf validators read it to decide whether a value
                    // may enter resultData.
                    controlVisible = isControlVisible
                    if (isControlVisible) {
                        // Visible controls are validated with the caller's flags and are never
                        // populated from stored data here.
                        validateView(
                            activity,
                            linearCurrentView!!,
                            currentControlData,
                            autoCompleteTextViewData,
                            checkMandatory,
                            checkValidation,
                            false,
                            "",
                            formViewPresenterImpl,
                        )
                    } else if (linearCurrentView != null) {
                        // A hidden control that still has a view is walked with both checks off.
                        // Its value still lands in controlValues, but no error is shown and
                        // nothing reaches resultData. A control with no view at all is skipped.
                        validateView(
                            activity,
                            linearCurrentView,
                            currentControlData,
                            autoCompleteTextViewData,
                            false,
                            false,
                            false,
                            "",
                            formViewPresenterImpl,
                        )
                    }
                }
            }
        }
    }

    /**
     * Refreshes one control after its value changes elsewhere. The view is found in
     * params.formLayout by id and the definition is looked up by the id as a string. When no
     * definition exists, nothing happens.
     */
    fun updateControl(
        params: Params,
        controlId: Int,
        controlValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        val view = params.formLayout!!.findViewById<View>(controlId)
        val controlData =
            params.mParentLayoutHashMap[controlId.toString()]
        controlData?.let {
            val controlType = controlData.optString("CONTROL_TYPE")

            when (controlType) {
                "AR", "VR", "SPAD", "IMAGE", "ROADZEN_CAMERA", "TECH5CAMERA" -> {
                    // Image-type controls are not refreshed one by one. The whole current form is
                    // rendered again into the layout.
                    formViewPresenterImpl.renderInLayout(
                        params.currentFormData!!,
                        params.formLayout!!
                    )
                }

                "SS", "TV" -> {
                    // checkMandatory is passed as true so an SS control re-resolves its CAPTION. A
                    // TV control shows its stored attribute value, and controlValue is used only
                    // when that resolves empty.
                    setControlCaption(params.activity!!, view, controlValue, controlId, controlData, true)
                }

                "STP" -> {
                    // The stepper is rebuilt from its own widget object. Failures inside are
                    // logged, not thrown.
                    refreshStepper(params.activity!!, view, controlId, controlData, true, formViewPresenterImpl,  params.currentFormData!!)
                }
                "TBL" -> {
                    // The widget map must hold a TableControl under the CONTROL_ID string, and the
                    // view must be a TableLayout, for the table data to reload.
                    val tableControl = formViewPresenterImpl.widgetMap[controlData.optString("CONTROL_ID")] as TableControl
                    tableControl.loadTableData(params.activity!!,controlData,formViewPresenterImpl,  view as TableLayout)
                }
                "LISTVIEW" -> {
                    // Passes true, so the list definition is always reloaded on an update.
                    refreshListView(params.activity!!, view, controlData, true, formViewPresenterImpl)
                }

                else -> {

                    // Every other control is refilled through the normal dispatch with
                    // populateDefaults on. controlValue overrides the stored value when it is not
                    // blank, and no errors are checked or shown.
                    validateView(
                        params.activity!!,
                        view,
                        controlData,
                        params.autoCompleteTextViewData,
                        false,
                        false,
                        true,
                        controlValue,
                        formViewPresenterImpl,
                    )
                }
            }
        }
    }

    /**
     * Rebuilds the stepper inside one of two containers found by tag. SHOULD_SCROLL equal to "Y",
     * in any letter case, picks the "withScroll" container; anything else picks "withoutScroll".
     */
    private fun refreshStepper(activity: Activity, view: android.view.View, controlID: Int, currentControlData: JSONObject, checkMandatory: Boolean, formViewPresenterImpl: FormViewPresenterImpl, currentFormData: JSONObject){
        if (checkMandatory) {
            val shouldScroll = currentControlData.optString("SHOULD_SCROLL").equals("Y", true)
            val linearLayout: LinearLayout?
            var stepperName: String
            var inProgressPosition: String
            if(shouldScroll){
                linearLayout = view.findViewWithTag<android.widget.LinearLayout>("withScroll")
            }else{
                linearLayout = view.findViewWithTag<android.widget.LinearLayout>("withoutScroll")


            }
            // A missing container, fails the non-null assertion. A widget map entry that is not a
            // StepperControl fails the cast. In both cases the exception is logged and the stepper
            // keeps its current content.
            try {
                stepperName = currentControlData.optString("STEPPER_NAME")
                inProgressPosition = currentControlData.optString("INPROGRESS_POSITION")
                val stepperControl = formViewPresenterImpl.widgetMap[currentControlData.optString("CONTROL_ID")] as StepperControl
                stepperControl.renderStepperMaster(linearLayout!!,shouldScroll, stepperName, inProgressPosition, activity, formViewPresenterImpl, currentControlData, currentFormData)
            }catch (e:Exception){
                Logger.logException(e)
            }

        }
    }
    
    
    /**
     * The activity must be a HostActivity and the widget a ListViewImpl. Failures are logged
     * and the list is not reloaded.
     */
    private fun refreshListView(activity: Activity, view: android.view.View, currentControlData: JSONObject, checkMandatory: Boolean, formViewPresenterImpl: FormViewPresenterImpl){
        // The list is reloaded from the definition named by LV_CONTROL_DEF_ID, and only when
        // checkMandatory is true.
        if (checkMandatory) {
            try {
                val listViewControl = formViewPresenterImpl.widgetMap[currentControlData.optString("CONTROL_ID")] as ListViewImpl
                listViewControl.loadControlDef( activity as HostActivity,formViewPresenterImpl,currentControlData.optString("LV_CONTROL_DEF_ID"),currentControlData)
                
            }catch (e: java.lang.Exception){
                Logger.logException(e)
            }
        }
    }


    /**
     * Sets the text of SS and TV controls to the resolved caption or the stored value,
     * falling back to [showCaption] when that is empty.
     */
    private fun setControlCaption(activity: Activity, view: View, showCaption: String, id: Int, currentControlData: JSONObject, checkMandatory: Boolean) {
        // For SS controls under checkMandatory the text comes from CAPTION after
        // Utils.resolveDbExpressions. In every other case it is the stored value of
        // ASSOCIATED_ATTRIBUTE_ID.
        var value = ""
        if (checkMandatory && currentControlData.optString("CONTROL_TYPE") == "SS") {
            value = Utils.resolveDbExpressions(currentControlData.optString("CAPTION"), activity)
        } else {
            value = DbMiddleware.getJsonString(currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"), "", activity)
        }
        // Only a LinearLayout holding a TextView tagged with the integer id is updated. Any other
        // view is left untouched.
        if (view is android.widget.LinearLayout) {
            val textView = view.findViewWithTag<TextView>(id)
            if (textView != null) {
                if (value.isNotEmpty()) {
                    textView.text = value
                } else {
                    // When the resolved value is empty the given caption is shown. validateGroup
                    // passes "", so an empty stored value clears the text.
                    textView.text = showCaption


                }
            }
        }
    }
    /**
     * Reloads every control that belongs to one group, for example after the group is shown again.
     * It uses populateDefaults with an empty override, so each widget takes its stored value, and
     * it runs no mandatory or validation checks.
     */
    fun validateGroup(
        activity: Activity,
        mFormsLayoutll: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        controlGroupId: Int,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        for (currentControlData in mParentLayoutHashMap.values) {
            // Group membership is matched on CONTROL_GROUP_ID alone. A controlGroupId of 0 selects
            // every control that has no group.
            if (currentControlData.optInt("CONTROL_GROUP_ID") == controlGroupId) {
                val view = mFormsLayoutll.findViewById<View>(currentControlData.optInt("CONTROL_ID"))
                // TV and SS controls only display text, so they get their caption refreshed
                // instead of a widget reload.
                if (currentControlData.optString("CONTROL_TYPE") != "TV" && currentControlData.optString("CONTROL_TYPE") != "SS") {
                    validateView(
                        activity,
                        view,
                        currentControlData,
                        autoCompleteTextViewData,
                        false,
                        false,
                        true,
                        "",
                        formViewPresenterImpl,
                    )
                } else {
                    val view = mFormsLayoutll.findViewById<View>(currentControlData.optInt("CONTROL_ID"))
                    setControlCaption(activity, view, "", currentControlData.optInt("CONTROL_ID"), currentControlData, true)
                }

            }
        }
    }


    /**
     * Lets only the first failing field in a pass take focus. The validators that move focus clear
     * it after their first failure, and only resetValidation sets it back.
     */
    private var focusEnabled = true
    /**
     * Lowered by any failed check in any validator. Only resetValidation raises it again.
     */
    private var isFormValid = true
    /**
     * Set by validateControls just before each generic control is validated. Every other entry
     * point passes checkValidation false, so whatever value it holds there never lets data into
     * resultData.
     */
    private var controlVisible = false
    /**
     * Maps a control id string to the values last read from that control. The list for a control
     * is replaced on each visit, and some validators store the same list under both the layout tag
     * and CONTROL_ID.
     */
    val controlValues = HashMap<String, ArrayList<String>>()
    /**
     * Keys are attribute paths, sometimes with suffixes such as .CODE or .VALUE. Values are
     * strings, nulls or a JSONArray. The linked map keeps them in the order the validators added
     * them.
     */
    private val resultData: LinkedHashMap<String, Any?> =
        LinkedHashMap<String, Any?>()

    /**
     * Must be called before a new validation pass. Without it, a failure from an earlier pass
     * keeps validateForm returning false and keeps focus from moving again.
     */
    fun resetValidation() {
        focusEnabled = true
        isFormValid = true
    }

    @JvmStatic
    fun checkMandatoryField(
        currentControlData: JSONObject,
        mFormsLayoutll: LinearLayout,
        activity: Activity

    ) {
        val currentControlView =
            mFormsLayoutll.findViewById<View>(currentControlData.optInt("CONTROL_ID"))
        if (currentControlView != null && currentControlView.visibility == View.VISIBLE) {

            if (currentControlData.optString("MANDATORY") == "Y") {
                if (currentControlView is TextInputLayout) {
                    val indmCtlAttrId = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
                    val value = DbMiddleware.getJsonString(indmCtlAttrId, "", activity)

                    // A blank stored value shows the MESSAGE_ID_MANDATORY text and lowers
                    // isFormValid. Any other value clears the error.
                    if (AppUtils2.isBlankValue(value)) {
                        val messageID = currentControlData.optString(
                            "MESSAGE_ID_MANDATORY"
                        )
                        val message = CopManager.getMessage(messageID, activity)
                        currentControlView.error = message
                        currentControlView.isErrorEnabled = true
                        isFormValid = false
                    } else {
                        currentControlView.error = null
                        currentControlView.isErrorEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Returns the attribute that holds the image count. IMAGE_COUNT_ASS_ATTRIBUTE_ID on the
     * control itself wins. Otherwise the same key is read from IMAGE_CONTROL_DFN, then
     * IMAGE_CONTROL_DFN_ROW, and "" is returned when IMAGE_CONTROL_DFN is not a JSON object.
     */
    fun getImageCountAttributeId(currentControlData: JSONObject): String {
        val imageCountAttrId =
            currentControlData.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")
        if (imageCountAttrId != null && !AppUtils2.isNullOrEmptyValue(imageCountAttrId)) {
            return imageCountAttrId
        } else {
            val imageControlDefn = currentControlData.opt("IMAGE_CONTROL_DFN")
            return if (imageControlDefn is JSONObject) {
                val imageControlDfnRow: JSONObject =
                    imageControlDefn.optJSONObject("IMAGE_CONTROL_DFN_ROW")

                imageControlDfnRow.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")
            } else {
                ""
            }
        }

    }

    /**
     * Only acts on a RelativeLayout, and only on its direct TextInputLayout children. A blank
     * message disables the error, and any other message shows it on each such child. Views of any
     * other type are left unchanged.
     */
    fun setLayoutError(message: String, currentControlView: View) {
        when (currentControlView) {
            is RelativeLayout -> {
                for (childViewIndex in 0 until currentControlView.childCount) {
                    val viewInRelativeLayout =
                        currentControlView.getChildAt(childViewIndex)
                    if (viewInRelativeLayout is TextInputLayout) {
                        if (AppUtils2.isBlankValue(message)) {
                            viewInRelativeLayout.isErrorEnabled = false
                            viewInRelativeLayout.error = ""
                        } else {
                            viewInRelativeLayout.isErrorEnabled = true
                            viewInRelativeLayout.error = message
                        }
                    }
                }
            }


        }

    }


    /**
     * Dispatches on the view class and walks nested layouts, carrying the same control definition
     * down to every child. TextInputLayout extends LinearLayout, so its branch must stay first or
     * input fields would be treated as plain containers. Views that match no branch are ignored.
     */
    private fun validateView(
        activity: Activity,
        mView: View,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        when (mView) {
            is TextInputLayout -> {
                validateInputLayout(
                    activity,
                    mView, mCurrentControlData,
                    mautoCompleteTextViewData,
                    checkMandatory,
                    checkValidation,
                    populateDefaults,
                    overrideValue,
                    formViewPresenterImpl,
                )
            }

            is android.widget.LinearLayout -> {
                // Plain containers are not validated themselves. Each child is sent back through
                // validateView, so the actual input may sit several levels deep.
                validateLinearChildren(
                    activity,
                    mView,
                    mCurrentControlData, mautoCompleteTextViewData, checkMandatory,
                    checkValidation,
                    populateDefaults, overrideValue,
                    formViewPresenterImpl,
                )
            }

            is RelativeLayout -> {
                validateRelativeChildren(activity, mView, mCurrentControlData, mautoCompleteTextViewData, checkMandatory, checkValidation, populateDefaults, overrideValue, formViewPresenterImpl)
            }


        }
    }


    private fun validateInputLayout(
        activity: Activity,
        linearCurrentView: TextInputLayout,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        // The child at index 1 of the input layout decides the widget kind. When there is no such
        // child, getChildAt returns null and the check falls through to the edit-text test.
        val childView = linearCurrentView.getChildAt(1)
        when (childView) {
            is Spinner -> {
                validateSpinner(
                    activity,
                    childView,
                    linearCurrentView,
                    mCurrentControlData,
                    mautoCompleteTextViewData,
                    checkMandatory,
                    checkValidation,
                    populateDefaults, overrideValue,
                    formViewPresenterImpl,
                )
            }
            is LinearLayoutCheckbox -> {
                validateCheckBoxes(activity, childView, mCurrentControlData, linearCurrentView, checkMandatory, checkValidation, populateDefaults, overrideValue, formViewPresenterImpl)
            }

            is RadioGroup -> {
                validateRadioGroup(activity, childView, linearCurrentView, mCurrentControlData, checkMandatory, checkValidation, populateDefaults, overrideValue, formViewPresenterImpl)
            }
            is SwitchCompat -> {
                // Switches always yield a value, so they are never reported as missing.
                validateSwitch(
                    childView, linearCurrentView,
                    mCurrentControlData, checkMandatory,
                    checkValidation
                )
            }

            else -> {
                // An auto-complete edit text is routed to validateTextField. Because of this,
                // every text field that reaches the generic branch further down has a plain edit
                // text.
                when (linearCurrentView.editText) {
                    is AutoCompleteTextView -> {
                        validateTextField(
                            activity,
                            linearCurrentView,
                            mCurrentControlData,
                            checkMandatory, checkValidation,
                            populateDefaults, overrideValue,
                            mautoCompleteTextViewData,
                            formViewPresenterImpl,
                        )
                    }

                    else -> {
                        // Flexbox, seek bar and rating widgets are only recognised here, after the
                        // auto-complete check, again by the class of the child at index 1.
                        when (childView) {
                            is FlexboxLayout -> {

                                validateFlexbox(
                                    activity,
                                    childView, linearCurrentView, mCurrentControlData,
                                    mautoCompleteTextViewData, checkMandatory,
                                    checkValidation, populateDefaults,
                                    overrideValue,
                                    formViewPresenterImpl,
                                )
                            }

                            is BubbleSeekBar -> {
                                validateSeekBar(
                                    activity, childView, linearCurrentView, mCurrentControlData,
                                    checkMandatory, checkValidation, populateDefaults,
                                    overrideValue, formViewPresenterImpl,
                                )
                            }
                            is RatingBar -> {
                                validateRatingBar(
                                    activity, childView, linearCurrentView, mCurrentControlData,
                                    checkMandatory, checkValidation, populateDefaults,
                                    overrideValue, formViewPresenterImpl
                                )
                            }
                            else -> {
                                val listControlValues: ArrayList<String> = ArrayList()
                                val controlId = linearCurrentView.tag

                                // An input layout without an edit text records nothing and leaves
                                // errors untouched.
                                val textInput = linearCurrentView.editText ?: return
                                // Populating puts the override, or the stored value when the
                                // override is blank, into the field. Date and time subtypes are
                                // converted to their display pattern first.
                                if (populateDefaults) {
                                    val associatedAttributeId =
                                        mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
                                    val jsonString =
                                        DbMiddleware.getJsonString(associatedAttributeId, "", activity)
                                    val value: String =
                                        if (AppUtils2.isBlankValue(overrideValue)) jsonString else overrideValue
                                    val controlSubType =
                                        mCurrentControlData.optString("CONTROL_SUB_TYPE")
                                    textInput.setText(
                                        getErrorMessageFormatted(value,controlSubType,activity)
                                    )



                                    // These per-type widget hooks run only while populating. Any
                                    // exception, including a widget map entry of the wrong class,
                                    // is logged and the value already set stays.
                                    try {
                                        if (mCurrentControlData.optString("CONTROL_TYPE")
                                                .equals("MBNO")
                                        ) {
                                            val mobileControl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")]
                                            mobileControl.let {
                                                (it as MobileNumberField).attachActivity(activity)

                                            }


                                        }
                                        if (mCurrentControlData.optString("CONTROL_TYPE")
                                                .equals("TF")
                                        ) {
                                            val textControl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")]
                                            textControl.let {
                                                (it as EditTextRenderer).updateValidationIcon(activity)

                                            }

                                        }
                                        // A DF field that now has a value clears its own error,
                                        // since no mandatory check runs while populating.
                                        if (mCurrentControlData.optString("CONTROL_TYPE")
                                                .equals("DF") && !AppUtils2.isNullOrEmptyValue(value)
                                        ) {
                                            linearCurrentView.error = ""
                                            linearCurrentView.isErrorEnabled = false
                                        }
                                    } catch (e: Exception) {
                                        Logger.logException(e)
                                    }
                                }
                                // The text is read back after any population, so the recorded
                                // value is what the field now shows.
                                val value = textInput.text.toString()
                                val type = mCurrentControlData.optString("CONTROL_TYPE")
                                val controlSubType =
                                    mCurrentControlData.optString("CONTROL_SUB_TYPE")

                                // Display text is converted to its storage form. For example, an
                                // Aadhaar control's text "12 34" becomes "1234", and a DD field is
                                // converted to yyyy-MM-dd.
                                val valueForResultData = getFormattedValue(type,value,controlSubType)
                                listControlValues.add(
                                    valueForResultData
                                )

                                // This stores the list under the layout's tag. The same list is
                                // stored again under CONTROL_ID below, and both keys match when
                                // the tag holds the control id.
                                controlValues[controlId.toString()] = listControlValues

                                if (checkMandatory) {
                                    Logger.recordLog(
                                        "VALIDATE_FORM--ControlID--$controlId",
                                        activity.applicationContext
                                    )
                                }
                                // Checks the displayed text, not the converted value, so length
                                // and regex rules apply to what the user typed, spaces and date
                                // format included.
                                var viewStringValue = getErrorMessage(
                                    activity,
                                    mCurrentControlData,
                                    value
                                )
                                // A suggestion field only counts as filled when its text matches a listed value
                                val isAutoCompleteValue: Boolean = if (textInput is AutoCompleteTextView) {
                                    var matchesLov = false
                                    val lovList = mautoCompleteTextViewData[controlId.toString().toInt()]
                                    if (lovList != null) {
                                        for (i in 0 until lovList.size) {
                                            val lov = lovList[i]
                                            if (value == lov.value && !AppUtils2.isBlankValue(lov.code)) {
                                                matchesLov = true
                                            }
                                        }
                                    }
                                    if (!matchesLov) {
                                        viewStringValue = CopManager.getMessage(
                                            mCurrentControlData.optString("MESSAGE_ID_MANDATORY"),
                                            activity
                                        )
                                    }
                                    matchesLov
                                } else {
                                    false
                                }

                                // A non-blank message marks the field only when checkMandatory is
                                // set. isAutoCompleteValue is always false for a plain edit text,
                                // so it does not block this.
                                if (checkMandatory && !isAutoCompleteValue && !AppUtils2.isBlankValue(viewStringValue)) {
                                    linearCurrentView.error = viewStringValue
                                    linearCurrentView.isErrorEnabled = true
                                    // The first failing field drops focus and asks for it again 50
                                    // ms later through a Handler bound to the calling thread's
                                    // looper. Later failures in the same pass only set the error.
                                    if (focusEnabled) {
                                        if (textInput.isFocused) {
                                            textInput.clearFocus()
                                        }
                                        Handler().postDelayed(EditTextFocusRunnable(textInput), 50)
                                    }
                                    focusEnabled = false
                                    isFormValid = false
                                }

                                controlValues.put(
                                    mCurrentControlData.optString("CONTROL_ID"),
                                    listControlValues
                                )
                                // Values are saved only for visible controls in a validating pass.
                                // Aadhaar types are keyed as the attribute id plus
                                // ".AADHAAR_NUMBER"; all others use the attribute id itself. Both
                                // store the converted value trimmed.
                                if (checkValidation && controlVisible) {

                                    if (mCurrentControlData.optString("CONTROL_TYPE") == "AADHAARVRF" || mCurrentControlData.optString(
                                            "CONTROL_TYPE"
                                        ) == "AADHAAR"
                                    ) {
                                        resultData.put(
                                            "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.AADHAAR_NUMBER",
                                            valueForResultData.trim())
                                    } else {
                                        resultData.put(
                                            mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"),
                                            valueForResultData.trim()
                                        )
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }


    }

    /**
     * Converts a stored value into the form shown in the field. DD and DI go to dd-MM-yyyy, TI and
     * TD go to the pattern of DateUtils.getTimeFormat, and other subtypes pass through, with a
     * blank value becoming "".
     */
    private fun getErrorMessageFormatted(
        value: String,
        controlSubType: String,
        activity: Activity
        ): String {
        var value1 = value
        when (controlSubType) {
            "DD", "DI" -> {
                value1 =
                    convertDateFormat(
                        value,
                        "dd-MM-yyyy"
                    )
            }

            "TI", "TD" -> {
                val timeFormat = DateUtils.getTimeFormat(activity)
                // The time format is cast to SimpleDateFormat to get its pattern, so
                // DateUtils.getTimeFormat must return that class.
                val timePattern =
                    (timeFormat as SimpleDateFormat).toPattern()
                value1 =
                    convertDateFormat(value, timePattern)
            }

            else -> {
                value1 = if (AppUtils2.isBlankValue(value)) "" else value
            }
        }
        return value1
    }

    /**
     * The reverse of getErrorMessageFormatted, turning field text into its stored form. Aadhaar
     * types lose every space. DD and DI become yyyy-MM-dd, TI and TD become HH:mm, and all other
     * values are returned unchanged.
     */
    private fun getFormattedValue(
        type: String,
        value: String,
        controlSubType: String
    ): String {
        var value = value
        // The type test comes first, so an Aadhaar control never gets date conversion, whatever
        // its subtype.
        if (type == "AADHAARVRF" || type == "AADHAAR") {
            value = value.replace(" ", "")
        } else {
            when (controlSubType) {
                "DD", "DI" -> {
                    value = convertDateFormat(
                        value,
                        "yyyy-MM-dd"
                    )
                }

                "TI", "TD" -> {
                    value = convertDateFormat(
                        value,
                        "HH:mm"
                    )
                }
            }

        }
        return value
    }

    /**
     * Posted with a delay by the generic text path to give focus to the first failing field.
     */
    class EditTextFocusRunnable(private val editText: EditText) : Runnable {
        override fun run() {
            editText.requestFocus() }
    }

    /**
     * Validates an auto complete text field; the entered text is accepted only when it
     * matches a listed value, or for EMAILV2 controls when it passes the validation rules.
     */
    private fun validateTextField(
        activity: Activity,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        // This list is placed in controlValues before it is filled. The map holds the same
        // instance, so the code added further down is visible through the map.
        val listControlValues: ArrayList<String> = ArrayList()
        val controlId = mTextInputView.tag
        if (checkMandatory) {
            Logger.recordLog(
                "VALIDATE_FORM--ControlID--$controlId",
                activity.applicationContext
            )
        }
        val textInput = mTextInputView.editText
        if (populateDefaults) {
            // Populating rebuilds the auto-complete adapter and text from the override. The widget
            // map must hold an AutoCompleteControl2 under CONTROL_ID.
            val autoCompleteControl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as AutoCompleteControl2
            autoCompleteControl.setupAutoComplete(
                activity,
                mCurrentControlData,
                formViewPresenterImpl,
                0,
                formViewPresenterImpl.formViewData,
                mTextInputView,
                mTextInputView.editText as AutoCompleteTextView,
                overrideValue
            )
        }
        val text: Editable? = textInput?.text
        var value: String? = text!!.toString()
        controlValues[controlId.toString()] = listControlValues
        // The message is computed from the typed text. For EMAILV2 it decides validity, and for
        // list-backed fields it is replaced below whenever the text matches no entry.
        var viewStringValue = getErrorMessage(activity, mCurrentControlData, value)
        val isValidValue: Boolean
        val selectedLov: AutoCompleteLov?
        if (textInput is AutoCompleteTextView) {
            // The suggestion list is looked up by the layout tag turned into an Int, so the tag
            // must hold a numeric id.
            val lovList = mautoCompleteTextViewData[controlId.toString().toInt()]
            if (mCurrentControlData.optString("CONTROL_TYPE") == "EMAILV2") {
                // An EMAILV2 field is valid when it is non-empty and passes every rule in
                // getErrorMessage. It keeps the typed text as its value, and an invalid one keeps
                // no value.
                if (!AppUtils2.isNullOrEmptyValue(value) && AppUtils2.isNullOrEmptyValue(viewStringValue)) {
                    isValidValue = true
                } else {
                    value = null
                    isValidValue = false
                }
                selectedLov = null
            } else if (lovList != null) {
                var matched = false
                var selectedCode: String? = null
                var matchedLov: AutoCompleteLov? = null
                for (i in 0 until lovList.size) {
                    val lov = lovList[i]
                    if (value == lov.value && !AppUtils2.isBlankValue(lov.code)) {
                        selectedCode = lov.code
                        matchedLov = lov
                        matched = true
                    }
                }
                isValidValue = matched
                selectedLov = matchedLov
                value = selectedCode
            } else {
                // Without a suggestion list nothing can match, so the field is invalid and gets no
                // value.
                value = null
                isValidValue = false
                selectedLov = null
            }
            // Any invalid entry shows the mandatory message rather than a length or regex message.
            if (!isValidValue) {
                viewStringValue = CopManager.getMessage(
                    mCurrentControlData.optString("MESSAGE_ID_MANDATORY"),
                    activity
                )
            }
        } else {
            // Reached only when the edit text is not an auto-complete view. The field then records
            // no value.
            value = null
            isValidValue = false
            selectedLov = null
        }
        // The stored list holds the matched code, or the valid email text. It stays empty when
        // nothing was accepted.
        if (value != null) {
            listControlValues.add(value)
        }
        // Unlike the generic text path, this also requires MANDATORY "Y". A non-mandatory field
        // with text that is not in the list therefore shows no error.
        if (checkMandatory && !isValidValue && !AppUtils2.isBlankValue(viewStringValue) && mCurrentControlData.optString("MANDATORY") == "Y") {
            mTextInputView.error = viewStringValue
            mTextInputView.isErrorEnabled = true
            if (focusEnabled) {
                if (textInput!!.isFocused) {
                    textInput.clearFocus()
                }
                Handler().postDelayed(EditTextFocusTask(textInput), 50)
            }
            focusEnabled = false
            isFormValid = false
        }
        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues
        // EMAILV2 saves its text under the attribute id only when valid. A matched entry saves
        // CODE, VALUE and PARENT_CODE trimmed, plus the raw object, under four suffixed keys. A
        // field with no match adds nothing.
        if (checkValidation && controlVisible) {
            if (mCurrentControlData.optString("CONTROL_TYPE") == "EMAILV2") {
                if (isValidValue) {
                    resultData.put(
                        mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID").toString(),
                        value
                    )
                }
            } else if (selectedLov != null) {
                resultData.put(
                    "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.CODE",
                    selectedLov.code?.trim()
                )
                resultData.put(
                    "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.VALUE",
                    selectedLov.value?.trim()
                )
                resultData.put(
                    "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.PARENT_CODE",
                    selectedLov.parent_code?.trim()
                )
                resultData.put(
                    "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.OBJECT",
                    selectedLov.`object`
                )
            }
        }
    }


    /**
     * Records "Y" or "N" from the checked state and never fails. With checkMandatory set it only
     * clears an old error.
     */
    private fun validateSwitch(
        view: SwitchCompat,
        mView: TextInputLayout,
        mCurrentControlData: JSONObject,
        checkMandatory: Boolean,
        checkValidation: Boolean
    ) {
        val listControlValues: ArrayList<String> = ArrayList()
        if (view.isChecked) {
            listControlValues.add("Y")
        } else {
            listControlValues.add("N")
        }

        if (checkMandatory) {
            mView.error = ""
            mView.isErrorEnabled = false
        }
        // The list always holds one entry, so in a validating pass with the control visible the Y
        // or N is always saved.
        if (checkValidation && controlVisible && listControlValues.size > 0) {
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"),
                listControlValues[0]
            )
        }


        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues
    }

    /**
     * Validates a spinner control and stores the code of the selected item.
     */

    private fun validateSpinner(
        activity: Activity,
        mView: Spinner,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl,
    ) {
        val listControlValues: ArrayList<String> = ArrayList()
        // The selection is read before any population below. The recorded code is therefore the
        // one chosen before parseSpinnerData reloads the items.
        val selectedSpinningItem = mView.selectedItem

        if (populateDefaults) {
            val spinimpl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as SpinnerImpl
            spinimpl.parseSpinnerData(activity,mCurrentControlData,formViewPresenterImpl,formViewPresenterImpl.formViewData, mTextInputView, mView, overrideValue, false)
        }


        // Only a non-blank code is recorded. A placeholder entry with a blank code leaves the list
        // empty.
        if (selectedSpinningItem is AutoCompleteLov) {
            if (!AppUtils2.isBlankValue(selectedSpinningItem.code)) {
                val code = selectedSpinningItem.code
                if (code != null) {
                    listControlValues.add(code)
                }
            }
        }

        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues

        when (selectedSpinningItem) {
            is AutoCompleteLov -> {
                // A blank code on a mandatory spinner counts as missing. getErrorMessage is given
                // "", so it returns the mandatory message, or the message for C_100 when
                // MESSAGE_ID_MANDATORY is blank.
                if (AppUtils2.isBlankValue(selectedSpinningItem.code) && mCurrentControlData.optString("MANDATORY") == "Y"
                ) {
                    Logger.recordLog(
                        "VALIDATE_FORM--ControlID--${mTextInputView.tag}",
                        activity.applicationContext
                    )
                    val viewStringValue = getErrorMessage(
                            activity,
                            mCurrentControlData,
                            ""
                        )
                    if (checkMandatory && viewStringValue.isNotEmpty()) {
                        mTextInputView.isErrorEnabled = true
                        mTextInputView.error = viewStringValue
                        isFormValid = false
                        if (focusEnabled) {
                            // Focus moves by asking the parent to bring the spinner into view,
                            // straight away and only for the first failure in the pass.
                            mView.parent.requestChildFocus(mView, mView)
                            focusEnabled = false
                        }
                    }


                } else {
                    if (checkMandatory) {
                        mTextInputView.isErrorEnabled = false
                        mTextInputView.error = ""
                    }
                }
            }
            else -> {
                // Reached when the selection is not an AutoCompleteLov, for example null when the
                // spinner has no items. A mandatory spinner then fails without a focus move.
                if (checkMandatory) {
                    if (mCurrentControlData.optString("MANDATORY") == "Y") {
                        mTextInputView.isErrorEnabled = true
                        Logger.recordLog(
                            "VALIDATE_FORM--ControlID--${mTextInputView.tag}",
                            activity.applicationContext
                        )
                        mTextInputView.error =
                            getErrorMessage(
                                activity,
                                mCurrentControlData,
                                ""
                            )
                        isFormValid = false
                    }
                }
            }
        }
        when (selectedSpinningItem) {
            is AutoCompleteLov -> {
                // Any AutoCompleteLov selection is saved, even one with a blank code. Only CODE is
                // trimmed; VALUE, PARENT_CODE and OBJECT are stored as they are.
                if (checkValidation && controlVisible) {
                    val selectedItem: AutoCompleteLov = selectedSpinningItem

                    resultData.put(
                        "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.CODE",
                        selectedItem.code?.trim()
                    )
                    resultData.put(
                        "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.VALUE",
                        selectedItem.value)
                    resultData.put(
                        "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.PARENT_CODE",
                        selectedItem.parent_code)
                    resultData.put(
                        "${mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")}.OBJECT",
                        selectedItem.`object`)
                }

            }
        }
    }

    private fun validateLinearChildren(
        activity: Activity,
        mView: android.widget.LinearLayout,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,

        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean, overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        // Each child is validated with the parent control's definition and flags, so every input
        // found under this layout is checked against the same rules.
        for (childViewIndex in 0 until mView.childCount) {
            val viewInRelativeLayout = mView.getChildAt(childViewIndex)
            validateView(
                activity,
                viewInRelativeLayout,
                mCurrentControlData,
                mautoCompleteTextViewData,
                checkMandatory,
                checkValidation,
                populateDefaults, overrideValue,
                formViewPresenterImpl,
            )
        }
    }

    private fun validateRelativeChildren(
        activity: Activity,
        viewLocal: RelativeLayout,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean, overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        // Same walk as validateLinearChildren, for relative layouts.
        for (childViewIndex in 0 until viewLocal.childCount) {
            val viewInRelativeLayout = viewLocal.getChildAt(childViewIndex)
            validateView(
                activity,
                viewInRelativeLayout,
                mCurrentControlData,
                mautoCompleteTextViewData,
                checkMandatory,
                checkValidation,
                populateDefaults, overrideValue,
                formViewPresenterImpl,
            )
        }
    }

    /**
     * Behaves the same as EditTextFocusRunnable and is the one validateTextField posts.
     */
    class EditTextFocusTask(private val editText: EditText) : Runnable {
        override fun run() {
            editText.requestFocus() }
    }

    /**
     * Reads a multi-select control whose chosen items are children of a FlexboxLayout, each tagged
     * with its AutoCompleteLov.
     */
    private fun validateFlexbox(
        activity: Activity,
        mView: FlexboxLayout,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        mautoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov>>,

        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean, overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {
        val listControlValues: ArrayList<String> = ArrayList()
        val listRecycledControlValues: ArrayList<AutoCompleteLov> = ArrayList()
        for (i in 0 until (mView.childCount)) {
            val child = mView.getChildAt(i)
            // Every child's tag must be an AutoCompleteLov, or the cast throws. Children whose
            // entry has a blank code are left out of both lists.
            val autoCompleteValue = child.tag as AutoCompleteLov
            if (!AppUtils2.isBlankValue(autoCompleteValue.code)) {
                listRecycledControlValues.add(autoCompleteValue)
                listControlValues.add(autoCompleteValue.code!!)
            }
        }
        // As with the spinner, the chips are read before loadLovs reloads them.
        if (populateDefaults) {
            val impl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as MultiSelectSpinner
            impl.loadLovs(activity,mCurrentControlData,formViewPresenterImpl,formViewPresenterImpl.formViewData, mTextInputView, mView, true)

        }
        if (checkMandatory) {
            // An empty selection fails only for mandatory controls. Any other state clears the
            // error.
            if (listControlValues.isEmpty() &&
                mCurrentControlData.optString("MANDATORY") == "Y"
            ) {
                Logger.recordLog(
                    "VALIDATE_FORM--ControlID--${mTextInputView.tag}",
                    activity.applicationContext
                )
                val viewStringValue =
                    getErrorMessage(
                        activity,
                        mCurrentControlData,
                        ""
                    )
                mTextInputView.isErrorEnabled = true
                mTextInputView.error = viewStringValue
                isFormValid = false
            } else {
                mTextInputView.isErrorEnabled = false
                mTextInputView.error = ""

            }

        }

        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues


        // The whole chosen entries, not just their codes, are saved as one JSON array under the
        // attribute id.
        if (checkValidation && controlVisible) {
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"),
                serializeLovs(listRecycledControlValues)
            )
        }

    }

    /**
     * Serializes the entries with Gson into a JSON string and parses it again into an org.json
     * array, so the entry fields become JSON keys. An empty list gives an empty array.
     */
    private fun serializeLovs(
        list: ArrayList<AutoCompleteLov>,
    ): JSONArray {
        val gson = Gson()
        val jsonArray = gson.toJson(list, LovListTypeToken().type)
        return JSONArray(jsonArray)
    }

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson knows the list
     * holds AutoCompleteLov items.
     */
    private class LovListTypeToken : TypeToken<java.util.ArrayList<AutoCompleteLov>>()

    /**
     * Validates a group of check boxes and stores the checked tags and texts joined by "~".
     */
    private fun validateCheckBoxes(
        activity: Activity,
        mView: LinearLayoutCheckbox,
        mCurrentControlData: JSONObject,
        mTextInputView: TextInputLayout,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        val listControlValues: ArrayList<String> = ArrayList()
        var valuePofCb = ""
        var ID_of_cb = ""
        /**
         * The child count is taken before populateDefaults reloads the boxes.
         */
        var ctrlLv3ChildCount = mView.childCount
        if (populateDefaults) {
            val impl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as FormCheckBoxControl
            impl.loadValues(activity,mCurrentControlData,formViewPresenterImpl, mTextInputView, mView, JSONObject() , overrideValue)
        }

        for (childViewIndex in 0 until ctrlLv3ChildCount) {
            val childViewOfCheckBoxLinearLayout = mView.getChildAt(childViewIndex)
            if (childViewOfCheckBoxLinearLayout is CheckBox) {
                val cb = childViewOfCheckBoxLinearLayout
                val cbTag = cb.tag
                if (cb.isChecked) {
                    //// Check if previously some checkbox is selected then append new values with
                    //// seperator and append to values variables
                    if (AppUtils2.isBlankValue(valuePofCb)) {
                        // Checked boxes are joined with "~" in child order. For example, boxes
                        // tagged "A" and "B" with texts "Alpha" and "Beta" give CODE "A~B" and
                        // VALUE "Alpha~Beta". Each checked box must carry a tag.
                        valuePofCb = cbTag!!.toString()
                        ID_of_cb = cb.text.toString()
                    } else {
                        valuePofCb = "$valuePofCb~${cbTag!!.toString()}"
                        ID_of_cb = "$ID_of_cb~${cb.text.toString()}"
                    }

                    // controlValues gets each checked tag as a separate entry rather than the
                    // joined string.
                    listControlValues.add(cbTag.toString())
                }
            }
        }
        if (checkMandatory) {
            /**
             * checks if values have been selected or not
             */
            if (AppUtils2.isBlankValue(valuePofCb) && mCurrentControlData.optString("MANDATORY") == "Y") {
                // No checked box on a mandatory control shows the mandatory message. The first
                // failure in the pass also brings the group into view.
                Logger.recordLog(
                    "VALIDATE_FORM--ControlID--${mTextInputView.tag}",
                    activity.applicationContext
                )
                val viewStringValue = getErrorMessage(
                    activity,
                    mCurrentControlData,
                    ""
                )

                mTextInputView.isErrorEnabled = true
                mTextInputView.error = viewStringValue
                isFormValid = false
                if (focusEnabled) {
                    mView.parent.requestChildFocus(mView, mView)
                    focusEnabled = false
                }
            } else {
                mTextInputView.isErrorEnabled = false
                mTextInputView.error = ""
            }

        }
        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues

        //// Values to HashMap to update seperate values for Code and Value
        if (checkValidation && controlVisible) {
            // Both joined strings are saved even when empty, so an unchecked group in a validating
            // pass writes "" under CODE and VALUE.
            resultData[mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE"] =
                valuePofCb.trim()
            resultData[mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".VALUE"] =
                ID_of_cb.trim()
        }


    }

    /**
     * Validates a radio group and stores the tag and text of the checked button.
     */
    private fun validateRadioGroup(
        activity: Activity,
        mView: RadioGroup,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        var valuePofRb = ""
        var ID_of_rb = ""
        // With no button checked the id is -1. findViewById then finds no view, and indexOfChild
        // of null returns -1, so index -1 means nothing is selected.
        val radiocheckid = mView.checkedRadioButtonId
        val checkedId = mView.findViewById<View>(radiocheckid)
        val index = mView.indexOfChild(checkedId)

        // The checked state is captured before setupOptions rebuilds the buttons, so this pass
        // records the earlier choice.
        if (populateDefaults) {
            val groupControl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as RadioGroupControl
            groupControl.setupOptions(activity, mCurrentControlData, formViewPresenterImpl, mTextInputView, mView as CopRadioGroup, currentValue = overrideValue)

        }

        if (index == -1) {
            if (checkMandatory && mCurrentControlData.optString("MANDATORY") == "Y") {
                Logger.recordLog(
                    "VALIDATE_FORM--ControlID--${radiocheckid}",
                    activity.applicationContext
                )
                val viewStringValue =
                    getErrorMessage(
                        activity,
                        mCurrentControlData,
                        ""
                    )
                mTextInputView.error = viewStringValue
                mTextInputView.isErrorEnabled = true
                isFormValid = false
                if (focusEnabled) {
                    mView.getParent().requestChildFocus(mView, mView)
                    focusEnabled = false
                }
            }

        } else {
            // The checked button's tag becomes the code and its text the value.
            valuePofRb = checkedId.tag.toString()
            ID_of_rb = (checkedId as RadioButton).text.toString()
            if (checkMandatory) {
                mTextInputView.error = ""
                mTextInputView.isErrorEnabled = false
            }

        }

        // The list always holds one entry, which is "" when nothing is checked.
        val listControlValues: ArrayList<String> = ArrayList()
        listControlValues.add(valuePofRb)

        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues
        // Only a selection with a non-blank tag is saved, as CODE and a trimmed VALUE.
        if (checkValidation && controlVisible && !AppUtils2.isBlankValue(valuePofRb)) {
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE",
                valuePofRb
            )
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".VALUE",
                ID_of_rb.trim()
            )
        }


    }

    /**
     * Maps the seek bar's progress to one of the listed values of CG_VALUES_MST and treats that
     * entry's VALUE_ID as the selected code.
     */
    private fun validateSeekBar(
        activity: Activity,
        mView: BubbleSeekBar,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        var valuePofSeekBar = ""
        var ID_of_SeekBar = ""
        val stringDisplay = mView.id
        if (populateDefaults) {
            val impl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as SeekBarControl
            impl.loadOptions(activity,mCurrentControlData,formViewPresenterImpl, mTextInputView, mView)

        }

        run {
            val filterInjectedVal = ArrayList<String>()
            // The value list is read from CG_CONTROL_DFN, then CG_CONTROL_DFN_ROW, then
            // CG_VALUES_MST. Each entry's "value" is passed through RuleRegistry.evaluate with the
            // form's selected values, but only the number of evaluated entries is used below.
            val array = mCurrentControlData.optJSONObject("CG_CONTROL_DFN")
                .optJSONObject("CG_CONTROL_DFN_ROW")
                .optJSONArray("CG_VALUES_MST")
            val l = array.length()
            for (i in 0 until l) {
                val _json = array.optJSONObject(i)
                val injectedValue = RuleRegistry.evaluate(_json.optStringCaseInsensitive("value", true), formViewPresenterImpl.getSelectedValues(), activity)
                filterInjectedVal.add(injectedValue as String)
            }
            // The progress runs from 0 to 100 in equal steps, one step per listed value
            val index = if (filterInjectedVal.size > 1) Math.round(mView.progress * (filterInjectedVal.size - 1) / 100f) else 0
            ID_of_SeekBar = ""
            valuePofSeekBar = ""
            // With five entries and progress 60, the index is round(60 × 4 / 100) = round(2.4) =
            // 2, so the third entry's VALUE_ID and VALUE are read. A single entry always gives
            // index 0.
            val value: Any = array.get(index)
            if (value is JSONObject) {

                val jsonObject: JSONObject = value
                if (jsonObject.has("VALUE_ID")) {
                    valuePofSeekBar = jsonObject.optString("VALUE_ID")
                }
                if (jsonObject.has("VALUE")) {
                    ID_of_SeekBar = jsonObject.optString("VALUE")
                }
            }

        }

        // A mandatory control whose chosen entry has no VALUE_ID fails. focusEnabled is cleared
        // here, but no focus move is requested.
        if (checkMandatory && mCurrentControlData.optString("MANDATORY") == "Y" && AppUtils2.isBlankValue(valuePofSeekBar)) {
            Logger.recordLog(
                "VALIDATE_FORM--ControlID--${stringDisplay}",
                activity.applicationContext
            )
            val viewStringValue = getErrorMessage(
                activity,
                mCurrentControlData,
                ""
            )

            mTextInputView.error = viewStringValue
            mTextInputView.isErrorEnabled = true
            isFormValid = false
            if (focusEnabled) {
                focusEnabled = false
            }
        } else if (checkMandatory) {
            mTextInputView.error = ""
            mTextInputView.isErrorEnabled = false
        }

        val listControlValues: ArrayList<String> = ArrayList()
        listControlValues.add(valuePofSeekBar)

        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues
        // Only a non-blank VALUE_ID is saved, as CODE together with the trimmed VALUE.
        if (checkValidation && controlVisible && !AppUtils2.isBlankValue(valuePofSeekBar)) {
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".CODE",
                valuePofSeekBar
            )
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID") + ".VALUE",
                ID_of_SeekBar.trim()
            )
        }
    }

    private fun validateRatingBar(
        activity: Activity,
        mView: RatingBar,
        mTextInputView: TextInputLayout,
        mCurrentControlData: JSONObject,
        checkMandatory: Boolean,
        checkValidation: Boolean,
        populateDefaults: Boolean,
        overrideValue: String,
        formViewPresenterImpl: FormViewPresenterImpl
    ) {

        val listControlValues: ArrayList<String> = ArrayList()
        if (populateDefaults) {
            val starControl = formViewPresenterImpl.widgetMap[mCurrentControlData.optString("CONTROL_ID")] as StarRatingControl
            // Populating sets the stars from the label that getLabel returns for the associated
            // attribute.
            starControl.setRatingValue(formViewPresenterImpl.getLabel(mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")), mView)
        }
        listControlValues.add(mView.rating.toString())
        // The same list is stored under the layout tag and under CONTROL_ID.
        controlValues[mTextInputView.tag.toString()] = listControlValues
        controlValues[mCurrentControlData.optString("CONTROL_ID")] = listControlValues
        // A rating of zero fails whenever checkMandatory is set, whatever MANDATORY says. Any
        // other case, including a pass with checkMandatory false, clears the error.
        if (checkMandatory && mView.rating.toString() == "0.0") {

            mTextInputView.isErrorEnabled = true
            val viewStringValue = getErrorMessage(
                activity,
                mCurrentControlData,
                ""
            )

            mTextInputView.error = viewStringValue
            isFormValid = false
        } else {
            mTextInputView.isErrorEnabled = false
            mTextInputView.error = ""


        }

        // The rating is saved as its float text, for example "3.5", under the attribute id.
        if (checkValidation && controlVisible) {
            resultData.put(
                mCurrentControlData.optString("ASSOCIATED_ATTRIBUTE_ID"),
                mView.rating.toString().trim()
            )
        }

    }

    /**
     * Checks [value] against the mandatory, length, range and regex rules of the control
     * and returns the message of the first failed rule, or an empty string.
     */
    private fun getErrorMessage(activity: Activity, mChildData: JSONObject, value: String?): String {
        // Trimming only happens on the branch where AppUtils2.isNullOrEmptyValue is true. Other
        // values go through unchanged, so surrounding spaces count toward length and regex checks.
        val controlValue = if (AppUtils2.isNullOrEmptyValue(value)) value?.trim() else value
        // A non-empty VALIDATION_REGEX takes precedence over DEFAULT_REGEX.
        val validationRegex = if (!AppUtils2.isNullOrEmptyValue(mChildData.optString("VALIDATION_REGEX"))) {
            mChildData.optString("VALIDATION_REGEX")
        } else {
            mChildData.optString("DEFAULT_REGEX")
        }
        var messageId = String()
        // The rules are tried in order and only the first failing one gives a message. A blank
        // mandatory value uses MESSAGE_ID_MANDATORY, or C_100 when that is blank.
        if (AppUtils2.isBlankValue(controlValue) && mChildData.optString("MANDATORY") == "Y") {
            val mandatoryMessageId = mChildData.optString("MESSAGE_ID_MANDATORY")
            messageId = if (AppUtils2.isBlankValue(mandatoryMessageId)) "C_100" else mandatoryMessageId
            Logger.recordLog(
                "VALIDATE_FORM--Is Mandatory--messageID--$messageId",
                activity.applicationContext
            )
        } else if (controlValue!!.length < mChildData.optInt("MIN_VALUE_LENGTH") && mChildData.optString("MANDATORY") == "Y"
            || controlValue.length < mChildData.optInt("MIN_VALUE_LENGTH") && !AppUtils2.isBlankValue(controlValue)
        ) {
            // Length fails when the value is shorter than MIN_VALUE_LENGTH and the control is
            // mandatory or the value is non-blank. With a minimum of 4, "abc" fails, while a blank
            // value on a non-mandatory control passes. A missing minimum reads as 0, so no value
            // fails.
            messageId = mChildData.optString("MESSAGE_ID_MIN_LENGTH")
            if (AppUtils2.isBlankValue(messageId)) {
                messageId = "C_101"
            }
            Logger.recordLog(
                "VALIDATE_FORM--Is Mandatory and controllength < minLength--messageID--$messageId",
                activity.applicationContext
            )
        } else if ((mChildData.optString("CONTROL_SUB_TYPE") == "N" || mChildData.optString("CONTROL_SUB_TYPE") == "F")
            && !AppUtils2.isBlankValue(mChildData.optString("MIN_VALUE")) && !AppUtils2.isBlankValue(controlValue)
            && (controlValue.toDoubleOrNull() ?: Double.NaN) < mChildData.optDouble("MIN_VALUE")
        ) {
            // For N and F subtypes a value below MIN_VALUE fails. For example, MIN_VALUE 10 with
            // "7" fails. Text that does not parse becomes NaN, and NaN compares false, so it skips
            // both range checks.
            messageId = mChildData.optString("MESSAGE_ID_MIN_VALUE")
            if (AppUtils2.isBlankValue(messageId)) {
                messageId = "C_101"
            }
            Logger.recordLog(
                "VALIDATE_FORM--Is Mandatory and controllength < minLength--messageID--$messageId",
                activity.applicationContext
            )
        } else if ((mChildData.optString("CONTROL_SUB_TYPE") == "N" || mChildData.optString("CONTROL_SUB_TYPE") == "F")
            && !AppUtils2.isBlankValue(mChildData.optString("MAX_VALUE")) && !AppUtils2.isBlankValue(controlValue)
            && (controlValue.toDoubleOrNull() ?: Double.NaN) > mChildData.optDouble("MAX_VALUE")
        ) {
            // MAX_VALUE works the same way as the minimum. Both range rules fall back to the
            // message for C_101 when they have no own message id.
            messageId = mChildData.optString("MESSAGE_ID_MAX_VALUE")
            if (AppUtils2.isBlankValue(messageId)) {
                messageId = "C_101"
            }
            Logger.recordLog(
                "VALIDATE_FORM--Is Mandatory and controllength > maxLength--messageID--$messageId",
                activity.applicationContext
            )
        } else if ((!AppUtils2.isBlankValue(validationRegex) && mChildData.optString("MANDATORY") == "Y"
                    || !AppUtils2.isBlankValue(validationRegex) && mChildData.optString("MANDATORY") != "Y"
                    && !AppUtils2.isBlankValue(controlValue))
            && !Pattern.compile(validationRegex).matcher(controlValue).matches()
        ) {
            // The regex runs for mandatory controls, and for non-mandatory ones only when the
            // value is non-blank. matches() needs the whole value to match, so with [0-9]{6} the
            // text "12345" fails.
            val regexMessageId = mChildData.optString("MESSAGE_ID_REGEX")
            messageId = if (AppUtils2.isBlankValue(regexMessageId)) "C_102" else regexMessageId
            Logger.recordLog(
                "VALIDATE_FORM--regex not matches--$validationRegex--$messageId",
                activity.applicationContext
            )
        }
        // An empty id means every rule passed. Otherwise the id is turned into its message text
        // through CopManager.
        if (TextUtils.isEmpty(messageId)) {
            return ""
        }
        return CopManager.getMessage(messageId, activity)
    }


}
