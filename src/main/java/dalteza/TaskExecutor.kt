/*
 * Runs one configurable action task, whose settings come from the task definition row in Params,
 * and reports the outcome as a Boolean and through an optional callback. runActionTask shows any
 * progress message and logs the task. It then evaluates the business rule group and either stops,
 * skips the task, or passes control to dispatchTaskByType, possibly behind a confirmation message.
 * dispatchTaskByType maps the TASK_TYPE string to a handler. Several handlers finish later and
 * resume the task sequence themselves through showOptionsWithFlag on the presenter. runWithMessage
 * shows the success or failure message and resumes the sequence from that message's callback, and
 * notifyCallback decides whether onSuccess is invoked.
 */
package dalteza

import android.app.Activity
import android.content.Intent
import dataon.decimal.Managers.IdGenerator
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.activity.DashboardListviewActivity

/**
 * Holds no fields; any state read or written lives in Params, the presenter, or the helpers it
 * calls.
 */
object TaskExecutor {

    // Runs the action task described by the task definition row, applying its
    // business rule validation, offline setting and before/after messages.
    fun runActionTask(
        formViewPresenterImpl: FormViewPresenterImpl,
        param: Params
    ): Boolean {
        // Every setting is read from the task definition row with optString or optInt, and each
        // read asserts mActionTaskDefinitionRow with !!, so the row must be non-null before this
        // method is called.
        val beforeMessageId = param.mActionTaskDefinitionRow!!.optString("MESSAGE_ID_BEFORE_ACTION")
        // STOP_ON_BR_FAILURE and STOP_ON_ERROR are used only as flags: each is compared with "Y",
        // ignoring case, and any other value, blank included, counts as not set.
        val onBrFailureMsgId = param.mActionTaskDefinitionRow!!.optString("STOP_ON_BR_FAILURE")
        val onErrorMsgId = param.mActionTaskDefinitionRow!!.optString("STOP_ON_ERROR")
        // Shown through runWithMessage after the task returns true; when it is blank no message
        // appears and the result passes through unchanged.
        val defaultMsgIdOnSuccess =
            param.mActionTaskDefinitionRow!!.optString("DEFAULT_MSGID_ON_SUCCESS")
        // Shown only when the business rule fails and STOP_ON_BR_FAILURE is "Y".
        val defaultMsgIdOnFail = param.mActionTaskDefinitionRow!!.optString("DEFAULT_MSGID_ON_FAIL")
        val whileActionMessageId =
            param.mActionTaskDefinitionRow!!.optString("MESSAGE_ID_WHILE_ACTION")
        // The progress indicator is shown only when a while-action message is configured; below,
        // it is hidden only in a few paths (a stop on business rule failure with sendCallBack, or
        // STOP_ON_ERROR inside some deferred handlers).
        if (!AppUtils2.isBlankValue(whileActionMessageId)) {
            val msg = CopManager.getMessage(whileActionMessageId, param.activity!!)
            AppUtils.showProgress(msg, param.activity!!)
        }
        // Called with success true, so onSuccess(null) fires here, before the task runs, only when
        // sendCallBack is set and Utils.isCustomTask(param) holds; in every other case nothing is
        // invoked yet.
        notifyCallback(param, param.onSuccess, true)

        // Task type and sequence are logged before validation, so they are recorded even for tasks
        // that are then stopped or skipped.
        LogBuffer.log(
            LogBuffer.LogTag.TASK,
            param.activity!!,
            param.mActionTaskDefinitionRow!!.optString("TASK_TYPE")
        )
        LogBuffer.log(
            LogBuffer.LogTag.TASK_SEQ,
            param.activity!!,
            param.mActionTaskDefinitionRow!!.optString("TASK_SEQ")
        )
        // VALIDATION_GROUP_ID selects the business rule group that ActionFilter evaluates against
        // controlData; its Boolean result picks one of the three branches below.
        val businessRuleLogin =
            param.mActionTaskDefinitionRow!!.optInt("VALIDATION_GROUP_ID")
        val brValidationStatus =
            ActionFilter.evaluateBusinessRule(
                param.activity!!,
                param.controlData,
                businessRuleLogin
            )
        // Validation failed and the row asks to stop. onSuccess is still invoked inside
        // runWithMessage, because notifyCallback always fires when both success and
        // brValidationStatus are false.
        if (!brValidationStatus && onBrFailureMsgId.equals("Y", ignoreCase = true)) {
            if (param.sendCallBack) {
                // Only runs with sendCallBack hide the progress indicator at this point.
                AppUtils.hideProgress()
            }
            // The result is always false here: a blank defaultMsgIdOnFail returns out (false) at
            // once, and a shown message yields out or false, which are the same value.
            return runWithMessage(defaultMsgIdOnFail, param.activity!!, param, formViewPresenterImpl,param.onSuccess,param.onFailure,false,brValidationStatus)

        } else if (!brValidationStatus) {
            // Validation failed without the stop flag, so the task itself is not run, but the
            // sequence is not halted either.
            LogBuffer.log(
                LogBuffer.LogTag.TASK_EXECUTED,
                param.activity!!,
                false.toString()
            )
            // With success false and brValidationStatus false, notifyCallback invokes
            // onSuccess(null) regardless of sendCallBack or task kind.
            notifyCallback(param, param.onSuccess, false, brValidationStatus)
            // Returns true even though the task was skipped, as the offline skip below also does.
            return true

        } else {
            // Validation passed from here on, so brValidationStatus is true in every dispatch that
            // follows.
            if (!AppUtils2.isBlankValue(beforeMessageId)) {
                // When showMessage returns false, this method returns false at once and the task
                // runs only from the lambda. The lambda dispatches the task, shows the success
                // message through runWithMessage, and calls showOptionsWithFlag only when both
                // return true. When showMessage returns true, execution continues to the offline
                // check and the direct dispatch below.
                if (!MessageDisplayer.showMessage(
                        "I", beforeMessageId,
                        param.activity!!
                    ) {
                        if (dispatchTaskByType(
                                param.activity!!,
                                formViewPresenterImpl,
                                param,
                                param.onSuccess,
                                param.onFailure,
                                param.isOpeningFromBack,
                                brValidationStatus
                            )
                        ) {
                            if (runWithMessage(
                                    defaultMsgIdOnSuccess, param.activity!!, param,
                                    formViewPresenterImpl, param.onSuccess, param.onFailure, true
                                )
                            ) {
                                // Resumes the sequence at this task's TASK_SEQ; from and
                                // controlValue become empty strings when null.
                                formViewPresenterImpl.showOptionsWithFlag(
                                    param.mActionTaskDefinitionRow!!.optInt(
                                        "TASK_SEQ"
                                    ), param.currentControlData!!, param.onSuccess,
                                    param.onFailure, param.from ?: "", param.controlValue ?: "",  param.isRecuring
                                )
                            }
                        }
                    }
                ) return false
            }

            // Tasks that may not run offline are skipped without a network connection
            val executeOffline =
                param.mActionTaskDefinitionRow!!.optString("ENABLE_OFFLINE_EXECUTION")
            // Only an explicit "N" (any case) blocks offline runs; a missing or empty
            // ENABLE_OFFLINE_EXECUTION, or any other value, lets the task run without a network
            // check.
            if (!AppUtils2.isNullOrEmptyValue(executeOffline)) {
                if (executeOffline.equals("N", ignoreCase = true)) {
                    // With no network the task is skipped and true is returned, with no
                    // TASK_EXECUTED log, no callback and no message.
                    if (!AppUtils2.isNetworkAvailable(param.activity!!)) return true
                }
            }

            // Direct dispatch; its result is logged as TASK_EXECUTED and decides the return value.
            val out = dispatchTaskByType(
                param.activity!!,
                formViewPresenterImpl,
                param,
                param.onSuccess,
                param.onFailure,
                param.isOpeningFromBack,
                brValidationStatus
            )
            LogBuffer.log(
                LogBuffer.LogTag.TASK_EXECUTED,
                param.activity!!,
                out.toString()
            )
            // Success goes through runWithMessage, which gives true if no success message is set
            // or showMessage returns true, and false otherwise.
            return if (out) {
                runWithMessage(
                    defaultMsgIdOnSuccess, param.activity!!, param,
                    formViewPresenterImpl, param.onSuccess, param.onFailure, true
                )

            } else if (!out && brValidationStatus && !onErrorMsgId.equals(
                    "Y",
                    ignoreCase = true
                ) && Utils.isCustomTask(param)
            ) {
                // A custom task that returned false is reported as true unless STOP_ON_ERROR is
                // "Y"; brValidationStatus is always true in this branch. Example: a custom task,
                // STOP_ON_ERROR blank and dispatch false gives true; the same with STOP_ON_ERROR
                // "y" gives false.
                true
            } else {
                // Every other failure, including every non-custom task that returned false,
                // returns false.
                out
            }
        }
    }

    /**
     * Invokes the callback with null when (the outcome is a failure or params.sendCallBack is set)
     * and (the task is custom or business validation failed); a null callback is ignored.
     * Examples: success true with sendCallBack false never fires; success false with
     * brValidationStatus false always fires; success false for a non-custom task that passed
     * validation does not fire.
     */
    fun notifyCallback(
        params: Params,
        callback: ((String?) -> Unit)?,
        success: Boolean,
        brValidationStatus: Boolean = true
    ) {
        if ((!success || params.sendCallBack) && (Utils.isCustomTask(params) || !brValidationStatus)) {
            callback?.invoke(null)
        }
    }

    /**
     * Reports the outcome through notifyCallback first, then handles the optional message. A blank
     * messageId returns out directly and does not resume the sequence here. Otherwise the lambda
     * given to showMessage resumes the sequence from TASK_SEQ, and the method returns out only
     * when showMessage returns true, else false. currentControlData must be non-null by the time
     * the lambda runs.
     */
    fun runWithMessage(
        messageId: String,
        activity: Activity,
        params: Params,
        formViewPresenterImpl: FormViewPresenterImpl,
        onSuccess: ((String?) -> Unit)?,
        onFailure: ((String?) -> Unit)?,
        out: Boolean,
        brValidationStatus: Boolean = true
    ): Boolean {
        notifyCallback(params, onSuccess, out, brValidationStatus)
        return if (AppUtils2.isBlankValue(messageId) || MessageDisplayer.showMessage(
                "I", messageId, activity
            ) {
                formViewPresenterImpl.showOptionsWithFlag(
                    params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ"), params.currentControlData!!, onSuccess,
                    onFailure, params.from ?: "", params.controlValue ?: "", params.isRecuring
                )
            }
        ) out else false
    }

    /**
     * Runs the handler for the row's TASK_TYPE and returns its result. true is the default: types
     * that only start an action, unknown types, and guarded types skipped on recurring runs all
     * reach the final return true. Some types that return false pass a callback that calls
     * showOptionsWithFlag to continue the sequence later.
     */
    fun dispatchTaskByType(
        activity: Activity,
        formViewPresenterImpl: FormViewPresenterImpl,
        params: Params,
        onSuccess: ((String?) -> Unit)?,
        onFailure: ((String?) -> Unit)?,
        fromBack: Boolean,
        brValidationStatus: Boolean
    ): Boolean {
        // Matching is exact and case-sensitive; a type matching none of these strings falls to
        // else and yields true. Some pairs share a handler and differ only in a flag:
        // MANDATORY_CONTROL and NON_MANDATORY_CONTROL pass true or false to validateFormLayout,
        // COUNT_DOWN and STOP_COUNT_DOWN pass false or true to updateButtonState, and RECORD_SYNC
        // adds true to the processRecords call that SYNC_TABLE makes.
        when (params.mActionTaskDefinitionRow!!.optString("TASK_TYPE")) {
            "ID_GENERATION" -> if (!params.isRecuring) {
                // ID generation is skipped on recurring runs; REF_KEY_1 names the object type the
                // id is generated for.
                val objectType = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                val objectId = IdGenerator.generateId(activity, objectType, params)
                Logger.recordLog("ID_GENERATION--$objectId", params.activity!!)
                // The new id is written to the COPY_TO path only when one is configured; otherwise
                // it is only logged.
                if (!AppUtils2.isBlankValue(params.mActionTaskDefinitionRow!!.optString("COPY_TO"))) {
                    DbMiddleware.updateObjectPathString(
                        params.mActionTaskDefinitionRow!!.optString("COPY_TO"),
                        objectId, false, activity
                    )
                }
            }

            "LOAD_OBJECT" -> ActivityLogger.loadObject(params)
            "SAVE" -> return ActionTaskHandler2().reloadForm(params, formViewPresenterImpl)
            "URL" -> {
                // Returning false keeps runActionTask from showing the success message or resuming
                // the sequence for this task.
                ActionTaskHandler2().openWebView(params)
                return false
            }

            "FORM_ID" -> ActionTaskHandler2().navigateNextForm(params, fromBack)
            "CALL" -> ActionTaskHandler2().showReferenceMessage(params)
            "EXIT" -> ActionTaskHandler2().confirmExit(params)
            "EXPORT_DB" -> ActionTaskHandler2().shareDatabase(params.activity!!)
            "DELETE_CURRENT_CHILD_OBJECT" -> if (!params.isRecuring) {
                // Here REF_KEY_1 is used as the object id itself, unlike ID_GENERATION, where it
                // is an object type.
                val objectId = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                // The result of deleteObject is ignored in this branch, so it reports true;
                // DELETE_OBJECT below returns that result instead.
                ActivityLogger.deleteObject(objectId, params.activity!!)
                TraceLogger.logParams(params)
                // The path is removed after deleteObject here, but before it in DELETE_OBJECT.
                DbMiddleware.removeObjectPath(objectId, activity)
            }

            "DELETE_OBJECT" -> if (!params.isRecuring) {
                val objectId = params.mActionTaskDefinitionRow!!.optString("REF_KEY_1")
                Logger.recordLog("DELETE_OBJECT-$objectId", params.activity!!)
                TraceLogger.logParams(params)
                // The object path is removed first, and the branch's return value then comes from
                // deleteObject.
                DbMiddleware.removeObjectPath(objectId, activity)
                return ActivityLogger.deleteObject(objectId, params.activity!!)
            }

            "DELETE_AOF_RECORD" -> if (!params.isRecuring) {
                // The id comes from ActivityLogger for the current CopManager.objectType, not from
                // the task row.
                val objectId = ActivityLogger.getObjectId(CopManager.objectType)
                Logger.recordLog(
                    "DELETE_AOF_RECORD--" + CopManager.objectType + "--" + objectId,
                    params.activity!!
                )
                TraceLogger.logParams(params)
                // Key map holding the object type and its primary key; it is passed with the table
                // name to LovRegistry.store.
                val keyPair = HashMap<String, String>()
                keyPair["OBJECT_TYPE"] = CopManager.objectType
                keyPair["OBJECT_PRI_KEY_1"] = objectId
                val db = LovRegistry.getInstance(activity)
                // If LovRegistry.getInstance returns null the store call is skipped, and the
                // branch still returns true.
                db?.store("tb_bussiness_data_obj", keyPair)
            }

            "LIST_VIEW" -> if (!params.isRecuring) {
                // LV_DFN_ID is read with getString rather than optString and becomes the listView
                // extra.
                val listId = params.mActionTaskDefinitionRow!!.getString("LV_DFN_ID")
                Logger.recordLog("LIST_VIEW--$listId", params.activity!!)
                val intent = Intent(activity, DashboardListviewActivity::class.java)
                intent.putExtra("listView", listId)
                // The header name is passed as an empty string.
                intent.putExtra("headerName", "")
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                activity.startActivity(intent)
            }

            "START_GOOGLE_MAP_TRACKING" -> ActionTaskHandler2()
                .startLocationTracking(params, formViewPresenterImpl, onSuccess, onFailure)

            "STOP_GOOGLE_MAP_TRACKING" -> ActionTaskHandler2()
                .startTracking(params, formViewPresenterImpl, onSuccess, onFailure)

            "OPEN_MAP" -> Utils.openNavigation(params)
            "GOOGLE_MAP_ROUTE" -> ActionTaskHandler2()
                .loadLocations(params, formViewPresenterImpl, onSuccess, onFailure)

            "GOOGLE_MAP_MARKER" -> ActionTaskHandler2()
                .executeMapAction(params, formViewPresenterImpl, onSuccess, onFailure)

            "GOOGLE_MAP_CIRCLE" -> ActionTaskHandler2()
                .showLocation(params, formViewPresenterImpl, onSuccess, onFailure)

            "SHOW_MESSAGE" -> return ActionTaskHandler2()
                .showMessageDialog(params, formViewPresenterImpl, onSuccess)

            "DEBUG" -> ActionTaskHandler2().openDebugActivity(params.activity!!)
            "SYNC" -> ActionTaskHandler2().openSyncScreen(activity)
            "BR_VALIDATION" -> return brValidationStatus
            "MANDATORY_CONTROL" -> return ActionTaskHandler2().validateFormLayout(
                activity, params.formLayout!!,
                params.mParentLayoutHashMap, params.autoCompleteTextViewData,
                formViewPresenterImpl, true, params.mActionTaskDefinitionRow!!
            )

            "NON_MANDATORY_CONTROL" -> return ActionTaskHandler2().validateFormLayout(
                activity, params.formLayout!!,
                params.mParentLayoutHashMap, params.autoCompleteTextViewData,
                formViewPresenterImpl, false, params.mActionTaskDefinitionRow!!
            )

            "ONLINE" -> return ActionTaskHandler().executeAction(
                params,
                formViewPresenterImpl,
                onSuccess,
                onFailure
            )

            "LOAD_NEW_OBJECT" -> ActivityLogger.loadNewObject(params)
            "FETCH_LOCAL_OBJECT" -> ActionTaskHandler2().openLinkedObject(params)
            "LOCATION" -> {
                // With location permission the result of requestLocationAndRun is returned;
                // without it the task requests permission and returns false.
                val hasPermission = CopManager.checkLocationPermission(activity)
                return if (hasPermission) {
                    ActionTaskHandler2().requestLocationAndRun(
                        params,
                        formViewPresenterImpl, onSuccess, onFailure
                    )

                } else {
                    Logger.recordLog("LOCATION-Request Location Permission", params.activity!!)
                    Utils.requestLocationPermission(activity)
                    // Nothing in this branch resumes the sequence after the permission prompt.
                    false
                }
            }

            "TASK_SLEEP" -> return ActionTaskHandler2()
                .runAfterDelay(params, formViewPresenterImpl, onSuccess, onFailure)

            "JSON_RESET" -> ControlGroupActionRunner.execute(params)
            "INVOKE_SDK" -> return ActionTaskHandler2().startQuiz(params, formViewPresenterImpl)
            "COUNT_DOWN" -> return CountdownButtonHelper.updateButtonState(
                params, false
            ) {
                // Continues the sequence from TASK_SEQ, or from 0 when the row is null, with empty
                // from and controlValue.
                formViewPresenterImpl.showOptionsWithFlag(
                    params.mActionTaskDefinitionRow?.optInt("TASK_SEQ") ?: 0,
                    params.currentControlData!!, onSuccess, onFailure, "", "",
                    params.isRecuring
                )
            }

            "STOP_COUNT_DOWN" -> return CountdownButtonHelper.updateButtonState(
                params, true
            ) {
                // Same continuation as COUNT_DOWN; only the flag passed to updateButtonState
                // differs.
                formViewPresenterImpl.showOptionsWithFlag(
                    params.mActionTaskDefinitionRow?.optInt("TASK_SEQ") ?: 0,
                    params.currentControlData!!, onSuccess, onFailure, "", "",
                    params.isRecuring
                )
            }

            "CAPTURE_IMAGE_TASK" -> {
                // The first lambda is the success path and always continues the sequence; the
                // second is the failure path. Both resume from params.taskSequence rather than the
                // row's TASK_SEQ, and they use the callbacks stored in params.
                ActionTaskHandler2().saveImageControl(
                    params,
                    formViewPresenterImpl,
                    { value: String? ->
                        formViewPresenterImpl.showOptionsWithFlag(
                            params.taskSequence,
                            params.currentControlData!!, params.onSuccess, params.onFailure,
                            "", "", params.isRecuring
                        )
                    },
                    { value: String? ->
                        if (params.mActionTaskDefinitionRow?.let {
                                // STOP_ON_ERROR is read here as a Boolean with default false,
                                // whereas runActionTask compares the same key with "Y".
                                JsonFetcher.fetchBoolean(it, "STOP_ON_ERROR", false)
                            } == true
                        ) {
                            // Stopping means hiding the progress indicator without resuming the
                            // sequence.
                            AppUtils.hideProgress()
                        } else {
                            formViewPresenterImpl.showOptionsWithFlag(
                                params.taskSequence,
                                params.currentControlData!!, params.onSuccess, params.onFailure,
                                "", "", params.isRecuring
                            )
                        }
                    })
                // false keeps runActionTask from showing the success message now; the lambdas
                // above continue the sequence instead.
                return false
            }

            "ADD_WATERMARK" -> {
                // Only one callback is passed; it stops or continues by the STOP_ON_ERROR flag, in
                // the same way as the image failure path.
                ActionTaskHandler2().runDelayed(
                    params,
                    formViewPresenterImpl,
                    {
                        if (params.mActionTaskDefinitionRow?.let {
                                JsonFetcher.fetchBoolean(it, "STOP_ON_ERROR", false)
                            } == true
                        ) {
                            AppUtils.hideProgress()
                        } else {
                            formViewPresenterImpl.showOptionsWithFlag(
                                params.taskSequence,
                                params.currentControlData!!, params.onSuccess, params.onFailure,
                                "", "", params.isRecuring
                            )
                        }
                    }
                )
                // As with image capture, the callback continues the sequence, so false is returned
                // here.
                return false
            }

            "GET_CALENDAR_EVENT" -> return ActionTaskHandler2()
                .processTimeRange(params, formViewPresenterImpl)

            "UPDATE_CALENDAR_EVENT" -> return ActionTaskHandler2()
                .runWithPermission(params, formViewPresenterImpl)

            "DELETE_CALENDAR_EVENT" -> return ActionTaskHandler2()
                .deleteCalendarEvent(params, formViewPresenterImpl)

            "REGISTER_CALENDAR" -> return ActionTaskHandler2()
                .addCalendarEvent(params, formViewPresenterImpl)

            "OPEN_THIRD_PARTY_APP" -> {
                ActionTaskHandler2().launchApp(params)
                // Launches the app and returns false; no continuation is set up in this branch.
                return false
            }
            "CALL_PRINT" -> {
                // TASK_SEQ is passed to the printer as a String, while the continuation below
                // reads it with optInt.
                ReceiptPrinter.printReceiptChecked(
                    activity,
                    params.currentControlData!!,
                    onFailure,
                    params.mActionTaskDefinitionRow!!.optString("TASK_SEQ"),
                    formViewPresenterImpl,
                    params.mActionTaskDefinitionRow!!
                )
                // The task sequence resumes when the presenter invokes this callback
                formViewPresenterImpl.onResultCallback = {
                    val taskSeq = params.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
                    formViewPresenterImpl.showOptionsWithFlag(
                        taskSeq, params.currentControlData!!, onSuccess, onFailure,
                        params.from ?: "", "", params.isRecuring
                    )
                }
                // The callback stored on the presenter resumes the sequence, passing from but an
                // empty controlValue; the assignment replaces any earlier onResultCallback on that
                // presenter.
                return false
            }

            "CALL_OCR" -> {
                // The trailing lambda applies the STOP_ON_ERROR rule: it either halts with the
                // progress indicator hidden or continues from params.taskSequence.
                ActionTaskHandler2().openAttachment(
                    params,
                    formViewPresenterImpl
                ) {
                    if (params.mActionTaskDefinitionRow?.let {
                            JsonFetcher.fetchBoolean(it, "STOP_ON_ERROR", false)
                        } == true
                    ) {
                        AppUtils.hideProgress()
                    } else {
                        formViewPresenterImpl.showOptionsWithFlag(
                            params.taskSequence,
                            params.currentControlData!!, params.onSuccess, params.onFailure,
                            "", "", params.isRecuring
                        )
                    }
                }
                return false
            }

            "TRANSLATE_APP" -> ActionTaskHandler2()
                .showConfirmDialog(params, formViewPresenterImpl, onSuccess, onFailure)

            "PREVIOUS_FORM" -> PreviousFormHandler().navigate(
                "PREVIOUS_FORM",
                "",
                params.currentFormData!!,
                params.formView!!,
                activity
            )

            "CONTROL_ENABLE" -> ActionTaskHandler2().showControl(params)
            "CONTROL_DISABLE" -> ActionTaskHandler2().refreshControl(params)
            "CONTROL_INVISIBILITY" -> ActionTaskHandler2().hideControl(params)
            "CONTROL_VISIBILITY" -> ActionTaskHandler2().setControlVisibility(params)
            "START_HELP_STICKY" -> ActionTaskHandler2().bindControlView(
                params,
                formViewPresenterImpl
            )

            "CLEAR_TEMP_VARIABLE" -> ActionTaskHandler2().clearRecord(params)
            "USER_ID" -> ActionTaskHandler2().setUserId(params)
            "USER_PROPERTY" -> ActionTaskHandler2().setUserProperty(params)
            "LOG_FIREBASE_EVENT" -> ActionTaskHandler2().logEvent(params)
            "ENABLE_DATA_COLLECTION" -> ActionTaskHandler2().setDataCollectionEnabled(params)
            "ENABLE_IN_APP_MESSAGING" -> ActionTaskHandler2().sendEnabledState(
                params,
                formViewPresenterImpl
            )

            "TRIGGER_IN_APP_MESSAGING_EVENT" -> ActionTaskHandler2().sendEvent(
                params,
                formViewPresenterImpl
            )

            "RELOAD_APP_CONFIG" -> return ActionTaskHandler2().requestApiLocation(
                params,
                onSuccess,
                onFailure,
                formViewPresenterImpl
            )

            "VALIDATE_FORM" -> {
                // The task's result is whatever validateForm returns, after
                // FormValidator.resetValidation has run first.
                FormValidator.resetValidation()
                return FormValidator.validateForm(
                    activity,
                    params.formLayout!!,
                    params.mParentLayoutHashMap,
                    params.autoCompleteTextViewData,
                    true,
                    false,
                    formViewPresenterImpl
                )
            }

            "LOGOUT" -> ActionTaskHandler2().showRetryDialog(params)
            "CALL_MOSL" -> ActionTaskHandler2()._validateCustomerDAta(
                params.activity!!,
                params.mActionTaskDefinitionRow
            )

            "DELETE_IMAGE" -> ActionTaskHandler2().deleteCopiedImages(params)
            "IMPORT_CONTACT" -> {
                Utils.openContactPicker(params)
                // Opens the contact picker and returns false; nothing in this branch resumes the
                // sequence.
                return false
            }

            "CHANGE_SYNC_STATUS" -> ActionTaskHandler2().saveBusinessData(params)
            "SYNC_GROUP" -> ActionTaskHandler2().handleRefKey(params)
            "OPEN_WHATSAPP" -> ActionTaskHandler2().openWhatsApp(params)
            "OPEN_GOOGLE_PLAY_STORE" -> ActionTaskHandler2().openPlayStore(params)
            "RBL_EKYC" -> return ActionTaskHandler2().buildOutput(params, formViewPresenterImpl)
            "RECORD_SYNC" -> return ActionTaskHandler2()
                .processRecords(params, formViewPresenterImpl, onSuccess, onFailure, true)

            "SYNC_TABLE" -> return ActionTaskHandler2()
                .processRecords(params, formViewPresenterImpl, onSuccess, onFailure)

            "CLEAR_STACK" -> ActionTaskHandler2().clearFormState()
            "REFRESH" -> ActionTaskHandler2().populateControls(params, formViewPresenterImpl)
            "UPLOAD_IMAGE" -> return ActionTaskHandler2()
                .syncTasks(params, formViewPresenterImpl, onSuccess, onFailure)

            "CHANGE_LANGUAGE" -> ActionTaskHandler2()
                .executeTask(params, formViewPresenterImpl, onSuccess, onFailure)

            "CONTROL_RESET" -> ActionTaskHandler2().resetControl(params)
            "CONTROL_COPY" -> ActionTaskHandler2().copyValue(params, formViewPresenterImpl)
            "GROUP_COPY" -> ActionTaskHandler2().processKeyValues(params, formViewPresenterImpl)
            "MESSAGE" -> ActionTaskHandler2().openReferenceSource(params)
            else -> {}
        }
        // Reached by every branch that did not return, including else and recurring runs of the
        // guarded types.
        return true
    }
}
