/*
 * Runs data sync between the device database and the server, in groups of tables taken from the
 * loaded sync configuration. syncGroups and syncProcesses pick the groups and apply the internet,
 * battery, frequency and schedule checks. Each chosen group goes through syncTables, which awaits
 * one data builder per table: unsynced rows for outbound, a timestamp map for inbound.
 * makeRequestToPlatware then sends the data in parts and reports through the SyncCallback. The
 * shared pendingGroupIds list counts down as groups finish, and onComplete fires when it empties.
 * Alarms and periodic jobs re-run the sync later through broadcast receivers.
 */
package dalteza

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dalnelix.R
import com.dalnelix.pwc.model.PWCClinentImpl
import com.dalnelix.pwc.model.PlatwareProperties
import com.dalnelix.pwc.model.RequestProcessor
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO
import com.dalnelix.pwc.sync.AutoSyncBroadcastReceiver
import com.dalnelix.pwc.sync.SyncBroadcastReceiver
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Syncs the configured sync groups: sends unsynced outbound table data to the server
 * and requests inbound data for the inbound groups.
 */
class SyncRunner @JvmOverloads constructor(
    context: Context,
    private val requestParams: HashMap<String, String>? = null,
    val requestProcessor: RequestProcessor = RequestProcessor.BATCH
) {
    /**
     * Holds the application context taken in init, so alarms, preferences and strings are built
     * from a context that lives as long as the process.
     */
    private val context: Context
    /**
     * Shared helper from AppContainer that supplies the sync groups, the database, device state
     * and persistence for every method here.
     */
    private val syncHelper: AppContainer

    /**
     * Flag to indicate if sync had to be run in sequence or parallely
     */
    private val syncSequentially: Boolean
    /**
     * Group ids still waiting to finish in the current run. syncGroups and syncProcesses replace
     * it, and completion paths remove ids from it. onComplete is sent only when it becomes empty,
     * so every group that is started must reach a removal path.
     */
    private var pendingGroupIds: ArrayList<String?> = ArrayList<String?>()

    init {
        // Later calls such as getString, getSystemService and PendingIntent creation all go
        // through this application context.
        this.context = context.applicationContext
        syncHelper = AppContainer.getInstance(this.context)

        val pwcProperties: PlatwareProperties? = syncHelper.platwareProperties

        // Sequential mode applies only when the loaded properties set the flag; a missing property
        // or a null parameter object falls back to parallel dispatch.
        syncSequentially = pwcProperties?.initParams?.syncSequentially ?: false
    }

    /**
     * formatInList to return proper format of listOfField
     */
    fun formatInList(listOfField: List<String>): String {
        // Builds a SQL IN list by hand: each value is wrapped in double quotes and inner quotes
        // are doubled. For example, ["a", "b\"c"] gives ("a","b""c").
        var formattedList = "("
        for (field in listOfField) {
            // Each entry ends with a comma, which makes the trailing comma removal below
            // necessary.
            formattedList += ("\"" + field.replace("\"", "\"\"") + "\",")
        }
        // With an empty input nothing was appended, so no comma is cut and the result is "()".
        if (formattedList != "(") {
            formattedList = formattedList.substring(0, formattedList.length - 1)
        }
        formattedList += ")"
        return formattedList
    }

    /**
     * Group tables by their sync group, filtering those that match using the [matcher] predicate evaluated against each syncTable in the group.
     * @param items Items to map (process names)
     * @param callback Optional callback for reporting invalid items
     * @param matcher Predicate evaluating (syncGroup, syncTable, item) for a match.
     */
    private fun groupTablesByMatch(
        items: List<String>,
        callback: SyncCallback?,
        matcher: (SyncGroupBO, SyncTableBO, String) -> Boolean
    ): Map<SyncGroupBO, ArrayList<SyncTableBO>> {
        // The map is keyed by the SyncGroupBO itself. Items that resolve to the same group add
        // their tables to one shared list, and an item given twice adds its table twice.
        val groupedTables: MutableMap<SyncGroupBO, ArrayList<SyncTableBO>> = HashMap<SyncGroupBO, ArrayList<SyncTableBO>>()
        for (item in items) {
            // Groups are scanned in configuration order. The first group holding a matching table
            // wins, and later groups are not checked for that item.
            for (i in syncHelper.syncGroups!!.indices) {
                val group = syncHelper.syncGroups!!.get(i)
                val syncTables: List<SyncTableBO>? = group.tables
                var matchedTable: SyncTableBO? = null
                if (syncTables != null) {
                    for (table in syncTables) {
                        // Only the first matching table in a group is taken, even if the matcher
                        // would accept several.
                        if (matcher(group, table, item)) {
                            matchedTable = table
                            break
                        }
                    }
                }
                if (matchedTable != null) {
                    if (groupedTables.containsKey(group)) {
                        groupedTables[group]?.add(matchedTable)
                    } else {
                        val tablesForGroup = ArrayList<SyncTableBO>()
                        tablesForGroup.add(matchedTable)
                        groupedTables[group] = tablesForGroup
                    }
                    // Stops the group scan for this item once it is placed, so the "not available"
                    // check below is reached only when no group matched.
                    break
                } else if (i == (syncHelper.syncGroups!!.size - 1)) {
                    if (callback != null) {
                        callback.onError("$item is not available in sync configuration")
                    }
                }
            }
        }
        return groupedTables
    }

    /**
     * Generate outbound sync request data from database
     *
     * @param syncTable sync config table
     * @return sync request
     */
    fun getUnsyncedData(
        syncTable: SyncTableBO
    ): Deferred<ArrayList<HashMap<String, String>>?> {
        // The default tail statement is "limit 500". A table outside the exception list may
        // replace it with the "syncAggregateStatement" property, while listed tables always keep
        // the default.
        return GlobalScope.async<ArrayList<HashMap<String, String>>?> { var syncAggregatedStatement = SYNC_AGGREGATED_STATEMENT
            try {
                // A "syncExceptionTableList" property replaces the built-in comma-separated list
                // entirely; it is not merged with it.
                val syncExceptionTableList = syncHelper.getProperty("syncExceptionTableList")
                val syncTables: List<String> =
                    (if (syncExceptionTableList == null) SYNC_EXCEPTION_LIST else syncExceptionTableList)
                        .split(",")

                // The check uses exact names in a list. For example, "tb_lov_mst" in the default
                // list keeps "limit 500" even when a custom statement is configured.
                if (!syncTables.contains(syncTable.tablename)) {
                    val statement = syncHelper.getProperty("syncAggregateStatement")

                    if (statement != null) syncAggregatedStatement = statement
                }
            } catch (e: Exception) {
                Logger2.log("getCompleteUnsyncedData", e.message, e)
            }
            try {
                val db: SyncDatabase? = syncHelper.getDatabase()

                val whereCol: String? = syncTable.syncFlagWhereClause

                // First marks the matching unsynced rows with flag 'W'. The SELECT below then
                // reads only 'W' rows, so the rows sent are exactly the ones marked here.
                val updateQuery =
                    "UPDATE  " + syncTable.tablename + " SET " + syncTable.syncFlagColumnName + "  = 'W' WHERE " + whereCol
                if (db != null) {
                    db.execSql(updateQuery)
                }

                // A configured view takes priority for reading. A null or blank view name falls
                // back to the table itself.
                var viewName = syncTable.viewName

                if (viewName == null || viewName.isBlank()) {
                    viewName = syncTable.tablename
                }
                val query: String? =
                    ("SELECT * FROM " + viewName + " WHERE " + syncTable.syncFlagColumnName + " ='W' " + syncAggregatedStatement)

                // A missing database gives null, while an exception gives an empty list.
                // syncTables treats both results as "no data" for the table.
                return@async if (db != null) db.runInTransaction(
                    { database -> database?.rawQuery(query, null) },
                    { cursor -> db.cursorToMaps(cursor) }) else null
            } catch (e: Exception) {
                Logger2.log("getCompleteUnsyncedData", e.message, e)
                return@async ArrayList<HashMap<String, String>>()
            }
        }
    }

    /**
     * Generate outbound sync request data from database for the records matching the given where clause
     *
     * @param syncTable sync config table
     * @return sync request
     */
    fun getUnsyncedDataForRecordIds(
        syncTable: SyncTableBO,
        tableName: String?
    ): Deferred<ArrayList<HashMap<String, String>>?> {
        // Works like getUnsyncedData but narrows the rows to the primary keys that the text in
        // tableName selects. That text is placed directly after WHERE.
        return GlobalScope.async<ArrayList<HashMap<String, String>>?> { var query: String? = null
            var syncAggregatedStatement = SYNC_AGGREGATED_STATEMENT
            try {
                val syncExceptionTableList = syncHelper.getProperty("syncExceptionTableList")
                val syncTables: List<String> =
                    (if (syncExceptionTableList == null) SYNC_EXCEPTION_LIST else syncExceptionTableList)
                        .split(",")

                if (!syncTables.contains(syncTable.tablename)) {
                    val statement = syncHelper.getProperty("syncAggregateStatement")

                    if (statement != null) syncAggregatedStatement = statement
                }
            } catch (e: Exception) {
                Logger2.log("getCompleteUnsyncedData", e.message, e)
            }
            try {
                val db: SyncDatabase? = syncHelper.getDatabase()

                var viewName: String? = syncTable.viewName

                if (viewName == null || viewName.isBlank()) {
                    viewName = syncTable.tablename
                }
                // Reads only the primary key column, so the list below holds the ids of the rows
                // that matched the extra condition.
                query = "SELECT " + syncTable.primaryKey + " FROM " + viewName + " WHERE " + tableName
                Logger2.log("getRecordIdQuery", query)

                var list: List<String>? = null
                if (db != null) {
                    list = db.runInTransaction(
                        { database -> database?.rawQuery(query, null) },
                        { cursor -> db.cursorColumnValues(cursor, syncTable.primaryKey!!) })
                }
                Logger2.log("recordId", if (list != null) list.toString() else null)

                // With no matching ids, an empty list is returned before any row is flagged, so no
                // 'W' update runs.
                if (list == null || list.isEmpty()) {
                    return@async ArrayList<HashMap<String, String>>()
                }

                // For example, ids 7 and 9 become ("7","9"), which both the UPDATE and the SELECT
                // below use to limit rows to those ids.
                val formatList = formatInList(list)

                val whereCol: String? = syncTable.syncFlagWhereClause

                // Rows are flagged 'W' only when they satisfy both the table's sync flag clause
                // and the id list.
                val updateQuery =
                    "UPDATE  " + syncTable.tablename + " SET " + syncTable.syncFlagColumnName + "  = 'W' WHERE " + whereCol + " and " + syncTable.primaryKey + " in " + formatList
                Logger2.log("updateQuery", updateQuery)
                if (db != null) {
                    db.execSql(updateQuery)
                }

                // The aggregate statement is appended last, so a custom one must be valid SQL at
                // the end of a WHERE query.
                query = "SELECT * FROM " + viewName + " WHERE " + syncTable.syncFlagColumnName + " ='W' and " + syncTable.primaryKey + " in " + formatList + " " + syncAggregatedStatement
                Logger2.log("query", query)

                if (db != null) {
                    return@async db.runInTransaction(
                        { database -> database?.rawQuery(query, null) },
                        { cursor -> db.cursorToMaps(cursor) })
                } else return@async null
            } catch (e: Exception) {
                Logger2.log("getCompleteUnsyncedData", e.message, e)
                return@async ArrayList<HashMap<String, String>>()
            }
        }
    }

    /**
     * Sync data based on the sync_type configuration
     *
     * @param syncGroup for which sync data to be synced
     */
    @JvmOverloads
    fun syncGroupByType(syncGroup: SyncGroupBO, syncCallback: SyncCallback? = null) {
        try {
            // A group with no sync type is skipped silently, and its callback is never called from
            // here.
            if (StringUtil.isBlank(syncGroup.syncType)) {
                return
            }

            // A group with a null table list also returns early without any callback.
            val syncTables = syncGroup.tables ?: return

            // The type is lowercased before matching, so "Outbound" and "OUTBOUND" both reach the
            // outbound branch. Any other type does nothing.
            when (syncGroup.syncType!!.lowercase(Locale.getDefault())) {
                TYPE_SYNC_INBOUND -> this.syncTables(
                    syncGroup,
                    syncTables,
                    syncCallback
                ) { syncTable -> getInboundRequestData(syncTable) }

                TYPE_SYNC_OUTBOUND -> this.syncTables(
                    syncGroup,
                    syncTables,
                    syncCallback
                ) { syncTable -> getUnsyncedData(syncTable) }
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "${e.message}", e)
        }
    }


    /**
     * Schedules a daily repeating alarm for the group at a random time inside its schedule window
     *
     * @param syncGroup       - Sync group to schedule
     * @param pendingIntentId - Request code of the alarm's pending intent
     */
    fun scheduleGroup(syncGroup: SyncGroupBO, pendingIntentId: Int) {
        try {
            Logger2.log(TAG, syncGroup.groupId + " is scheduled ")
            // Length of the group's schedule window, from its start timestamp to its stop
            // timestamp, as computed by StringUtil.
            val toMS = StringUtil.getTimeDifference(
                syncGroup.scheduleSyncStartTimestamp,
                syncGroup.scheduleSyncStopTimestamp
            )
            // Picks a random offset inside the window, so different devices do not all fire at the
            // same moment.
            val msDifference = StringUtil.getRandomValue(1, toMS.toInt())
            val currTime: Date? = StringUtil.parseDate(syncGroup.scheduleSyncStartTimestamp)
            if (currTime != null) {
                // The offset is multiplied by 1000 before it is added to the start time's
                // milliseconds.
                val scheduleTime = Date(currTime.time + (msDifference * 1000))
                val cal = Calendar.getInstance()
                cal.time = scheduleTime

                val calendar = Calendar.getInstance()
                // Sets today's year, month and day with the hour and minute of the random time.
                // Seconds and milliseconds are kept from the current time.
                calendar[Calendar.getInstance()[Calendar.YEAR], Calendar.getInstance()[Calendar.MONTH], Calendar.getInstance()[Calendar.DAY_OF_MONTH], cal[Calendar.HOUR_OF_DAY]] =
                    cal[Calendar.MINUTE]

                // For example, a computed time of 02:10 checked at 09:00 is already past, so the
                // first alarm moves to 02:10 tomorrow.
                if (calendar.before(Calendar.getInstance())) {
                    // if time is less than current add 1 day
                    calendar.add(Calendar.DATE, 1)
                }

                // The daily repeat keeps the same time of day for every later run.
                setRepeatingAlarm(syncGroup, calendar.time, pendingIntentId)
                // The flag is saved to storage right after the alarm is set, so syncGroups does
                // not schedule this group again while the flag stays true.
                syncGroup.isShceduled = true
                GlobalScope.launch {
                    syncHelper.saveSyncGroups()
                }
            }
        } catch (e: Exception) {
            Logger2.log(TAG, "${e.message}", e)
        }
    }


    /**
     * This method makes request to Server for Outbound inbound request
     *
     *
     * Based on Sync_type of each sync_group this method generates data for outbound request by fetching unsynced data
     * or builds the inbound request, followed by making the call to PWC.
     */
    private fun syncTables(
        syncGroup: SyncGroupBO,
        syncTables: ArrayList<SyncTableBO>,
        syncCallback: SyncCallback?,
        syncDataInflater: (SyncTableBO) -> Deferred<ArrayList<HashMap<String, String>>?>
    ) {
        // The else branch at the bottom still completes the group, so an empty table list does not
        // leave the run waiting.
        if (syncTables.size > 0) {
            // remove tables without tablename
            val tables = ArrayList<SyncTableBO>()
            for (i in syncTables.indices) {
                if (syncTables.get(i).tablename != null) {
                    tables.add(syncTables.get(i))
                }
            }
            // Tables are sent in ascending tableSequence order, because the loop below awaits them
            // one by one in this order.
            if (tables.size > 1) {
                tables.sortWith(compareBy { it.tableSequence })
            }

            val serviceRequests = ArrayList<RequestItem>()
            val syncCallback1 = syncCallback

            val impl = FilePersistor.getInstance(context)

            val platwareProperties: PlatwareProperties? = impl.loadPlatwareProperties()

            // The session check reads the persisted properties again on each call. An expired
            // session reports an error and redirects to login instead of sending anything.
            if ((platwareProperties != null && !platwareProperties.isSessionExpired)) {
                // On the main thread (the tables are read in their own async blocks, awaited
                // here), so a run with nothing to send reports to its callback there too.
                GlobalScope.launch(Dispatchers.Main) {
                    // Tables are handled one after another. Each table's data builder is awaited
                    // before the next one starts, so requests stay in sequence order.
                    for (syncTable in tables) {
                        var objRequest: ServiceRequest? = null
                        // Each await suspends this main-thread coroutine, not the thread, until
                        // the background builder finishes.
                        val syncRequest = syncDataInflater(syncTable).await()
                        if (syncRequest != null && !syncRequest.isEmpty()) {
                            // When the group's syncType equals TYPE_SYNC_OUTBOUND, the request is
                            // a SyncRequest that carries its table. makeRequestToPlatware needs
                            // that table to read recordSyncLimit when it splits large requests.
                            if ((syncGroup.syncType == TYPE_SYNC_OUTBOUND)) {
                                objRequest = SyncRequest(
                                    (syncTable.processName)!!,
                                    syncRequest,
                                    requestParams
                                )
                                (objRequest as SyncRequest).setSyncTable(syncTable)
                            } else {
                                objRequest =
                                    ServiceRequest(
                                        (syncTable.processName)!!,
                                        syncRequest,
                                        requestParams
                                    )
                            }
                            // Every request built here gets low priority, a timeout of 90000 and
                            // the processor chosen for this runner.
                            objRequest.priority = RequestPriorityLevel.LOW
                            objRequest.timeout = 90000
                            objRequest.requestProcessor = requestProcessor
                            serviceRequests.add(objRequest)
                        } else {
                            Logger2.log(TAG, "No data available for sync for table " + syncTable.tablename)
                        }
                    }

                    // All tables of the group go out together in one batch. If none produced data,
                    // the group is completed right away so the pending count still falls.
                    if (!serviceRequests.isEmpty()) {
                        makeRequestToPlatware(serviceRequests, tables, syncCallback1, syncGroup)
                    } else {
                        Logger2.log(TAG, "No unsynced data in table")
                        // Removing the id and then checking for an empty list is how completion is
                        // counted across groups that run in parallel.
                        val removeGroup = syncGroup.groupId
                        if (removeGroup != null) {
                            pendingGroupIds.remove(removeGroup)
                            syncCallback1?.onGroupComplete(removeGroup)
                        }
                        if (pendingGroupIds.isEmpty()) {
                            syncCallback1?.onComplete()
                        }
                    }
                }
            } else {
                syncCallback1?.onError("Session Expired")
                syncHelper.redirectToLogin()
                Logger2.log(TAG, "session expired on " + syncGroup.groupId)
            }
        } else {
            // The empty-table path completes the group in the same way as the no-data path above,
            // but runs on the calling thread.
            Logger2.log(TAG, "Table list is empty")
            val removeGroup = syncGroup.groupId
            if (removeGroup != null) {
                pendingGroupIds.remove(removeGroup)
                syncCallback?.onGroupComplete(removeGroup)
            }
            if (pendingGroupIds.isEmpty() && syncCallback != null) {
                syncCallback.onComplete()
            }
        }
    }

    /**
     * Sets a daily repeating alarm that starts the sync of the given group.
     */
    private fun setRepeatingAlarm(syncGroup: SyncGroupBO, scheduleTime: Date, id: Int) {
        try {
            // Construct an intent that will execute the SyncBroadcastReceiver
            val intent = Intent(context.applicationContext, SyncBroadcastReceiver::class.java)
            // The whole group travels in the intent, so the receiver can sync it without looking
            // the group up again.
            intent.putExtra("SyncGroupBO", syncGroup)
            val pendingIntent =
                PendingIntent.getBroadcast(context.applicationContext, id, intent, 0)

            // Get the AlarmManager service
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first removes any alarm with the same request code and intent. A repeated
            // call therefore replaces the earlier alarm instead of adding a second one.
            alarm.cancel(pendingIntent)

            // Repeat once a day
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, scheduleTime.time, AlarmManager.INTERVAL_DAY, pendingIntent)
            Logger2.log(
                TAG,
                "Repeating alarm Set for " + syncGroup.groupId + " at " + syncHelper.formatDate(
                    scheduleTime.time
                )
            )
        } catch (e: Exception) {
            Logger2.log(TAG, "${e.message}", e)
        }
    }

    /**
     * Stores the number of records received in the responses.
     */
    private fun recordSyncCount(platwareResponse: ArrayList<Response2>) {
        try {
            // Adds up the data entries over all responses in one batch. For example, responses
            // with 3 and 5 entries store 8.
            var count = 0
            val iterator = platwareResponse.iterator()
            while (iterator.hasNext()) {
                val response2 = iterator.next()
                count += response2.data.size
            }
            // Each batch overwrites this value, so after a split send it holds only the count from
            // the last part.
            PreferenceStore(context).put("last_data_sync_count", count)
        } catch (e: Exception) {
            Logger2.log(TAG, e.message)
        }
    }

    /**
     * Sends the requests to the server and processes the responses.
     * Outbound requests above the table's record sync limit (50 by default) are split;
     * the rest is sent once the response for the first part arrives.
     */
    private fun makeRequestToPlatware(
        requests: ArrayList<RequestItem>,
        syncTables: ArrayList<SyncTableBO>,
        syncCallback: SyncCallback?,
        syncGroup: SyncGroupBO
    ) {
        // Copied to a var so that onFailure can clear it and stop the remaining parts from
        // reporting again.
        var callback = syncCallback
        val impl = PWCClinentImpl(context.applicationContext)
        val remainingRequests = ArrayList<RequestItem>()
        // Splits each outbound request that is over its table's recordSyncLimit (50 when no table
        // is attached). For example, 120 rows with limit 50 send 50 now and keep 70. The next call
        // sends 50 more and keeps 20.
        val limitedRequests = requests.map { request ->
            var limitedRequest = request
            if (request is SyncRequest) {
                val size = request.getRequestData().size
                // Inbound ServiceRequests and outbound requests within the limit pass through
                // unchanged.
                if (size > (request.getSyncTable()?.recordSyncLimit ?: 50)) {
                    val requestData = request.getRequestData()
                    val limit = Math.min(requestData.size, request.getSyncTable()?.recordSyncLimit ?: 50)
                    // The sublists are copied into new ArrayLists, so each part owns its own list
                    // of rows.
                    val firstPart = ArrayList(requestData.subList(0, limit))
                    if (limit < requestData.size) {
                        val restPart = ArrayList(requestData.subList(limit, requestData.size))
                        val restRequest = SyncRequest(request.processName, restPart, request.requestParams)
                        restRequest.setSyncTable(request.getSyncTable())
                        remainingRequests.add(restRequest)
                    }
                    val firstRequest = SyncRequest(request.processName, firstPart, request.requestParams)
                    firstRequest.setSyncTable(request.getSyncTable())
                    limitedRequest = firstRequest
                }
            }
            limitedRequest
        }
        // All parts of one round go out in a single execute call. The remainders from every table
        // are then sent together in the next round.
        impl.execute(object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(responseList: ArrayList<Response2>) {
                try {
                    // An error is reported only when every response in the batch carries one.
                    // Partial failures still go on to the next round and to completion.
                    if (responseList.all { it.error != null }) {
                        callback?.onError(responseList[0].error?.message ?: "ERROR")
                    }
                    // The last sync time is stored after each round, whether or not an error was
                    // reported above.
                    PreferenceStore(context).put("last_data_sync_time", System.currentTimeMillis())
                    recordSyncCount(responseList)
                    // Completion is reported only after the last round, so a group whose data was
                    // split stays pending until all its parts have been answered.
                    if (!remainingRequests.isEmpty()) {
                        makeRequestToPlatware(remainingRequests, syncTables, callback, syncGroup)
                    } else {
                        // The callback fires only when this call actually removed the id, so a
                        // group that is already done is not reported twice.
                        if (pendingGroupIds.remove(syncGroup.groupId)) {
                            callback?.onGroupComplete(syncGroup.groupId)
                        }
                        if (pendingGroupIds.isEmpty()) {
                            callback?.onComplete()
                        }
                        // Only inbound groups record the server attempt time.
                        // getInboundRequestData sends this value on the next inbound request.
                        if (syncGroup.syncType == TYPE_SYNC_INBOUND) {
                            for (syncTable in syncTables) {
                                syncTable.lastAttemptServerTimestamp = StringUtil.currentTimestamp()
                            }
                            GlobalScope.launch {
                                syncHelper.saveSyncGroups()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger2.log(TAG, e.message, e)
                    callback?.onError(e.message ?: "ERROR")
                }
            }

            override fun onFailure(ex: String) {
                // Reports the failure once, then runs the remaining rounds with no callback.
                callback?.onError(ex)
                // the callback is notified only once; remaining parts are sent without it
                callback = null
                // Every table of the group is marked with a sync error in the background, even
                // when only one part failed.
                GlobalScope.launch {
                    for (syncTable in syncTables) {
                        syncHelper.markSyncError(syncTable, "IO Exception")
                    }
                }
                // The remaining parts are still sent after a failure, so later data is not held
                // back by an earlier failed part.
                if (!remainingRequests.isEmpty()) {
                    makeRequestToPlatware(remainingRequests, syncTables, callback, syncGroup)
                }
            }
        }, ArrayList(limitedRequests))
    }

    /**
     * push the records to platware server without sync frequency check
     *
     * @param listProcess tables needs to be pushed to server
     * @param whereClause additional where clause (do not use order by and group by in the query)
     * @param callback SyncCallback
     */
    fun syncProcesses(listProcess: List<String>, callback: SyncCallback? = null, whereClause: String? = null) {
        // Unlike syncGroups, this path has no battery, frequency or schedule checks. It goes
        // straight from the process names to sending.
        if (!checkInternet(callback)) return
        if (!ensureSyncConfig(callback)) return

        // Maps each process name to the first table whose processName equals it, grouped by that
        // table's sync group.
        val groupedTables = groupTablesByMatch(listProcess, callback) { _, tableBO, item ->
            tableBO.processName == item
        }

        // Initialize group tracking
        pendingGroupIds = ArrayList(groupedTables.size)
        // Every matched group starts as pending, so onComplete waits for all of them, including
        // any that the loop below skips.
        for ((syncGroupBO, _) in groupedTables) {
            pendingGroupIds.add(syncGroupBO.groupId)
        }

        // Dispatch the tables of each group by its sync type.
        for ((syncGroup, syncTable) in groupedTables) {
            // A group with no type or id is not dispatched at all.
            if ((syncGroup.syncType == null || syncGroup.groupId == null)) {
                continue
            }
            val tablesAsAList: ArrayList<SyncTableBO> = syncTable
            val groupTableNull = syncGroup.syncType
            // An empty whereClause counts as none and uses the full unsynced read.
            val hasCustomWhereClause = !(whereClause == null || whereClause.isEmpty())

            // Inbound groups ignore whereClause. Only outbound groups switch to the record-id read
            // when a clause is given.
            when (groupTableNull!!.lowercase(Locale.getDefault())) {
                TYPE_SYNC_INBOUND -> syncTables(
                    syncGroup,
                    tablesAsAList,
                    callback
                ) { table -> getInboundRequestData(table) }
                TYPE_SYNC_OUTBOUND -> if (hasCustomWhereClause) {
                    syncTables(
                        syncGroup,
                        tablesAsAList,
                        callback
                    ) { table -> getUnsyncedDataForRecordIds(table, whereClause) }
                } else {
                    syncTables(
                        syncGroup,
                        tablesAsAList,
                        callback
                    ) { table -> getUnsyncedData(table) }
                }
                else -> Logger2.log(
                    TAG,
                    (syncGroup.syncType).toString() + " type process can not be called manually. Sync Group"
                )
            }
        }
    }


    /**
     * startSync is a method which call when sync process start.
     *
     * @param syncCallback        Callback called when sync completed.
     * @param listOfSelectedGroup List of Group which needs to sync.
     */
    fun syncGroups(
        listOfSelectedGroup: List<String>,
        isManual: Boolean,
        syncCallback: SyncCallback? = null
    ) {
        // The internet check happens before pendingGroupIds is reset, so the previous run's list
        // is left as it was when there is no network.
        if (!checkInternet(syncCallback)) {
            return
        }
        // Track pending groups - Use size from input list
        pendingGroupIds = ArrayList(listOfSelectedGroup.size)
        // Every requested id is counted as pending, including ids that turn out to be invalid.
        pendingGroupIds.addAll(listOfSelectedGroup)
        // A missing configuration is loaded here once. If it is still absent, the run ends with an
        // error.
        if (!ensureSyncConfig(syncCallback)) {
            return
        }
        val sequentialGroups = ArrayList<SyncGroupBO>()

        for (i in listOfSelectedGroup.indices) {
            var syncGroup: SyncGroupBO? = null
            val group: String = listOfSelectedGroup.get(i)
            // Group ids are matched without regard to case, and the first match in configuration
            // order is used.
            val it: MutableIterator<SyncGroupBO> = syncHelper.syncGroups!!.iterator()

            while (it.hasNext()) {
                val tempBO: SyncGroupBO = it.next()
                if (tempBO.groupId != null && tempBO.groupId.equals(group, ignoreCase = true)) {
                    syncGroup = tempBO
                    break
                }
            }

            // An unknown id only reports an error. It is not removed from pendingGroupIds.
            if (syncGroup == null) {
                syncCallback?.onError("Invalid Group " + group)
                Logger2.log(TAG, "Invalid group " + group)
            } else if (!((syncGroup.recurringType.equals("never", ignoreCase = true)) && !isManual)) {
                Logger2.log(
                    TAG,
                    "Group name :  " + syncGroup.groupId + "  sync_type : " + syncGroup.syncType
                )
                // The group runs if the battery is at or above its threshold, the device is
                // charging, or the run is manual. Otherwise it is marked done with no sync.
                if (syncHelper.getBatteryLevel() >= syncGroup.minimumBatteryThreshold || syncHelper.isCharging(
                        context
                    ) || isManual
                ) {
                    // Groups without a schedule start time are frequency based. Groups with one
                    // are handed to the daily alarm in the else branch.
                    if ((syncGroup.scheduleSyncStartTimestamp == null) || syncGroup.scheduleSyncStartTimestamp!!.isEmpty()) {
                        val currentSyncTimestamp = StringUtil.currentTimestamp()

                        var lastSyncTimestamp = syncGroup.lastAttempTimestamp
                        if (lastSyncTimestamp == null) {
                            lastSyncTimestamp = ""
                        }
                        // A group with no recorded last attempt, or with the literal text "null",
                        // runs right away.
                        if (lastSyncTimestamp.isEmpty() || lastSyncTimestamp.equals(
                                "null",
                                ignoreCase = true
                            )
                        ) {
                            if (!syncSequentially) {
                                executeGroupAndLog(syncGroup, syncCallback)
                            } else {
                                sequentialGroups.add(syncGroup)
                            }
                        } else {
                            // For example, with syncFrequency 60 and an elapsed value of 45, an
                            // automatic run skips the group and marks it done, while a manual run
                            // syncs it.
                            val timeElapsedSinceLastSync =
                                StringUtil.compareTimestamps(currentSyncTimestamp, lastSyncTimestamp)
                            if (timeElapsedSinceLastSync >= syncGroup.syncFrequency || isManual) {
                                if (!syncSequentially) {
                                    executeGroupAndLog(syncGroup, syncCallback)
                                } else {
                                    sequentialGroups.add(syncGroup)
                                }
                            } else {
                                markGroupDone(syncGroup, syncCallback)
                            }
                        }
                    } else {
                        // The loop index becomes the alarm request code, so each group's alarm is
                        // told apart by its position in the requested list.
                        if (!syncGroup.isShceduled) {
                            scheduleGroup(syncGroup, i)
                        }
                        markGroupDone(syncGroup, syncCallback)
                    }
                } else {
                    markGroupDone(syncGroup, syncCallback)
                }
            } else {
                markGroupDone(syncGroup, syncCallback)
            }
        }
        // In sequential mode the chosen groups were only collected above. They start here one at a
        // time, after all checks are done.
        if (syncSequentially) {
            syncInSequence(sequentialGroups, syncCallback)
        }
        // Each group completion will call callback.onGroupComplete.
        // callback.onComplete() will be called once all groups are done.
        return
    }

    /**
     * Schedule Local Sync and auto sync
     */
    fun startAutoSync(syncType: SchedulerType): Boolean {
        try {
            // The auto sync interval defaults to 30. It is multiplied by 60 * 1000 below to get
            // milliseconds.
            val syncDuration: Int = syncHelper.filePersistor
                .loadPlatwareProperties()?.initParams?.autoSyncDuration ?: 30
            if (syncType == SchedulerType.ALARMMANAGER) {
                // Request code 1001 and this receiver intent must match the ones in stopAutoSync
                // for the cancel there to find this alarm.
                val intent: Intent = Intent(context.getApplicationContext(), AutoSyncBroadcastReceiver::class.java)
                val pendingIntent: PendingIntent? = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    1001,
                    intent,
                    0
                )
                val alarm: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarm.cancel(pendingIntent)
                // On API 23 and above, a single exact alarm fires once after the interval, even in
                // idle mode. Below that, a repeating alarm starts now and repeats every interval.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        (System.currentTimeMillis() + (syncDuration * 60 * 1000)),
                        pendingIntent
                    )
                } else {
                    // The first trigger time is the current time, so on older versions the first
                    // auto sync fires at once.
                    alarm.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        (syncDuration * 60 * 1000).toLong(),
                        pendingIntent
                    )
                }
                Logger2.log(
                    "SyncApi",
                    "Auto sync Started at: " + syncHelper.formatDate(System.currentTimeMillis())
                )
            } else if (syncType == SchedulerType.JOBSCHEDULER) {
                syncHelper.schedulePeriodicSync(context, syncDuration)
            }
            // The local sync scheduler starts whichever scheduler type was chosen, including types
            // that match neither branch above.
            syncHelper.scheduleLocalSync() //Start Local Sync Scheduler
            Logger2.log(TAG, "start sync")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Generate inbound sync request data from database
     *
     * @param syncTable synctable
     * @return sync request
     */
    fun getInboundRequestData(syncTable: SyncTableBO): Deferred<ArrayList<HashMap<String, String>>> {
        // The returned list always holds exactly one map, possibly empty. syncTables therefore
        // never treats an inbound table as having no data, and a request is always sent.
        return GlobalScope.async {
            val request = ArrayList<HashMap<String, String>>()
            val map = HashMap<String, String>()
            // "y" sends the stored server timestamp. A stored value of length 1 or less is
            // replaced with the fixed earliest timestamp.
            if (syncTable.sendLastAttemptServerTimestamp.equals("y", ignoreCase = true)) {
                Logger2.log(TAG, "Send last attempt server timestamp value is Y")
                if ((syncTable.lastAttemptServerTimestamp?.length ?: 0) > 1) {
                    map.put(
                        "last_attempt_server_timestamp",
                        syncTable.lastAttemptServerTimestamp!!
                    )
                } else {
                    map.put("last_attempt_server_timestamp", "01-01-1900 00:00:00")
                }
            } else if (syncTable.sendLastAttemptServerTimestamp.equals(
                    "h",
                    ignoreCase = true
                )
            ) {
                // "h" always sends the fixed earliest timestamp and ignores any stored value.
                Logger2.log(TAG, "Send last attempt server timestamp value is H")
                map.put("last_attempt_server_timestamp", "01-01-1900 00:00:00")
            }
            // Any other setting, including null, leaves the map empty but still adds it.
            request.add(map)
            return@async request
        }
    }

    /*
     *
     * Callback for Sequential Group Execution
     *     */
    private fun syncInSequence(records: ArrayList<SyncGroupBO>, callback: SyncCallback?) {
        // The recursion ends when the list is empty. That is the only point where the caller's
        // onComplete is called in sequential mode.
        if (records.isEmpty()) {
            Logger2.log(TAG, "sync Completed")
            callback?.onComplete()
            return
        }
        // The shared list is consumed from the front, so each recursive call starts the next group
        // in the order of the original request.
        val currentGroup = records.removeAt(0)
        Logger2.log(TAG, "GroupSync Started : " + currentGroup.groupId)
        // The inner callback moves to the next group only when this group completes or fails. Its
        // own onComplete, which syncTables sends when pendingGroupIds empties, only logs.
        syncGroupByType(currentGroup, object : SyncCallback {
            override fun onComplete() {
                Logger2.log(TAG, "single sequential Group sync : " + currentGroup.groupId + " Completed")
            }

            override fun onGroupComplete(groupId: String?) {
                Logger2.log(TAG, "Group sync : " + groupId + " Completed")
                callback?.onGroupComplete(groupId)
                syncInSequence(records, callback)
            }

            // An error moves on without forwarding it, so the caller does not see a failure in
            // sequential mode.
            override fun onError(error: String) {
                syncInSequence(records, callback)
            }
        })
        Logger2.log(TAG, "length is 0-> last_attempt_timestamp->" + StringUtil.currentTimestamp())
        // The attempt time is set right after the async dispatch, before the group's data has
        // actually been sent.
        currentGroup.lastAttempTimestamp = StringUtil.currentTimestamp()
        GlobalScope.launch {
            syncHelper.saveSyncGroups()
        }
    }

    /**
     * @param type SchedulerType
     */
    fun stopAutoSync(type: SchedulerType) {
        try {
            // Cancels the alarm by rebuilding a PendingIntent with the same request code and
            // receiver as in startAutoSync.
            if (type == SchedulerType.ALARMMANAGER) {
                val intent = Intent(context.applicationContext, AutoSyncBroadcastReceiver::class.java)
                val pendingIntent =
                    PendingIntent.getBroadcast(context.applicationContext, 1001, intent, 0)
                val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarm.cancel(pendingIntent)
            } else {
                // "jobscheduler" is the system service name for JobScheduler. The job with id 101
                // is cancelled.
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
                jobScheduler.cancel(101)
            }
            Logger2.log(TAG, "stop sync")
        } catch (e: Exception) {
            Logger2.log(TAG, e.message, e)
        }
    }

    /**
     * Precheck for Internet Availability
     *
     * @return Internet Availability If No
     */
    private fun checkInternet(syncCallback: SyncCallback?): Boolean {
        // On no network, the error goes to both the log and the callback, and the caller stops
        // before any pending state is changed.
        if (!syncHelper.isNetworkAvailable) {
            Logger2.log(TAG, context.getString(R.Strings.internet_not_Available))
            if (syncCallback != null) {
                syncCallback.onError(context.getString(R.Strings.internet_not_Available))
            }
            return false
        }
        return true
    }

    /**
     * Execute a sync group and update its last attempt timestamp.
     */
    private fun executeGroupAndLog(bo: SyncGroupBO, syncCallback: SyncCallback?) {
        // syncGroupByType returns as soon as the work is launched, so the lines below run while
        // the sync is still in progress.
        syncGroupByType(bo, syncCallback)
        Logger2.log(TAG, "length is 0-> last_attempt_timestamp->" + StringUtil.currentTimestamp())
        // Saving the attempt time is what the frequency check in syncGroups compares against on
        // the next run.
        bo.lastAttempTimestamp = StringUtil.currentTimestamp()
        GlobalScope.launch {
            syncHelper.saveSyncGroups()
        }
    }

    /**
     * Marks a group as done and triggers callbacks if needed.
     */
    private fun markGroupDone(bo: SyncGroupBO, syncCallback: SyncCallback?) {
        // Ids are removed by value. A null id removes nothing and sends no group callback, but the
        // completion check below still runs.
        val groupId = bo.groupId
        if (groupId != null) {
            pendingGroupIds.remove(groupId)
            syncCallback?.onGroupComplete(groupId)
        }
        // The completion check runs even for a group that never synced, so skipped groups also
        // count toward onComplete.
        if (pendingGroupIds.isEmpty() && syncCallback != null) {
            syncCallback.onComplete()
        }
    }

    /**
     * Ensures sync configuration is available; loads if needed.
     * @return true if config is available, false otherwise.
     */
    private fun ensureSyncConfig(syncCallback: SyncCallback?): Boolean {
        // Loads the configuration only when no groups are held. A loaded configuration with an
        // empty group list passes this check.
        if (syncHelper.syncGroups == null) {
            syncHelper.loadConfiguration()
            if (syncHelper.syncGroups == null) {
                if (syncCallback != null) {
                    syncCallback.onError("Sync configuration is not available")
                }
                Logger2.log(TAG, "Sync configuration is not available")
                return false
            }
        }
        return true
    }

    /**
     * Constants shared by the methods above: the log tag, the default exception table list, the
     * default tail statement and the two sync type values that the lowercased syncType is matched
     * against.
     */
    companion object {
        const val TAG: String = "SyncApi"

        /**
         * Sync Exception Table List - for string
         */
        const val SYNC_EXCEPTION_LIST =
            "tb_lov_version_mst,tb_lov_mst,tb_reload_cfg,tb_reload_version_cfg,tb_component_cfg,tb_component_version_cfg"

        /**
         * Sync Aggregated Statement - for string
         */
        const val SYNC_AGGREGATED_STATEMENT = "limit 500"

        /**
         * Sync Type - Inbound
         */
        const val TYPE_SYNC_INBOUND: String = "inbound"

        /**
         * Sync Type - Outbound
         */
        const val TYPE_SYNC_OUTBOUND: String = "outbound"
    }
}
