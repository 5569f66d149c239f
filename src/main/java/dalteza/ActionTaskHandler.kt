/*
 * Runs one configured action task: it builds a JSON request from the task definition row carried
 * in Params, sends it through PWCClient, picks the response batch whose name matches the task's
 * process id, and maps response fields back into form controls and business-object paths.
 * executeAction is the entry point; it shows progress, wraps the caller's callbacks, and hands off
 * to sendRequest, which calls buildRequest before sending and buildResponseMessage and
 * processAttributes once a response arrives. The class keeps no fields, so all shared state lives
 * in the Params object (task row, activity, control data, layouts) passed into each call. After
 * success, and after an error when STOP_ON_ERROR is not "Y", a non-"MOB" flow continues through
 * formViewPresenterImpl.showOptionsWithFlag with the row's TASK_SEQ. syncTable and syncGroup start
 * SyncRunner syncs, and syncTable can continue the same flow from its callbacks.
 */
package dalteza

import android.content.Context
import com.dalnelix.pwc.model.PWCClient
import com.dalnelix.pwc.model.RequestProcessor
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class ActionTaskHandler : JsonAccessor {
    /**
     * Returns false once a request has been started, and true when param.isRecuring is set, in
     * which case nothing is shown or sent.
     */
    fun executeAction(
            param: Params, 
            formViewPresenterImpl: FormViewPresenterImpl, 
            onSuccess: ((String?) -> Unit)?, 
            onError: ((String?) -> Unit)?
    ): Boolean {
        if (!param.isRecuring) {
            val errorMsg = param.mActionTaskDefinitionRow?.optString("MESSAGE_ID_WHILE_ACTION", true)
            if (!AppUtils2.isBlankValue(errorMsg)) {
                // A non-blank MESSAGE_ID_WHILE_ACTION is used as a message id and looked up
                // through CopManager before the progress text is shown.
                val msg = CopManager.getMessage(errorMsg.toString(), param.activity!!)
                AppUtils.showProgress(msg, param.activity!!)
            } else {
                val msg = param.mActionTaskDefinitionRow?.optString("MESSAGE_ID_WHILE_ACTION", true)
                AppUtils.showProgress(msg as String, param.activity!!)
            }

            // Wraps the caller's error callback; with STOP_ON_ERROR "Y" it reports the error,
            // hides progress and shows an ERROR status, otherwise the error text goes to onSuccess
            // and the flow carries on exactly as after a success.
            val onError2: (String) -> Unit = { message ->
                if (param.mActionTaskDefinitionRow!!.optString("STOP_ON_ERROR", true) == "Y") {
                    onError?.invoke(message)
                    AppUtils.hideProgress()
                    param.formView?.showStatus("ERROR", message)
                } else {
                    onSuccess?.invoke(message)
                    // Only a "MOB" origin ends the flow here by hiding progress; any other origin,
                    // including null, moves on to the task at TASK_SEQ with the caller's original
                    // callbacks.
                    if (param.from != "MOB") {
                        val taskSeq = param.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
                        formViewPresenterImpl.showOptionsWithFlag(
                            taskSeq, 
                            param.currentControlData!!, 
                            onSuccess, 
                            onError, 
                            param.from ?: "", 
                            "", 
                            param.isRecuring
                        )
                    } else {
                        AppUtils.hideProgress()
                    }
                }
            }

            // Success wrapper: it notifies the caller first, then either continues to the next
            // task or, for "MOB", hides progress.
            val onSuccess2: (String?) -> Unit = { message ->
                onSuccess?.invoke(message)
                if (param.from != "MOB") {
                    val taskSeq = param.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
                    formViewPresenterImpl.showOptionsWithFlag(
                        taskSeq, 
                        param.currentControlData!!, 
                        onSuccess, 
                        onError, 
                        param.from ?: "", 
                        "", 
                        param.isRecuring
                    )
                } else {
                    AppUtils.hideProgress()
                }
            }

            // The outcome reaches the caller only through onSuccess2 and onError2, so the false
            // returned below says nothing about whether the request worked.
            sendRequest(param, onSuccess2, onError2, formViewPresenterImpl)
            return false
        } else {
            return true
        }
    }

    private fun sendRequest(
            params: Params, 
            onSuccess: (String?) -> Unit, 
            onError: (String) -> Unit, 
            formViewPresenterImpl: FormViewPresenterImpl
    ) {
        val activity = params.activity!!
        
        // Without a network no request is built; the looked-up offline message goes straight to
        // onError, so the STOP_ON_ERROR rule still applies.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            val errorMsg = CopManager.getMessage("I00000111", params.activity!!)
            onError(errorMsg)
            return
        }

        val client = PWCClient.getInstance(params.activity!!)
        // The request body is built by buildRequest before execute is called, so a failure while
        // resolving parameters happens before any network call.
        client.execute(object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(t: ArrayList<Response2>) {
                Logger.logDebug("responseList: ", "$t")
                
                // An empty batch list is treated as an error with the fixed text "No Response".
                if (t.size == 0) {
                    onError("No Response")
                    return
                }

                // The batch is chosen by findProcessId; when no batch name matches, findBatch
                // yields an empty Response2, and if that leaves error and records null, resp0 and
                // responseType are null and the last branch reports success with an empty message.
                val processId = findProcessId(params)
                val batch = findBatch(t, processId)
                
                // Only the first record of the batch and the first object of its data array are
                // examined.
                if (batch.error == null && batch.records?.get(0)?.error == null) {
                    val datas = batch.records?.get(0)?.data
                    val resp0 = datas?.optJSONObject(0)
                    val responseType = resp0?.optString("response_type", true)
                    
                    // response_type picks the handling: "I" applies attributes and reports a
                    // message, "W" waits on a dialog, "E" goes to onError, and any other value,
                    // including a missing one, shows a status and succeeds with null.
                    if (responseType == "I") {
                        var message = ""
                        val from = params.from
                        
                        // For any origin other than PANVRF, message is still empty when the check
                        // below runs, so the built response message is always shown as an INFO
                        // status and passed on.
                        if (from != "PANVRF") {
                            processAttributes(params, t, formViewPresenterImpl)
                        } else {
                            // The reported message becomes the full name from the verification result
                            val responseValue = resp0!!.optString("response")
                            // The response field must hold JSON whose "result" is itself a JSON
                            // string; a malformed value throws from inside onResponse, where
                            // nothing here catches it.
                            val resultJson = JSONObject(responseValue)
                            val result = resultJson.optString("result", true)
                            val responseObj = JSONObject(result)
                            
                            // Example: First-Name "Ravi", Middle-Name blank, Last-Name "K" gives
                            // "Ravi K"; a blank first name with last name "K" gives " K".
                            message = responseObj.optString("First-Name", true)
                            val middleName = responseObj.optString("Middle-Name", true)
                            val lastName = responseObj.optString("Last-Name", true)
                            
                            if (AppUtils2.isBlankValue(message)) {
                                message = ""
                            }
                            if (!AppUtils2.isBlankValue(middleName)) {
                                message += " $middleName"
                            }
                            if (!AppUtils2.isBlankValue(lastName)) {
                                message += " $lastName"
                            }
                            
                            // The built response message is shown as the status, but the caller's
                            // onSuccess receives the assembled name instead.
                            val msg = buildResponseMessage(resp0, params)
                            params.formView?.showStatus("INFO", msg)
                            processAttributes(params, t, formViewPresenterImpl)
                        }
                        
                        // Parsing errors in buildResponseMessage are caught here so the exception
                        // text is shown and reported in place of a message.
                        if (AppUtils2.isBlankValue(message)) {
                            try {
                                message = buildResponseMessage(resp0, params)
                            } catch (ex: Exception) {
                                message = ex.localizedMessage
                            }
                            params.formView?.showStatus("INFO", message)
                        }
                        
                        onSuccess(message)
                    } else if (responseType == "W") {
                        var message: String? = ""
                        try {
                            message = buildResponseMessage(resp0, params)
                        } catch (ex: Exception) {
                            message = ex.localizedMessage
                        }
                        
                        NotifyUtils.showDialog(params.activity!!, message, {
                            processAttributes(params, t, formViewPresenterImpl)
                            onSuccess(null)
                        }, false)
                    } else if (responseType == "E") {
                        var message: String? = ""
                        try {
                            message = buildResponseMessage(resp0, params)
                        } catch (ex: Exception) {
                            message = ex.localizedMessage
                        }
                        onError(message ?: "")
                    } else {
                        var message: String? = ""
                        try {
                            message = buildResponseMessage(resp0, params)
                        } catch (ex: Exception) {
                            message = ex.localizedMessage
                        }
                        params.formView?.showStatus("INFO", message)
                        // Attributes are applied only when a first data object exists, so an empty
                        // data array still succeeds without touching controls or storage.
                        if (resp0 != null) {
                            processAttributes(params, t, formViewPresenterImpl)
                        }
                        onSuccess(null)
                    }
                } else {
                    // The batch-level error message wins; otherwise the first record's error
                    // message is used, and a null chain becomes the text "null" through toString.
                    val errorMsg = batch.error?.message ?: batch.records?.get(0)?.error?.message.toString()
                    onError(errorMsg)
                }
            }

            // Transport failures are reported to the caller and also shown as an INFO status.
            override fun onFailure(ex: String) {
                onError(ex)
                params.formView?.showStatus("INFO", ex)
            }
        }, buildRequest(params))
    }

    /**
     * Applies the ONLINE_PRC_ATTRIBUTE_MAP of the task: a single object wrapping
     * ONLINE_PRC_ATTRIBUTE_MAP_ROW, or an array of such rows; any other value leaves the form and
     * storage untouched.
     */
    private fun processAttributes(
            params: Params, 
            responseList: ArrayList<Response2>, 
            formViewPresenterImpl: FormViewPresenterImpl
    ) {
        // Each row names the batch to read (RETURN_PROCESS_ID), the field path (PARAMTER_NAME), an
        // optional CONTROL_ID and the BUSSINESS_OBJECT_ATTRIBUTE to write.
        val prcAttrMap = params.mActionTaskDefinitionRow?.opt("ONLINE_PRC_ATTRIBUTE_MAP")

        if (prcAttrMap is JSONObject) {
            val mPrcAttributeMapRow = prcAttrMap.optJSONObject("ONLINE_PRC_ATTRIBUTE_MAP_ROW")
            val responseProcessId = mPrcAttributeMapRow.optString("RETURN_PROCESS_ID", true)
            val batch = findBatch(responseList, responseProcessId)
            val batchData = batch.records?.get(0)?.data
            // A missing batch or empty data falls back to an empty object, so extractParamValue
            // yields an empty string instead of failing.
            val dataJson = batchData?.optJSONObject(0) ?: JSONObject()
            val paramValue = extractParamValue(mPrcAttributeMapRow, dataJson)
            
            val controlIdInt = mPrcAttributeMapRow.optInt("CONTROL_ID")
            // optInt gives 0 for a missing CONTROL_ID, so 0 means no control is filled and only
            // storage is written.
            if (controlIdInt != 0) {
                try {
                    val controlId = controlIdInt.toString()
                    // A JSONObject or JSONArray value fails the String cast; the exception is
                    // logged and the control is skipped, but the storage write below still runs.
                    formViewPresenterImpl.putControlData(controlId, paramValue as String)
                    val vd = FormControlFiller()
                    val taskControlGroupId = params.mActionTaskDefinitionRow?.optInt("CONTROL_GROUP_ID")
                    
                    vd.populateLayout(
                        params.activity!!, 
                        params.formLayout, 
                        params.mParentLayoutHashMap, 
                        params.autoCompleteTextViewData, 
                        controlIdInt, 
                        taskControlGroupId!!, 
                        paramValue
                    )
                } catch (ex: Exception) {
                    Logger.logException(ex)
                }
            }
            
            // In the single-row case the value is written even when the attribute path is blank,
            // with a flag telling DbMiddleware whether it is a JSON object or array.
            val bussinessObjectPath = mPrcAttributeMapRow.optString("BUSSINESS_OBJECT_ATTRIBUTE", true)
            val isJsonContainer = isJsonContainer(paramValue)
            DbMiddleware.updateObjectPath(bussinessObjectPath, paramValue, isJsonContainer, params.activity!!)
            
        } else if (prcAttrMap is JSONArray) {
            // Values are collected in row order and written together after the loop; a repeated
            // attribute keeps the last row's value.
            val valuesToUpdate = LinkedHashMap<String, Any?>()
            val arrayLen = prcAttrMap.length()
            
            for (i in 0 until arrayLen) {
                val mPrcAttributeMapRow = prcAttrMap.getJSONObject(i)
                val objectAttribute = mPrcAttributeMapRow.optString("BUSSINESS_OBJECT_ATTRIBUTE", true)
                val controlId = mPrcAttributeMapRow.optInt("CONTROL_ID")
                val responseProcessId = mPrcAttributeMapRow.optString("RETURN_PROCESS_ID", true)
                val batch = findBatch(responseList, responseProcessId)
                val batchData = batch.records?.get(0)?.data
                val dataJson = batchData?.optJSONObject(0) ?: JSONObject()
                val paramValue = extractParamValue(mPrcAttributeMapRow, dataJson)
                
                if (controlId != 0) {
                    try {
                        val controlIdStr = controlId.toString()
                        formViewPresenterImpl.putControlData(controlIdStr, paramValue as String)
                        val vd = FormControlFiller()
                        val taskControlGroupId = params.mActionTaskDefinitionRow?.optInt("CONTROL_GROUP_ID")
                        
                        vd.populateLayout(
                            params.activity!!, 
                            params.formLayout, 
                            params.mParentLayoutHashMap, 
                            params.autoCompleteTextViewData, 
                            controlId, 
                            taskControlGroupId!!, 
                            paramValue
                        )
                    } catch (ex: Exception) {
                        Logger.logException(ex)
                    }
                }
                
                // Rows without an attribute still fill their control but add nothing to the
                // storage update.
                if (!AppUtils2.isBlankValue(objectAttribute)) {
                    valuesToUpdate[objectAttribute] = paramValue
                }
            }
            
            DbMiddleware.updatePathValues(valuesToUpdate, params.activity!!)
        }
    }

    private fun isJsonContainer(value: Any?): Boolean {
        return value is JSONObject || value is JSONArray
    }

    /**
     * Syncs the single process named tableName, filtered by conditions resolved from recordIds
     * when isConditionalSync is set. It returns false only when context is present and
     * SYNC_SEQUENTIALLY is "Y", meaning the sync callbacks take over the flow; otherwise it
     * returns true and the callbacks do nothing.
     */
    fun syncTable(
            context: Context?, 
            tableName: String, 
            param: Params, 
            formViewPresenterImpl: FormViewPresenterImpl, 
            onSuccess: ((String?) -> Unit)?, 
            onError: ((String?) -> Unit)?, 
            recordIds: String, 
            isConditionalSync: Boolean
    ): Boolean {
        if (context != null) {
            val processIds = ArrayList<String>()
            processIds.add(tableName)
            
            // Both callbacks act only when SYNC_SEQUENTIALLY is "Y": success moves on to the task
            // at TASK_SEQ, and an error is reported, shown and ends progress; sync messages are
            // ignored.
            val responseHandler = object : SyncCallback {
                override fun onSuccess() {
                    if (param.mActionTaskDefinitionRow!!.optString("SYNC_SEQUENTIALLY", true) == "Y") {
                        val taskSeq = param.mActionTaskDefinitionRow!!.optInt("TASK_SEQ")
                        formViewPresenterImpl.showOptionsWithFlag(
                            taskSeq, 
                            param.currentControlData!!, 
                            onSuccess, 
                            onError, 
                            param.from ?: "", 
                            "", 
                            param.isRecuring
                        )
                    }
                }

                override fun onError(error: String) {
                    if (param.mActionTaskDefinitionRow!!.optString("SYNC_SEQUENTIALLY", true) == "Y") {
                        onError?.invoke(error)
                        param.formView?.showStatus("INFO", error)
                        AppUtils.hideProgress()
                    }
                }

                override fun onMessage(message: String?) {}
            }
            
            if (isConditionalSync) {
                val conditions = Utils.resolveGetValues(recordIds, param)
                val syncApi = SyncRunner(context)
                syncApi.syncProcesses(processIds, responseHandler, conditions)
            } else {
                SyncRunner(context).syncProcesses(processIds, responseHandler)
            }
            
            if (param.mActionTaskDefinitionRow!!.optString("SYNC_SEQUENTIALLY", true) == "Y") {
                return false
            }
        }
        return true
    }

    /**
     * Starts a sync of the one named group; a null context does nothing.
     */
    fun syncGroup(context: Context?, groupName: String) {
        if (context != null) {
            val groupIds = ArrayList<String>()
            groupIds.add(groupName)
            SyncRunner(context).syncGroups(groupIds, true, null)
        }
    }

    /**
     * Reads a value for resolveParamValue's TABLE source, where processId is the row's TABLE_NAME,
     * attributeCodeId is its PARAM_VALUE and processIdField is its WHERE_CLAUSE.
     */
    private fun queryLocalTable(
            context: Context, 
            processId: String, 
            attributeCodeId: String, 
            processIdField: String, 
            params: Params
    ): Any? {
        var result: Any? = null
        // A blank table name reads the attribute from DatabaseHelper.BUSINESS_TABLE with object
        // parameters; otherwise the named table is queried with the WHERE_CLAUSE resolved against
        // Params.
        if (AppUtils2.isNullOrEmptyValue(processId)) {
            val helper = LovRegistry.getInstance(context)
            if (helper != null) {
                val tableName = DatabaseHelper.BUSINESS_TABLE
                result = helper.fetchValue(tableName, attributeCodeId, Utils.buildObjectParams(), null, null)
            }
        } else {
            val helper = LovRegistry.getInstance(context)
            if (helper != null) {
                val condition = Utils.resolveGetValues(processIdField, params)
                result = helper.query(processId, attributeCodeId, condition, null, null)
            }
        }
        // Returns null when LovRegistry gives no instance, which buildRequest then sends as an
        // empty string.
        return result
    }

    /**
     * Picks the user-facing text for a response, either by a configured RESPONSE_MESSAGE path from
     * the RESPONSE_HANDLER_ROW or by a fixed fallback chain over the response fields; a blank
     * result becomes "".
     */
    private fun buildResponseMessage(resp: JSONObject?, params: Params): String {
        if (resp == null) return ""
        
        var message = ""
        var mResponseJsonData: JSONObject = resp
        val configHandler = params.mActionTaskDefinitionRow?.optJSONObject("RESPONSE_HANDLER")
        val handlerConfig = configHandler?.optJSONObject("RESPONSE_HANDLER_ROW")
        val handlerMessagePath = handlerConfig?.optString("RESPONSE_MESSAGE")
        
        if (!AppUtils2.isBlankValue(handlerMessagePath)) {
            // Example: path "response.result.msg" on {"response":"{\"result\":{\"msg\":\" Done
            // \"}}"} parses the string, steps into result and gives "Done".
            val hasPath = handlerMessagePath?.contains(".", true)
            if (hasPath == true) {
                // Walks the dotted path through nested objects, decoding string-encoded JSON on the way
                if (handlerMessagePath!!.contains(".")) {
                    val items = handlerMessagePath.split(".")
                    val itemCount = items.size
                    
                    for (i in 0 until itemCount) {
                        // Each key is looked up in the current object; a plain string sets the
                        // message but the loop keeps going, so later keys are searched in that
                        // same object and the last string found wins.
                        val item = mResponseJsonData.opt(items[i])
                        if (item is String && item.startsWith("{", true)) {
                            // A string starting with "{" that is not valid JSON throws here;
                            // callers in onResponse catch it and report the exception text
                            // instead.
                            mResponseJsonData = JSONObject(item)
                        } else if (item is JSONObject) {
                            mResponseJsonData = item
                        } else if (item is String) {
                            message = item.trim()
                        }
                    }
                }
            } else if (hasPath == false) {
                // A path without a dot is a direct key whose value is used untrimmed.
                message = mResponseJsonData.optString(handlerMessagePath)
            }
        } else {
            val responseMessage = mResponseJsonData.optString("response_message", true)
            val msgCode = mResponseJsonData.optString("message_code", true)
            
            // The fallback order is: text for message_code, then text for response_code, then
            // RESPONSE_MESSAGE inside a JSON response_message, then the raw response_message.
            if (!AppUtils2.isBlankValue(msgCode)) {
                message = CopManager.getMessage(msgCode, params.activity!!)
            }
            
            if (AppUtils2.isBlankValue(message)) {
                if (!AppUtils2.isBlankValue(mResponseJsonData.optString("response_code", true))) {
                    val code = mResponseJsonData.optString("response_code", true)
                    message = CopManager.getMessage(code, params.activity!!)
                }
            }
            
            val responseCode = mResponseJsonData.optString("response_code", true)
            // Looked-up text equal to the raw response_code is dropped so that response_message
            // can supply the text instead.
            if (responseCode == message) {
                message = ""
            }
            
            if (AppUtils2.isBlankValue(message)) {
                // A response_message that starts with "{" but is not valid JSON throws here, and
                // the caller reports the exception text.
                if (responseMessage.startsWith("{")) {
                    message = JSONObject(responseMessage).optString("RESPONSE_MESSAGE", true)
                }
            }
            
            if (AppUtils2.isBlankValue(message)) {
                message = responseMessage
            }
        }
        
        return if (!AppUtils2.isBlankValue(message)) message else ""
    }

    /**
     * Builds the request from the ONLINE_GAPARAM_MAP of the task row, falling back to the one
     * under API_CONFIG; each parameter row gives a target key path, a source and a value.
     */
    fun buildRequest(Params: Params): RequestItem {
        var parameters = JSONArray()
        var value = Params.mActionTaskDefinitionRow?.opt("ONLINE_GAPARAM_MAP")
        
        if (value == null) {
            value = Params.mActionTaskDefinitionRow?.optJSONObject("API_CONFIG")?.opt("ONLINE_GAPARAM_MAP")
        }
        
        // With no parameter map the request carries only PROCESS_ID and an empty array, without
        // the OLTP processor or headers set below.
        if (AppUtils2.isBlankValue(value.toString())) {
            return ServiceRequests.createJsonRequest(
                Params.mActionTaskDefinitionRow!!.optString("PROCESS_ID", true), 
                JSONArray()
            )
        }
        
        // A single object contributes its ONLINE_GAPARAM_MAP_ROW as the only parameter; an array
        // is used row by row as it stands.
        if (value is JSONObject) {
            val obj = value.optJSONObject("ONLINE_GAPARAM_MAP_ROW")
            parameters.put(obj)
        } else if (value is JSONArray) {
            parameters = value
        }
        
        val result = JSONObject()
        val paramCount = parameters.length()
        
        for (i in 0 until paramCount) {
            val mOnlineProcessParamsRow = parameters.optJSONObject(i)
            val path = mOnlineProcessParamsRow.optString("PARAM_NAME_PATH", true)
            
            // The value comes from PARAM_SOURCE via resolveParamValue and may be a string, a JSON
            // value or a table result; null is sent as "".
            val valueStr = resolveParamValue(
                mOnlineProcessParamsRow.optString("PARAM_SOURCE", true), 
                Params, 
                mOnlineProcessParamsRow.optString("PARAM_VALUE", true), 
                mOnlineProcessParamsRow.optString("TABLE_NAME", true), 
                mOnlineProcessParamsRow.optString("WHERE_CLAUSE", true)
            )
            
            val valueToSet = valueStr ?: ""
            
            // A dotted path places the value in nested objects of the request body
            if (path.contains(".")) {
                // Example: rows with paths "customer.name" and "customer.id" give
                // {"customer":{"name":…,"id":…}}, because the second row reuses the object the
                // first created.
                val paramsArray = path.split(".")
                val subCount = paramsArray.size
                var current = result
                
                for (j in 0 until subCount) {
                    if (j == paramsArray.size - 1) {
                        current.put(paramsArray[j], valueToSet)
                    } else {
                        // A key that already holds a non-object value is replaced by a new empty
                        // object, losing the earlier value.
                        if (current.optJSONObject(paramsArray[j]) == null) {
                            current.put(paramsArray[j], JSONObject())
                        }
                        current = current.optJSONObject(paramsArray[j])
                    }
                    
                    Logger.logDebug("RESULT", result.toString())
                }
            } else {
                result.put(path, valueToSet)
            }
        }
        
        var processId: String
        var version: String
        
        // PROCESS_ID and VERSION_NAME come from the row when it has a PROCESS_ID, otherwise both
        // are read from API_CONFIG.
        if (Params.mActionTaskDefinitionRow!!.optString("PROCESS_ID", true) != "") {
            processId = Params.mActionTaskDefinitionRow!!.optString("PROCESS_ID", true)
            version = Params.mActionTaskDefinitionRow!!.optString("VERSION_NAME", true)
        } else {
            val config = Params.mActionTaskDefinitionRow!!.optJSONObject("API_CONFIG")
            processId = config.optString("PROCESS_ID", true)
            version = config.optString("VERSION_NAME", true)
        }
        
        // The body is a one-element array holding the assembled parameter object.
        val request = JSONArray()
        request.put(result)
        
        val requestItem = ServiceRequests.createJsonRequest(processId, request)
        requestItem.setRequestProcessor(RequestProcessor.OLTP)
        
        val headers = HashMap<String, String>()
        // The DATAON_VERSION header is read from the local tb_component_cfg table and falls back
        // to "0"; the version header is added only when VERSION_NAME is non-empty.
        val dataOnVersionQuery = "select current_version as value from tb_component_cfg where component_type= \"DATAON_CONFIG\""
        val dataOnVersion = DbMiddleware.queryValue(dataOnVersionQuery, "0", Params.activity!!)
        headers["DATAON_VERSION"] = dataOnVersion
        
        if (!AppUtils2.isNullOrEmptyValue(version)) {
            headers["version"] = version
        }
        
        requestItem.headerParams.putAll(headers)
        return requestItem
    }

    /**
     * Maps a PARAM_SOURCE to a value: CONTROL reads form data, JSON reads a stored path, TABLE
     * queries a local table, SPECIAL_VALUE generates a value, and any other source returns
     * PARAM_VALUE literally.
     */
    fun resolveParamValue(
            paramsSource: String, 
            param: Params, 
            paramValue: String, 
            tableName: String, 
            whereClause: String
    ): Any? {
        when (paramsSource) {
            "CONTROL" -> return resolveControlValue(param, paramValue)
            "JSON" -> return DbMiddleware.getJsonString(paramValue, "", param.activity!!)
            "TABLE" -> return queryLocalTable(param.activity!!, tableName, paramValue, whereClause, param)
            "SPECIAL_VALUE" -> {
                // Brackets are stripped, so "[CURRENTTIMESTAMP]" and "CURRENTTIMESTAMP" both give
                // the current epoch milliseconds as text; an unknown name gives null.
                val specialValue = paramValue.replace("[", "").replace("]", "")
                when (specialValue) {
                    "RANDOM_NUMBER" -> return AppUtils2.generateTimestampId().toString()
                    "CURRENTTIMESTAMP" -> return System.currentTimeMillis().toString()
                }
                return null
            }
        }
        return paramValue
    }

    /**
     * The given value is a control id used as the key into controlData and the layout map; the
     * first non-blank collected value wins, otherwise params.controlValue is used.
     */
    private fun resolveControlValue(params: Params, value: String): String? {
        val controlValue = params.controlData[value] as ArrayList<String>?
        var result = params.controlValue
        
        if (controlValue != null && controlValue.size > 0) {
            if (!AppUtils2.isBlankValue(controlValue[0])) {
                result = controlValue[0]
            }
        }
        
        val parentLayout = params.mParentLayoutHashMap[value]
        val controlType = parentLayout?.optString("CONTROL_TYPE", true)
        val controlSubType = parentLayout?.optString("CONTROL_SUB_TYPE", true)
        
        // The layout's CONTROL_TYPE and CONTROL_SUB_TYPE decide the format: time subtypes become
        // "HH:mm", date subtypes "yyyy-MM-dd", and choice-style subtypes are resolved by id, which
        // ignores the collected value.
        when {
            controlType == "DF" && (controlSubType == "TI" || controlSubType == "TD") -> {
                val dateUtils = DateUtils
                return dateUtils.convertDateFormat(result.toString(), "HH:mm")
            }
            controlType == "DF" && (controlSubType == "DD" || controlSubType == "DI") -> {
                val dateUtils = DateUtils
                return dateUtils.convertDateFormat(result.toString(), "yyyy-MM-dd")
            }
            controlType == "CG" && (controlSubType == "LV" || controlSubType == "CB" || controlSubType == "RB" || controlSubType == "AC") -> {
                val valueResolver = AutoCompleteValueResolver
                // In this branch the control id must be numeric; a non-numeric id throws
                // NumberFormatException.
                val controlId = value.toInt()
                val data = params.autoCompleteTextViewData[value.toInt()]
                return valueResolver.resolveById(
                    params.activity!!, 
                    params.formLayout!!, 
                    params.mParentLayoutHashMap, 
                    controlId, 
                    data
                )
            }
            else -> return result
        }
    }

    // PARAMTER_NAME may join several response fields with "||"; dotted parts walk nested JSON
    private fun extractParamValue(row: JSONObject, response: JSONObject): Any? {
        val paramName = row.optString("PARAMTER_NAME", true)
        // Single quotes are removed only on the "||" path; the plain path below rereads
        // PARAMTER_NAME unchanged.
        val cleanedParamName = Regex("[']+").replace(paramName, "")
        var resultString = ""
        
        // Example: "a|| ||b.c" with a = "P" and b = {"c":"Q"} gives "P Q". A " " item trims the
        // text built so far and adds one space, whichever kind of item follows it.
        if (cleanedParamName.contains("||")) {
            val items = cleanedParamName.split("||")
            val itemCount = items.size
            
            for (i in 0 until itemCount) {
                val currentItem = items[i]
                
                // A dotted item appends the first plain string it reaches, trimmed; JSON objects
                // or arrays at the end of the path add nothing.
                if (currentItem.contains(".")) {
                    val dotItems = currentItem.split(".")
                    val dotItemCount = dotItems.size
                    var tempParams = response
                    
                    for (j in 0 until dotItemCount) {
                        val value = tempParams.opt(dotItems[j])
                        if (value is String && value.startsWith("{")) {
                            tempParams = JSONObject(value)
                            continue
                        }
                        if (value is JSONObject) {
                            tempParams = value
                            continue
                        }
                        if (value is String) {
                            resultString += value.trim()
                            break
                        }
                    }
                } else if (currentItem == " ") {
                    resultString = resultString.trim() + " "
                } else {
                    // A plain item appends the field's string form, untrimmed until the final
                    // trim.
                    val stringValue = response.optString(currentItem, true)
                    resultString += stringValue
                }
            }
        } else {
            val params = row.optString("PARAMTER_NAME", true)
            // Example: "data.items" where items is an array returns the array itself, but a
            // container is returned only for the last segment; a string is appended and the loop
            // stops.
            if (params.contains(".")) {
                val dotItems = params.split(".")
                val dotItemCount = dotItems.size
                var tempParams = response
                
                for (i in 0 until dotItemCount) {
                    val value = tempParams.opt(dotItems[i])
                    if (value is String && value.startsWith("{", false)) {
                        tempParams = JSONObject(value)
                        continue
                    }
                    if (value is JSONObject || value is JSONArray) {
                        if (i == dotItems.size - 1) {
                            return value
                        }
                    }
                    if (value is JSONObject) {
                        tempParams = value
                        continue
                    }
                    if (value is String) {
                        resultString += value
                        break
                    }
                }
            } else {
                // A field holding a JSON container is returned as is, and a string starting with
                // "{" is parsed into a JSONObject, so callers may receive non-string values.
                if (response.opt(params) is JSONArray || response.opt(params) is JSONObject) {
                    return response.opt(params)
                }
                
                if (response.optString(params, true).startsWith("{")) {
                    return JSONObject(response.optString(params, true))
                }
                
                resultString += response.optString(params, true)
            }
        }
        
        // Every string result is trimmed, so a value of only spaces becomes "".
        return resultString.trim()
    }

    /**
     * Returns RETURN_PROCESS_ID from the first attribute-map row, else PROCESS_ID from the first
     * ONLINE_GAPARAM_MAP row, else ""; unlike buildRequest it does not look under API_CONFIG.
     */
    private fun findProcessId(params: Params): String {
        val apiAttrMap = params.mActionTaskDefinitionRow?.opt("ONLINE_PRC_ATTRIBUTE_MAP")
        
        if (apiAttrMap is JSONObject) {
            val mPrcAttributeMapRow = apiAttrMap.optJSONObject("ONLINE_PRC_ATTRIBUTE_MAP_ROW")
            return mPrcAttributeMapRow.optString("RETURN_PROCESS_ID", true)
        } else if (apiAttrMap is JSONArray && apiAttrMap.length() > 0) {
            val mPrcAttributeMapRow = apiAttrMap.getJSONObject(0)
            return mPrcAttributeMapRow.optString("RETURN_PROCESS_ID", true)
        }
        
        val paramAttrMap = params.mActionTaskDefinitionRow?.opt("ONLINE_GAPARAM_MAP")
        
        if (paramAttrMap is JSONObject) {
            val mPrcAttributeMapRow = paramAttrMap.optJSONObject("ONLINE_GAPARAM_MAP_ROW")
            return mPrcAttributeMapRow.optString("PROCESS_ID", true)
        } else if (paramAttrMap is JSONArray && paramAttrMap.length() > 0) {
            val mPrcAttributeMapRow = paramAttrMap.getJSONObject(0)
            return mPrcAttributeMapRow.optString("PROCESS_ID", true)
        }
        
        return ""
    }

    // Matches the batch name ignoring case; an empty response when none matches
    private fun findBatch(responseList: ArrayList<Response2>, batchName: String): Response2 {
        // The first matching batch wins when names repeat, and a batch with a null name never
        // matches.
        for (response in responseList) {
            val currentBatch = response.name?.lowercase(Locale.getDefault())
            if (currentBatch == batchName.lowercase(Locale.getDefault())) {
                return response
            }
        }
        
        return Response2()
    }
}
