/*
 * Turns a network response into Response2 items and applies them to the local database.
 * parseResponse unwraps and decrypts the body when the request's calling type is ER_ER, then hands
 * the JSON object to ResponseParser. processResponses takes that list and, for each item, writes
 * outbound sync results back to their rows, applies PWC table actions, and checks argument-key
 * responses for errors before routing them to service-specific handlers. Sync status updates run
 * in coroutines launched on DefaultControlProvider, so they may finish after processResponses
 * returns.
 */
package dalteza

import android.content.Context
import com.dalnelix.pwc.model.CallingType
import com.dalnelix.pwc.model.NetResponse
import com.dalnelix.pwc.model.RecordSyncBO
import com.dalnelix.pwc.model.SyncTableBO
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServiceResponseImpl(
	val context: Context,
	val serviceRequest: ServiceRequest2,
	val netResponse: NetResponse,
) {
	private val database = AppContainer.getInstance(context)
	private val responseParser = ResponseParser(serviceRequest)

	init {
		Logger2.log("Response Header", "${netResponse.header}")
	}

	fun parseResponse(): ArrayList<Response2> {
		var resJsonStr = netResponse.data;
		// For ER_ER the body is a JSON object whose "response" field holds ciphertext.
		// netResponse.data is overwritten with that ciphertext, which is then decrypted with the
		// request payload and the configured encryption mode, or an empty mode when no properties
		// are loaded.
		if (serviceRequest.callingType === CallingType.ER_ER) {
			var jsonObject = JSONObject(netResponse.data);
			netResponse.data = jsonObject.getString("response");

			resJsonStr =
				database.cipher.decrypt(
					serviceRequest.payload,
					netResponse.data!!,
					AppContainer.getInstance(context).platwareProperties?.initParams?.encriptionMode
						?: ""
				);
		}
		// JSONObject throws JSONException when the text is not a JSON object, and parseResponse
		// lets that exception reach the caller.
		val dataObject = JSONObject(resJsonStr);
		val resList = responseParser.parse(dataObject);
		return resList
	}

	/**
	 * Builds one RecordSyncBO per array element, taking column names from the table config and
	 * values from the element; optString gives an empty string for any missing key.
	 */
	fun toSyncRecords(syncTableDetails: SyncTableBO, array: JSONArray): ArrayList<RecordSyncBO> {
		val records = ArrayList<RecordSyncBO>()
		for (i in 0..<array.length()) {
			val jo = array.getJSONObject(i)
			val recordbo =
				RecordSyncBO().apply {
					tablename = jo.optString("TABLENAME")
					syncFlagColumnName = syncTableDetails.syncFlagColumnName
					errorRemarksColumnName = syncTableDetails.errorRemarksColumn
					syncTimeStampColumnName = syncTableDetails.recordsSyncTimestampColumnName
					errorRemarks = jo.optString("ERROR_REMARKS")
					lastSyncTimestamp = jo.optString("LAST_SYNC_TIMESTAMP")
					primaryKeyColumnName = jo.optString("PRIMARY_KEY_COLUMN_NAME")
					primaryKeyValue = jo.optString("PRIMARY_KEY_VALUE")
					action = jo.optString("ACTION")
					actionQuery = jo.optString("QUERY")
					// ISSUCCESSFUL "success" in any letter case selects flagOnSuccess; any other
					// value, or a missing key, selects flagOnError.
					syncFlagValue = "SUCCESS".equals(
						jo.optString(
							"ISSUCCESSFUL"
						), true
					)
					.let {
						if (it) syncTableDetails.flagOnSuccess else syncTableDetails.flagOnError
					}
				}
			Logger2.log("SyncApi", "$recordbo")
			// Entries with no table name, primary key column or key value are logged and dropped,
			// so syncRecords never sees them.
			if (recordbo.tablename!!.isNotEmpty() && recordbo.primaryKeyColumnName!!.isNotEmpty() && recordbo.primaryKeyValue!!.isNotEmpty()) {
				records.add(recordbo)
			} else {
				Logger2.log(
					TAG,
					"Recordbo is not going to handled in db. because response data is not currect."
				);
			}
		}
		return records
	}

	/**
	 * Every response goes through applySyncAction and then handleErrorResponse, but only those
	 * whose matching request part is a SyncRequest get outbound write-back. An exception from
	 * handleErrorResponse stops the loop and leaves later items unprocessed.
	 */
	fun processResponses(resList: ArrayList<Response2>) {
		val database = database.getDatabase()
		for (response in resList) {
			val request: RequestItem? = this.serviceRequest.parts.find { side ->
				side.requestId == response.requestId
			}
			if (request is SyncRequest) {
				saveOutboundSyncData(response, database, request)
			}
			applySyncAction(response, database)
			handleErrorResponse(response);
		}

		// Reached only if the loop finished without throwing.
		if (resList.any { it.requestId in HeaderKeys.ArgumentKeys.keys }) {
			this.database.isConfigurationChanged = true
		}
	}

	private fun handleErrorResponse(response: Response2) {
		if (response.requestId in HeaderKeys.ArgumentKeys.keys) {
			// The message comes from the response's own error first, then its first record's
			// error, and otherwise a generic text naming the request id.
			if (response.error != null || response.records?.get(0)?.error != null) {
				val errorMessage = response.error?.message
					?: response.records?.get(0)?.error?.message
					?: "some error occured in ${response.requestId}"
				throw Exception(errorMessage);
			}
			handleResponseByService(response, PwcSyncHelper(database, context))
		}
	}

	/**
	 * Responses carrying an error are only logged. Otherwise only PWC-sourced responses with both
	 * a table name and an action are applied; the action is uppercased before matching, and
	 * unknown actions do nothing.
	 */
	private fun applySyncAction(response: Response2, database: SyncDatabase?) {
		if (response.error == null) {
			val tableName = response.tableName
			val jsonList = response.jsonList
			val primarykey = response.syncKey
			val action = response.action

			if ("PWC" == response.source && tableName != null && action != null) {
				when (action.uppercase(Locale.getDefault())) {
					"DELETE" -> {
						database?.delete(tableName, null, null)
					}

					"APPEND" -> {
						database?.insertBulkData(tableName, jsonList, 4)
					}

					"APPEND_REPLACE" -> {
						// A key holding the text "null" counts as absent, so the rows are
						// bulk-inserted rather than merged by key.
						if (!StringUtil.instance.isEmpty(primarykey) && primarykey != "null") {

							database?.insertJsonRows(tableName, jsonList, primarykey, 5)
						} else {
							database?.insertBulkData(tableName, jsonList, 5)
						}
					}

					"RELOAD" -> {
						if (!StringUtil.instance.isEmpty(primarykey) && primarykey != "null") {
							Logger2.log(TAG, "${response.requestId} is sync inbound process")
							database?.replaceRowsExcluding(tableName, jsonList, primarykey!!)
						} else {
							Logger2.log(TAG, "${response.requestId} is not sync inbound process")
							database?.replaceRows(tableName, jsonList)
						}
					}
				}
			}
		} else {
			Logger2.log(TAG, response.error?.message)
		}
	}

	private fun saveOutboundSyncData(
		response: Response2,
		database: SyncDatabase?,
		syncRequest: SyncRequest
	) {
		val processid = response.requestId
		val syncDetails = syncRequest.syncTable
		// Success is recorded with the number of array entries, not the row count syncRecords
		// returns. An exception skips markSyncSuccess and is only logged.
		if (response.records != null && syncDetails != null) {
			try {
				val jsonList = response.jsonList
				val array = JSONArray(jsonList);
				val records = toSyncRecords(syncDetails, array)
				val count = database?.syncRecords(
					records
				)
				Logger2.log(
					"SyncApi",
					"Number of response object are ${array.length()} and number of row updated $count for process $processid "
				)
				DefaultControlProvider.launch {
					this@ServiceResponseImpl.database.markSyncSuccess(
						syncDetails,
						array.length(),
						this@ServiceResponseImpl.database.formatTime(Date().time)
					)
				}
			} catch (e: JSONException) {
				Logger2.log("SyncApi", "Not a valid JSON ${e.message} ", e)
			} catch (e: Exception) {
				Logger2.log("SyncApi", "${e.message}", e)
			}
		} else {
			// Without a sync table config nothing is recorded; otherwise the error text falls back
			// to an empty string.
			DefaultControlProvider.launch {
				if (syncDetails != null) {
					this@ServiceResponseImpl.database.markSyncError(
						syncDetails,
						response.error?.message ?: ""
					)
				}
			}
			Logger2.log("SyncApi", "error occured in $processid is ${response.error?.message}")
		}
	}

	private fun handleResponseByService(
		response: Response2,
		syncHelper: PwcSyncHelper
	) {
		val data = response.jsonList;

		// Other request ids are ignored. REGISTERAPP uses only the first data element, and AUTH
		// uses only the response header.
		when (response.requestId) {
			"PWSYNCCONFIG" -> {
				syncHelper.saveProcessSyncConfig(data);
			}

			"REGISTERAPP" -> syncHelper.register(data[0], netResponse.header)
			"AUTH" -> syncHelper.authenticate(netResponse.header)
			"PROPERTYMASTER" -> {
				val prefrenceStore = PreferenceStore(syncHelper.context)
				val calendar = Calendar.getInstance()
				// The current time in milliseconds is stored before the property master is saved.
				prefrenceStore.put(
					"last_property_sync_time",
					calendar.timeInMillis
				)
				syncHelper.savePropertyMaster(
					data
				)
			}
		}
	}

	companion object {
		private val TAG = ServiceResponseImpl::class.java.simpleName!!
	}
}
