package dalteza

import android.app.Activity
import android.content.ContentUris
import android.os.Bundle
import android.provider.CalendarContract
import android.widget.LinearLayout
import dataon.decimal.CopApplication
import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject

class ActionTaskHandler2 : JsonAccessor {
    fun processKeyValues(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        val definitionRow = params.mActionTaskDefinitionRow
        if (definitionRow != null) {
            TraceLogger.logParams(params)
            // KEY_VALUE_DATA must be present. A missing array makes this cast throw.
            val keyValueData = definitionRow.optJSONArray("KEY_VALUE_DATA") as JSONArray
            val pathUpdates = LinkedHashMap<String, Any>()
            for (i in 0 until keyValueData.length()) {
                val keyPath = keyValueData.optJSONObject(i).optString("KEY")
                val value = keyValueData.optJSONObject(i).optString("VALUE")
                val businessRule = keyValueData.optJSONObject(i).optInt("VISIBILITY_VALID_ID")
                // Entries whose visibility rule fails are skipped entirely, including their value
                // resolution.
                if (!ActionFilter.evaluateBusinessRule(params.activity!!, params.controlData, businessRule)) continue
                val newValue = resolveValue(
                    value,
                    params,
                    keyValueData.optJSONObject(i).optString("LAST_USED_SEQ"),
                    keyValueData.optJSONObject(i).optString("REF_KEY1")
                )
                // "$$." keys update a form control at once, "$." keys go to stored data, and keys
                // with neither prefix are dropped.
                if (keyPath.startsWith("$$.")) {
                    TraceLogger.logControl(params.activity!!, keyPath, newValue)
                    updateFieldValue(keyPath, params, newValue, presenterImpl)
                } else if (keyPath.startsWith("$.")) {
                    pathUpdates[keyPath] = newValue
                }
            }
            // Path updates are collected and written in a single call after the loop; a later
            // entry with the same path overwrites the earlier value but keeps its first position.
            if (pathUpdates.size > 0) {
                DbMiddleware.updatePathValues(pathUpdates, params.activity!!)
            }
        }
        // This always returns true, even when there is no definition row.
        return true
    }

    fun logEvent(logEvent: Params) {
        val bundle = Bundle()
        val eventName = logEvent.mActionTaskDefinitionRow?.opt("EVENT_NAME").toString()
        // Both the row and KEY_VALUE_DATA must be present, or the cast throws.
        val keyValueData = logEvent.mActionTaskDefinitionRow?.optJSONArray("KEY_VALUE_DATA") as JSONArray
        var name = Utils.evaluateExpression(
            eventName, logEvent.controlData,
            logEvent.activity!!
        )
        if (name == null) name = ""

        for (i in 0..keyValueData.length() - 1) {
            val key =
                Utils.evaluateExpression(
                    keyValueData.getJSONObject(i).opt("KEY").toString(), logEvent.controlData,
                    logEvent.activity!!
                ) ?: ""
            val value =
                Utils.evaluateExpression(
                    keyValueData.getJSONObject(i).opt("VALUE").toString(), logEvent.controlData,
                    logEvent.activity!!
                ) ?: ""
            // A null key or value becomes "". Repeated keys keep the last value.
            bundle.putString(key, value)
        }
        AnalyticsTracker.logEvent(name, bundle)
    }

    fun showReferenceMessage(params: Params) {
        val mActionTaskDefinitionRow = params.mActionTaskDefinitionRow

        if (mActionTaskDefinitionRow != null) {
            // Form-sourced actions dial REF_KEY_1 as written. Other actions dial it only after
            // resolving a "$." path, with an empty default.
            val isFormAction = mActionTaskDefinitionRow.optString("ACTION_SOURCE") == "F"
            var value = ""
            if (isFormAction) {
                value = mActionTaskDefinitionRow.optString("REF_KEY_1")
            } else {
                if (mActionTaskDefinitionRow.optString("REF_KEY_1").contains("$.")) {
                    value = DbMiddleware.getJsonString(
                        mActionTaskDefinitionRow.optString("REF_KEY_1"),
                        "",
                        params.activity!!
                    )
                } else if (mActionTaskDefinitionRow.optString("REF_KEY_1").contains("$$.")) {
                    // control references are not resolved here
                }
            }

            // This dials even when no value was resolved.
            AppUtils2.dialPhoneNumber(params.activity, value)
        }
    }

    fun validateFormLayout(
        activity: Activity,
        registerForm: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject?>,
        autoCompleteTextViewData: HashMap<Int, List<AutoCompleteLov?>?>,
        presenterImpl: FormViewPresenterImpl,
        dynamicallyAddControl: Boolean,
        control: JSONObject?
    ): Boolean {
        val controlGroupId = control?.optString("CONTROL_GROUP_ID")
        val controlId = control?.optString("CONTROL_ID")
        // The MANDATORY flags change only when the control has a group id or a control id. The map
        // is changed in place, so later validations see the new flags.
        if (!(controlGroupId.isNullOrEmpty() && controlId.isNullOrEmpty())) {
            mParentLayoutHashMap.keys.forEach {
                if (mParentLayoutHashMap[it]?.optString("CONTROL_GROUP_ID") == controlGroupId) {
                    // A dynamically added control with the same group and id becomes mandatory.
                    // Otherwise the matching control becomes optional.
                    if (dynamicallyAddControl && mParentLayoutHashMap[it]?.optString("CONTROL_ID") == controlId) {
                        if (mParentLayoutHashMap[it]?.optString("MANDATORY") == "N")
                            mParentLayoutHashMap[it]?.put("MANDATORY", "Y")
                    } else {
                        if (mParentLayoutHashMap[it]?.optString("CONTROL_ID") == controlId) {
                            if (mParentLayoutHashMap[it]?.optString("MANDATORY") == "Y")
                                mParentLayoutHashMap[it]?.put("MANDATORY", "N")
                        }
                    }
                }
            }
        }
        val validateForm = FormValidator.validateForm(
            activity,
            registerForm,
            mParentLayoutHashMap,
            autoCompleteTextViewData,
            true,
            false,
            presenterImpl
        )

        return validateForm
    }

    fun deleteCalendarEvent(params: Params, presenterImpl: FormViewPresenterImpl): Boolean {
        // Without calendar permission it asks for it and returns false, so nothing is deleted on
        // this call.
        if (!presenterImpl.hasCalendarPermissions(params.activity!!)) {
            presenterImpl.requestPermissionsCompat(params.activity!!, presenterImpl.calendarPermissions, 12316)
            return false
        }
        val eventIdPath = params.mActionTaskDefinitionRow!!.optString("EVENT_ID_PATH")
        // Refresh comes before evaluation so the expression reads the current selected values.
        presenterImpl.refresh()
        val eventId = Utils.evaluateExpression(eventIdPath, presenterImpl.getSelectedValues(), params.activity!!)
        // The evaluated id must be numeric. A null result becomes "null" and, like any non-number,
        // makes toLong throw.
        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId.toString().toLong())
        params.activity!!.contentResolver.delete(deleteUri, null, null)
        return true
    }

    fun showConfirmDialog(
        params: Params,
        presenterImpl: FormViewPresenterImpl,
        successTransform: ((String) -> Unit)?,
        errorTransform: ((String) -> Unit)?
    ): Boolean {
        val definitionRow = params.mActionTaskDefinitionRow
        if (definitionRow != null) {
            // The presenter's activity must be a BaseDrawerActivity, or this cast throws.
            val activity = (presenterImpl.activity) as BaseDrawerActivity
            val fragmentManager = activity.getManager()
            val cs1 = definitionRow.optString("TITLE")
            val title = cs1.getLocalizedValue(definitionRow.opt("TITLE_CAPTION_LANGUAGES"))
            val cs2 = definitionRow.optString("SUBMIT_LABEL")
            val submitText =
                cs2.getLocalizedValue(definitionRow.opt("SUBMIT_CAPTION_LANGUAGES"))
            val cs3 = definitionRow.optString("CANCEL_LABEL")
            val cancelText =
                cs3.getLocalizedValue(definitionRow.opt("CANCEL_CAPTION_LANGUAGES"))
            val multipleTrigger =
                definitionRow.optString("MULTIPLE_TRIGGER").equals("Y", true)
            // Unless MULTIPLE_TRIGGER is "Y" (any case), the dialog appears only while the session
            // flag is unset. The flag is set right after, so it shows once.
            if (multipleTrigger || (!multipleTrigger && !SessionPrefs
                    .getBoolean2(CopApplication.getInstance(), SessionPrefs.languageTaskTriggeredKey, false))
            ) {
                val args = Bundle()
                args.putString("TITLE", title)
                args.putString("SUBMIT_LABEL", submitText)
                args.putString("CANCEL_LABEL", cancelText)
                LanguageDialogFragment.show(fragmentManager, args, false)
                SessionPrefs
                    .saveBoolean(CopApplication.getInstance(), SessionPrefs.languageTaskTriggeredKey, true)
            }
            // This runs whether or not the dialog was shown.
            presenterImpl.showOptionsWithFlag(
                params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                params.currentControlData!!,
                successTransform,
                errorTransform,
                params.from ?: "", "",
                params.isRecuring
            )
        }
        // This always returns false, even when there is no definition row.
        return false
    }

    fun buildOutput(
        param: Params,
        presenterImpl: FormViewPresenterImpl
    ): Boolean {
        val definitionRow = param.mActionTaskDefinitionRow
        if (definitionRow != null) {
            val keyValueData = definitionRow.optJSONArray("KEY_VALUE_DATA")
            val output = JSONObject()
            output.put("OUTPUT_PARAM", definitionRow.optString("OUTPUT_PARAM"))
            output.put("PHOTO_DOC_ID", definitionRow.optString("PHOTO_DOC_ID"))
            output.put("DOCUMENT_DOC_ID", definitionRow.optString("DOCUMENT_DOC_ID"))
            output.put(
                "IMAGE_DESTINATION",
                definitionRow.optString("IMAGE_DESTINATION")
            )
            output.put(
                "KEEP_DELETED_IMAGE",
                definitionRow.optString("KEEP_DELETED_IMAGE")
            )
            // optInt gives 0 when the field is missing.
            output.put("TASK_SEQ", param.mActionTaskDefinitionRow?.optInt("TASK_SEQ"))
            output.put("CONTROL_ID", param.mActionTaskDefinitionRow?.optInt("CONTROL_ID"))
            output.put("isRecuring", param.isRecuring)
            output.put("currentControlData",param.currentControlData)
            // Authentication starts only when KEY_VALUE_DATA is present.
            if (keyValueData != null) {
                val dataMap = HashMap<String, Any?>()
                for (i in 0 until keyValueData.length()) {
                    val key = keyValueData.optJSONObject(i).optString("KEY")
                    var value = Utils.evaluateExpression(
                        keyValueData.optJSONObject(i).optString("VALUE"),
                        presenterImpl.getControlDataSnapshot(), presenterImpl.activity
                    )
                    if (value == null) {
                        value = ""
                    }
                    dataMap[key] = value
                }
                // These are put after the loop, so they replace any KEY_VALUE_DATA entries also
                // named ACTIVITY or OUTPUT.
                dataMap["ACTIVITY"] = presenterImpl.activity
                dataMap["OUTPUT"] = output
                presenterImpl.startSdkAuthentication(dataMap)
            }
        }
        return false
    }

    fun syncTasks(
        params: Params,
        presenterImpl: FormViewPresenterImpl,
        successTransform: ((String) -> Unit)?,
        errorTransform: ((String) -> Unit)?
    ): Boolean {
        return try {
            // The callback only acts when SYNC_SEQUENTIALLY is "Y": on success it resumes options
            // at TASK_SEQ, on failure it reports the message. Otherwise the result is ignored.
            val imageSync = ImageSync(params.activity!!.applicationContext) { status, message ->
                if (status) {
                    if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) == "Y")
                        presenterImpl.showOptionsWithFlag(
                            params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"),
                            params.currentControlData!!,
                            successTransform,
                            errorTransform,
                            params.from ?: "", "",
                            params.isRecuring
                        )
                } else {
                    if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) == "Y") {
                        errorTransform?.invoke(message)
                        AppUtils.hideProgress()
                        params.formView?.showMessage("INFO", message)
                    }
                }
            }
            imageSync.sync()
            // Non-sequential sync returns true so the chain goes on without waiting. Sequential
            // sync returns false and the callback continues or reports instead.
            if (params.mActionTaskDefinitionRow!!.getString("SYNC_SEQUENTIALLY", true) != "Y")
                true
            else false
        }catch (e:Exception){
            Logger.logDebug(ActionTaskHandler2::class.java.simpleName,e.message)
            false
        }
    }

    fun reloadForm(
        params: Params,
        presenterImpl: FormViewPresenterImpl
    ): Boolean {
        // Recurring runs skip revalidation and report success.
        if(params.isRecuring) return true

        if (params.mActionTaskDefinitionRow != null) {
            TraceLogger.logParams(params)
            FormValidator.resetValidation()
            FormValidator.validateForm(
                params.activity!!, params.formLayout!!, params.mParentLayoutHashMap,
                params.autoCompleteTextViewData, false, true, presenterImpl
            )
        }
        return true
    }
}
