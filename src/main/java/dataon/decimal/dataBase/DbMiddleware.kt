/*
 * Reads and writes JSON documents kept in the OBJECT_DATA column of SQLite tables, addressing
 * values by JSON paths. Path reads and writes go to SessionObjectStore first, then use
 * json_extract, json_set, json_remove or json_array_length on the business row picked by
 * CopManager.objectType and ActivityLogger's object id. normalizePath must run before those
 * queries are built: it sets CopManager.objectType from the path's first segment and turns [] and
 * [Cn] markers into concrete indexes. The object also serves component configuration rows,
 * per-form debug logs, location rows and table drops.
 */
package dataon.decimal.dataBase

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.UserLocationInfo
import dalteza.AppUtils2
import dalteza.ActionFilter
import dalteza.AppConstants
import dalteza.DatabaseHelper
import dalteza.DateUtils
import dalteza.LovRegistry
import dalteza.ActivityLogger
import dalteza.SessionObjectStore
import dalteza.SessionPrefs
import dalteza.TraceLogger
import dalteza.Utils
import dalteza.optStringCaseInsensitive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DbMiddleware {

    @JvmStatic
    fun getObjectData(context: Context, value: String): String {
        // The source row depends on the argument. The two named types read the shared tb_data_obj
        // rows. Any other non-empty value reads the business row keyed by the PARENT_ENTITY_ID
        // object id. An empty value uses the id for the current object type. Beyond choosing the
        // case, the argument text is not used in the query.
        val query = when {
            value == "USER_SESSION_OBJECT" -> {
                "select OBJECT_DATA from tb_data_obj WHERE OBJECT_TYPE=\"USER_SESSION_OBJECT\""
            }
            value == "TEMP_OBJ" -> {
                "select OBJECT_DATA from tb_data_obj WHERE OBJECT_TYPE=\"TEMP_OBJ\""
            }
            value != "" -> { //"PATH" use case
                "select OBJECT_DATA from tb_bussiness_data_obj WHERE OBJECT_TYPE=" + sqlLiteral(CopManager.objectType) +
                        " AND OBJECT_PRI_KEY_1 =" + sqlLiteral(ActivityLogger.getObjectId(AppConstants.PARENT_ENTITY_ID))
            }
            else -> { //no path use case
                "select OBJECT_DATA from tb_bussiness_data_obj WHERE OBJECT_TYPE=" + sqlLiteral(CopManager.objectType) +
                        " AND OBJECT_PRI_KEY_1 =" + sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))
            }
        }
        // A fixed JSON message object stands in when the lookup gives a blank value.
        return queryObjectData(query, "{\"Sorry\" : \"No Business Data Available\"}", context)
    }

    @JvmStatic
    fun dropAllTables(activity: Context) {
        // Runs the table-name query inside transact and removes each listed table. Nothing happens
        // when getInstance returns null.
        LovRegistry.getInstance(activity.applicationContext)?.transact(TableNameCursorQuery, { dbCursor ->
            dropTablesFromCursor(dbCursor, activity)
        })
    }

    @JvmStatic
    fun getComponentConfig(componentType: String, componentId: String, context: Context): JSONObject {
        val tableData = HashMap<String, String>()
        tableData["COMPONENT_TYPE"] = componentType
        tableData["COMPONENT_ID"] = componentId
        val compCfg = LovRegistry.getInstance(context)?.fetchValue("tb_component_cfg", "CURRENT_OBJECT", tableData, null, null)
        // Matches on both type and id. A blank value becomes an empty object, and malformed JSON
        // is printed and also becomes an empty object.
        return try{
            JSONObject(if (!AppUtils2.isBlankValue(compCfg)) compCfg!! else "{}")
        }catch (ex: JSONException){
            ex.printStackTrace()
            JSONObject()
        }
    }

    @JvmStatic
    fun insertObjectData(objectData: String, context: Context){
        // Combines the JSON text with owner and key columns and the sync columns; the two helper
        // maps share no keys. The key depends on CopManager.objectType at call time.
        LovRegistry.getInstance(context)?.update("tb_bussiness_data_obj", java.util.HashMap<String,String>().apply {
            put("OBJECT_DATA", objectData)
            putAll(getCommonColumns(context))
            putAll(getSyncDefaults())
        })
    }

    //delete json value
    @JvmStatic
    fun removeObjectPath(path:String, context: Context) {
        // The session copy is changed first; when it reports false, the database row is left as
        // is.
        if (!SessionObjectStore.removeValue(path, context)) return
        // Also sets CopManager.objectType, which the WHERE clause below reads, so it must come
        // before the query is built.
        val normalizedPath = normalizePath(path)
        // json_remove drops the node at the concrete path; the path is passed as an escaped SQL
        // string literal.
        val query = "update tb_bussiness_data_obj set OBJECT_DATA = json_remove(OBJECT_DATA, ${sqlLiteral(normalizedPath)}) where OBJECT_TYPE = " + sqlLiteral(CopManager.objectType) + " AND OBJECT_PRI_KEY_1 =" +
                "${sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))};"
        LovRegistry.getInstance(context)?.setFlag(query, true)
        TraceLogger.logControl(context, normalizedPath, "<TAG_REMOVED>")
        // Passes Utils.buildObjectParams() together with IS_ACTIVE Y, REC_SYNC_STATUS N and the
        // current modify time to storeMerged.
        LovRegistry.getInstance(context)?.storeMerged(
            "tb_bussiness_data_obj",
            Utils.buildObjectParams(),  getSyncDefaults()
        )
    }

    @JvmStatic
    fun getComponentConfigByType(componentType: String, context: Context): JSONObject {
        // Matches on COMPONENT_TYPE alone; blank and malformed values both become an empty object.
        val compCfg = LovRegistry.getInstance(context)?.findValue("tb_component_cfg", "CURRENT_OBJECT", "COMPONENT_TYPE", componentType)
        return try{
            JSONObject(if (!AppUtils2.isBlankValue(compCfg)) compCfg!! else "{}")
        }catch (ex: JSONException){
            ex.printStackTrace()
            JSONObject()
        }
    }

    /**
     * Reads the name column of every row and removes each table, then closes the cursor. A null
     * cursor does nothing, and an empty one is only closed.
     */
    fun dropTablesFromCursor(dbCursor: Cursor?, context: Context) {
        if (dbCursor != null) {
            if (dbCursor.moveToFirst()) {
                do {
                    val currentTableName = dbCursor.getString(dbCursor.getColumnIndex("name"))
                    LovRegistry.getInstance(context)?.remove(currentTableName)
                } while (dbCursor.moveToNext())
            }
            dbCursor.close()
        }
    }

    /**
     * Turns a template path into one with concrete indexes and, as a side effect, sets
     * CopManager.objectType to the path's first segment. A blank path returns an empty string and
     * leaves objectType untouched.
     */
    @JvmStatic
    fun normalizePath(path: String?): String {
        if (AppUtils2.isBlankValue(path)) return ""
        CopManager.objectType = ActivityLogger.getFirstPathSegment(path.toString())
        var normalizedPath = path
        // Each pass looks up the last segment's name in the current type's arrayStack map and
        // replaces every name[] with the index from getOccurrence. For example, segment rows with
        // occurrence 2 turns rows[] into rows[2].
        while (normalizedPath != null && normalizedPath.contains("[]")) {
            val lastPathSegment = ActivityLogger.getLastPathSegment(normalizedPath.toString())
            val occurrence = (ActivityLogger.arrayStack[CopManager.objectType] as HashMap<String, String>?)?.get(lastPathSegment)
            normalizedPath = normalizedPath.replace("$lastPathSegment[]", "$lastPathSegment[${ActivityLogger.getOccurrence(occurrence)}]")
        }
        var lastCSegment: String? = null
        var refId: String? = null
        var cSegment: String? = null
        var lastCSegmentName: String? = null

        // [Cn] markers are relative. Each pass takes the last one, finds the array name before it,
        // and writes occurrence plus n. For example, with occurrence 3, $.A.items[C1] becomes
        // $.A.items[4]. A non-numeric n makes toInt throw NumberFormatException.
        while (normalizedPath != null && normalizedPath.contains("[C")) {

            lastCSegment = normalizedPath.substring(normalizedPath.lastIndexOf("[C"))
            lastCSegment = lastCSegment.substring(0, lastCSegment.indexOf("]") + 1)
            cSegment = lastCSegment.replace("[C", "").replace("]", "")
            refId = extractKeySuffix(normalizedPath.toString(), "[C")
            lastCSegmentName = (ActivityLogger.arrayStack[CopManager.objectType] as HashMap<String, String>?)?.get(refId)

            val replacement = "${refId}[${ActivityLogger.getOccurrence(lastCSegmentName) + cSegment.toInt()}]"
            normalizedPath = normalizedPath.replace("$refId${lastCSegment}", replacement)

        }
        return normalizedPath ?: ""
    }


    @JvmStatic
    fun queryValue(query: String, defaultVaue: String, context: Context): String {
        // The query must alias its result column as value; a blank or missing result returns the
        // caller's default.
        val value = LovRegistry.getInstance(context)?.getValue(query, "value")
        return if (!AppUtils2.isBlankValue(value)) value.toString() else defaultVaue
    }

    @JvmStatic
    fun getJsonString(path: String, defaultValue: String, context: Context): String {
        // A non-blank session result wins; a blank one falls through to json_extract on the
        // business row.
        val readValue = SessionObjectStore.readValue(path, defaultValue, context)
        return if (!AppUtils2.isBlankValue(readValue)) {
            readValue!!
        }else{
            // Normalizing here also selects the object type and id used in the WHERE clause.
            val normalizedPath = normalizePath(path)
            val query = "select json_extract(OBJECT_DATA," + sqlLiteral(normalizedPath) + ")as value from tb_bussiness_data_obj WHERE OBJECT_TYPE=" + sqlLiteral(CopManager.objectType) +
                    " AND OBJECT_PRI_KEY_1 =" + sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))
            queryValue(query, defaultValue, context)
        }
    }

    @JvmStatic
    fun saveUserLocation(locationInfo: UserLocationInfo, activity: Context){
        // One tb_user_loc_txn row keyed by the current login id.
        val tableData = HashMap<String, String>()
        tableData["USER_ID"] = SessionPrefs.buildLoginId(activity)
        tableData["LATITUDE"] = locationInfo.latitude
        tableData["LONGITUDE"] = locationInfo.longitude
        tableData["LOC_TIMESTAMP"] = locationInfo.timeStamp
        tableData["LOCATION_NAME"] = locationInfo.locationName
        LovRegistry.getInstance(activity)?.update("tb_user_loc_txn", tableData)
    }

    @JvmStatic
    fun queryRows(context: Context, query: String): ArrayList<HashMap<String, String>> {
        // Gives an empty list rather than null when no registry instance exists.
        return LovRegistry.getInstance(context)?.loadRows(query) ?: arrayListOf()
    }

    @JvmStatic
    fun queryComponentConfigs(componentType: String, context: Context): JSONArray?{
        // The type is bound through ? rather than pasted into SQL. The cursor is converted and
        // closed by readObjectRows through CursorToJsonArrayMapper. Returns null when no registry
        // exists.
        return LovRegistry.getInstance(context)?.transact({ dbQuery ->
            dbQuery?.rawQuery("SELECT * from tb_component_cfg where COMPONENT_TYPE = ?", arrayOf(componentType))
        }, CursorToJsonArrayMapper)
    }

    @JvmStatic
    fun getUnsyncedCount(context: Context): Int {
        // A blank count gives 0; a non-numeric one makes toInt throw NumberFormatException.
        val count = LovRegistry.getInstance(context)?.getValue(DatabaseHelper.UNSYNCED_COUNT_QUERY, "UNSYN_COUNT1")

        return if (!AppUtils2.isBlankValue(count)) {
            count!!.toInt()
        } else {
            0
        }
    }

    @JvmStatic
    fun queryObjectData(query: String, defaultVaue: String, context: Context): String {
        // Same as queryValue but reads the OBJECT_DATA column, matching the select lists in
        // getObjectData.
        val value = LovRegistry.getInstance(context)?.getValue(query, "OBJECT_DATA")
        return if (!AppUtils2.isBlankValue(value)) value.toString() else defaultVaue
    }

    //$.rows[], $.rows[1][*].name, $.rows[1][*-C].picture
    fun expandArrayPaths(path: String, context: Context): List<String?> {
        // The element count comes from the array before the first [*], and every name[*] is
        // replaced by 0 through length-1, with one getJsonString read per index. For example,
        // $.T.rows[*].name with 2 elements reads $.T.rows[0].name and $.T.rows[1].name. The path
        // must contain [*]; otherwise indexOf gives -1 and substring throws.
        val pathList = arrayListOf<String>()
        val sub = path.substring(0, path.indexOf("[*]"))
        val length = countArrayElements(sub, context)
        val targetSegment = path.substring(0, path.lastIndexOf("[*]"))
        val arrayName = targetSegment.substring(targetSegment.lastIndexOf(".") + 1)
        for (index in 0 until length) {
            pathList.add(getJsonString(path.replace("$arrayName[*]", "$arrayName[$index]"), "", context))
        }
        return pathList
    }

    /**
     * Each row becomes a wrapper holding CURRENT_OBJECT. Text starting with { is parsed as an
     * object and text starting with [ as an array; any other text leaves the wrapper empty.
     * Malformed JSON throws JSONException. The cursor is closed here, so callers must not reuse
     * it.
     */
    fun readObjectRows(dbCursor: Cursor?): JSONArray {
        val jsonArray = JSONArray()
        if (dbCursor != null) {
            if (dbCursor.moveToFirst()) {
                do {
                    val jsonObject = JSONObject()
                    val objectData = dbCursor.getString(dbCursor.getColumnIndex("CURRENT_OBJECT"))
                    if (objectData.startsWith("{")) jsonObject.put("CURRENT_OBJECT", JSONObject(objectData))
                    //handle other structure types
                    if (objectData.startsWith("[")) jsonObject.put("CURRENT_OBJECT", JSONArray(objectData))
                    jsonArray.put(jsonObject)
                } while (dbCursor.moveToNext())
            }
            dbCursor.close()
        }
        return jsonArray
    }

    fun countArrayElements(path: String, context: Context): Int {
        // The two shared objects are measured directly with json_array_length(OBJECT_DATA, path).
        // Business paths go through json_extract and are limited to the current type and id.
        // Unlike getArrayLength, the path is used as given, with no normalization or session
        // lookup.
        val query =  if (path.startsWith("$.TEMP_OBJ")) {
            "select json_array_length(OBJECT_DATA," + sqlLiteral(path) +
                    ")as value from tb_data_obj WHERE OBJECT_TYPE=\"TEMP_OBJ\""
        } else if (path.startsWith("$.USER_SESSION_OBJECT")) {
            "select json_array_length(OBJECT_DATA," + sqlLiteral(path) +
                    ")as value from tb_data_obj WHERE OBJECT_TYPE=\"USER_SESSION_OBJECT\""
        }else{
            "select json_array_length(json_extract(OBJECT_DATA," + sqlLiteral(path) + ")) as value from tb_bussiness_data_obj" +
                    " where OBJECT_TYPE=${sqlLiteral(CopManager.objectType)} AND OBJECT_PRI_KEY_1 =" +
                    "${sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))};"
        }
        val value = LovRegistry.getInstance(context)?.getValue(query, "value")
        // A blank result, including no matching row, counts as 0.
        return  if (!AppUtils2.isBlankValue(value)) {
             value!!.toInt()
        }else 0
    }

    fun appendDebugLog(formId:String, log:String, context: Context){
        // Appends to the existing DEBUG_LOGS text with the SQL || operator.
        var query = "update tb_debug_log_data set DEBUG_LOGS = DEBUG_LOGS || \"" + DatabaseUtils.sqlEscapeString(log) + "\""
        query += " where FORM_ID = ${sqlLiteral(formId)};"
        LovRegistry.getInstance(context)?.setFlag(query, false)
        // The form id and a fresh modify timestamp go to storeMerged after the raw update.
        LovRegistry.getInstance(context)?.storeMerged("tb_debug_log_data",
            formIdMap(formId), getTimestampColumns())
    }

    @JvmStatic
    fun saveJsonArray(arrayData: JSONArray?, context:Context, jsonPath: String){
        // Delegates entirely to SessionObjectStore; no SQL is issued here.
        SessionObjectStore.saveSessionArray(arrayData, context, jsonPath)
    }

    @JvmStatic
    fun executeDdlScripts(context: Context, jsonArray: JSONArray) {
        // Collects each element's SQL_DDL_SCRIPT value and hands the whole list to deleteKeys in
        // one call. getJSONObject throws if an element is not an object.
        val queries = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            queries.add(jsonObject.optStringCaseInsensitive("SQL_DDL_SCRIPT", true))
        }
        LovRegistry.getInstance(context)?.deleteKeys(queries)
    }

    fun getTimestampColumns(): HashMap<String, String> {
        // The yyyy-MM-dd HH:mm:ss format sorts correctly as text, which the DESC ordering in
        // getDebugLogs depends on.
        return java.util.HashMap<String, String>().apply {
            put("DEVICE_MODIFY_TIMESTAMP", DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"))
        }
    }

    fun getDebugLogs(context: Context): LinkedHashMap<String, ArrayList<String>>?{

        // Forms come newest-modified first. Returns null when no registry exists.
        val allLogs =  LovRegistry.getInstance(context)?.loadGrouped(
            "SELECT FORM_ID, DEBUG_LOGS from tb_debug_log_data order by DEVICE_MODIFY_TIMESTAMP DESC;"
        )
        return allLogs
    }

    /**
     * Owner and key columns for a new business row. TEMP_OBJ rows are keyed by the client app id
     * followed by the login id. Other types use ActivityLogger's id for the current type, the same
     * key the update queries filter on.
     */
    fun getCommonColumns(context: Context): HashMap<String, String> {
        return java.util.HashMap<String, String>().apply {
            val userId = SessionPrefs.buildLoginId(context)
            put("LOGIN_ID", userId)
            put("DEVICE_CREATE_TIMESTAMP", DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"))

            put("OBJECT_TYPE", CopManager.objectType)
            if (CopManager.objectType == "TEMP_OBJ") put("OBJECT_PRI_KEY_1", PWCClient.getInstance(context).getAppId() + userId)
            else put("OBJECT_PRI_KEY_1", ActivityLogger.getObjectId(CopManager.objectType))
        }
    }

    fun getSyncDefaults(): HashMap<String, String> {
        // updatePathValues writes these same three values inline in its UPDATE.
        return java.util.HashMap<String, String>().apply {
            put("IS_ACTIVE", "Y")
            put("REC_SYNC_STATUS", "N")
            put("DEVICE_MODIFY_TIMESTAMP", DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"))
        }
    }

    @JvmStatic
    fun getArrayLength(path: String, context: Context, defaultVaue:String): String {
        // Checks the session store first. A blank answer falls back to json_array_length on the
        // normalized path in the business row, and returns the default when that is blank too.
        val readValue = SessionObjectStore.readArrayLength(path, defaultVaue, context)
        return if (!AppUtils2.isBlankValue(readValue)) {
            readValue!!
        }else {
            val normalizedPath = normalizePath(path)
            val query = "select json_array_length(json_extract(OBJECT_DATA," + sqlLiteral(normalizedPath) +
                    ")) as value from tb_bussiness_data_obj where OBJECT_TYPE=${sqlLiteral(CopManager.objectType)}" +
                    " AND OBJECT_PRI_KEY_1 =${sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))}"
            queryValue(query, defaultVaue, context)
        }
    }


    fun extractKeySuffix(refKey1: String, prefix: String): String {

        // Returns the dotted segment just before the last prefix; for example, $.A.items[C1] with
        // [C gives items. Without the prefix, lastIndexOf gives -1 and substring throws.
        val target = refKey1.substring(0, refKey1.lastIndexOf(prefix))
        return target.substring(target.lastIndexOf(".") + 1)
    }

    @JvmStatic
    fun updateObjectPath(path:String?, value:Any?, isContainArray:Boolean, context: Context){
        if (AppUtils2.isBlankValue(path)) return
        // Normalizing first fixes the object type and the concrete indexes used by both the
        // session write and the SQL.
        val normalizedPath = normalizePath(path)
        // A false from the session write stops here, so the database changes only after the
        // session copy accepts the value.
        if (!SessionObjectStore.writeValue(normalizedPath, value, isContainArray, context)) return
        var query = "update tb_bussiness_data_obj set OBJECT_DATA = json_set(OBJECT_DATA, ${sqlLiteral(normalizedPath)}"
        // With isContainArray, SQLite json() parses the value so it is stored as structure;
        // otherwise it is stored as a quoted string. quoteSql doubles single quotes, so it's is
        // written as 'it''s'.
        query += if (isContainArray) ",json('${quoteSql(value)}')) " else ",'${quoteSql(value)}') "
        // Logs the path as passed, not its normalized form.
        TraceLogger.logControl(context, path!!, value.toString())
        query += " where OBJECT_TYPE = " + sqlLiteral(CopManager.objectType) + " AND OBJECT_PRI_KEY_1 =" + "${sqlLiteral(ActivityLogger.getObjectId(CopManager.objectType))};"
        LovRegistry.getInstance(context)?.setFlag(query, true)
        LovRegistry.getInstance(context)?.storeMerged("tb_bussiness_data_obj",
            Utils.buildObjectParams(), getSyncDefaults())
    }

    @JvmStatic
    fun updatePathValues(pathValueMap: LinkedHashMap<String, out Any?>, context: Context) {
        // split into batches of 30 paths per query
        if (pathValueMap.size > 30){
            // Entries are copied in order into maps of 30, and the last entry closes the final
            // partial map. For example, 65 paths give batches of 30, 30 and 5, each handled by a
            // recursive call that stays under the limit.
            val segmentedList = arrayListOf<LinkedHashMap<String, Any?>>()
            var tempMap: LinkedHashMap<String, Any?> = LinkedHashMap()
            pathValueMap.entries.forEachIndexed { index, mutableEntry ->
                tempMap[mutableEntry.key] = mutableEntry.value
                if (tempMap.size == 30 || index == (pathValueMap.size - 1)){
                    segmentedList.add(tempMap)
                    tempMap = LinkedHashMap()
                }
            }
            segmentedList.forEach { updatePathValues(it, context) }
            return
        }
        // query is the statement being built and queries lists every statement in order.
        // objectType and objectPriKey1 record the row that the open statement targets.
        var query = StringBuilder()
        val queries = arrayListOf<StringBuilder>()
        var objectType: String? = null
        var objectPriKey1: String? = null
        var normalizedPath = ""
        pathValueMap.entries.forEach { data ->

            val path = data.key
            val value = data.value
            // Every entry is logged, including ones skipped below.
            TraceLogger.logControl(context, path, value.toString())
            if (!AppUtils2.isBlankValue(path)) normalizedPath = normalizePath(path)
            // Blank paths and entries the session store rejects add nothing to the SQL.
            if (AppUtils2.isBlankValue(path) || !SessionObjectStore.writeValue(normalizedPath, value, Utils.isJsonString(value), context)) return@forEach
            // Consecutive entries that resolve to the same type and id share one json_set call. A
            // change of row closes the open statement and starts another, so a map touching two
            // objects produces two UPDATEs.
            if (objectType == CopManager.objectType && objectPriKey1 == ActivityLogger.getObjectId(CopManager.objectType)){
                if (objectType == "TEMP_OBJ"){
                    SessionObjectStore.writeValue(normalizedPath, quoteSql(value), Utils.isJsonString(value), context)
                }
            }else{
                if (!AppUtils2.isBlankValue(query.toString())) { //ignore if previous query value is empty
                    // Closes the previous statement with the type and key it was opened for,
                    // before they are replaced below.
                    query.append(") where OBJECT_TYPE = " + sqlLiteral(objectType) + " AND OBJECT_PRI_KEY_1 =" + sqlLiteral(objectPriKey1) + ";")
                }
                objectType = CopManager.objectType
                objectPriKey1 = ActivityLogger.getObjectId(CopManager.objectType)
                query = StringBuilder()
                // The builder joins the list before it is filled, so the appends made to it later
                // are kept.
                queries.add(query)
                query.append("update tb_bussiness_data_obj set IS_ACTIVE = 'Y', REC_SYNC_STATUS = 'N',DEVICE_MODIFY_TIMESTAMP = '" +
                        DateUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss") + "', OBJECT_DATA = json_set(OBJECT_DATA")
            }


            // For example, two same-row entries with values x and y produce
            // json_set(OBJECT_DATA,'<path1>','x','<path2>','y').
            if (Utils.isJsonString(value)){
                query.append("," + sqlLiteral(normalizedPath) + ",json('${quoteSql(value)}')") //update value as it is(without quote) for array
            }else{
                query.append("," + sqlLiteral(normalizedPath) + ",'${quoteSql(value)}'")
            }
        }
        // After the loop only the last statement is still open; it is closed here if any statement
        // was started.
        if (queries.size > 0) {

            query.append(") where OBJECT_TYPE = " + sqlLiteral(objectType) + " AND OBJECT_PRI_KEY_1 =" + sqlLiteral(objectPriKey1) + ";")
        }


        //sync data ---------------------------
        queries.forEach {
            // Each statement runs on its own through setFlag with true, as updateObjectPath does.
            LovRegistry.getInstance(context)?.setFlag(it.toString(), true)
        }
    }

    @JvmStatic
    fun updateObjectPathString(path:String?, value:String?, isContainArray:Boolean, context: Context) {
        // A null value with a non-blank path makes the cast to Any throw.
        if (AppUtils2.isBlankValue(path)) return
        updateObjectPath(path, value as Any, isContainArray, context)
    }
    /**
     * Doubles single quotes for use inside '...' literals, so it's becomes it''s; null becomes the
     * text null.
     */
    fun quoteSql(value: Any?): Any {
        return Regex("'").replace(value.toString(), "''")// escape single quotes
    }
    /**
     * Gives a single-quoted literal with inner quotes doubled. null becomes 'null', so a null
     * object type matches the text null.
     */
    private fun sqlLiteral(value: Any?): String {
        return DatabaseUtils.sqlEscapeString(value.toString())
    }
    @JvmStatic
    fun readValue(path:String?, context: Activity): Any {
        // Dispatches on the normalized path. [*] expands to one value per element. [*-C], matched
        // ignoring case, goes to ActionFilter with the original path. Anything else is one
        // getJsonString read of the original path, which normalizes it again.
        if (AppUtils2.isBlankValue(path)) return ""
        val normalizedPath = normalizePath(path)
        return when{
            normalizedPath.contains("[*]") -> expandArrayPaths(normalizedPath, context)
            normalizedPath.contains("[*-C]", true) -> ActionFilter.resolveValueList(path!!, hashMapOf(), context) as Any
            else -> DbMiddleware.getJsonString(path!!, "", context)
        }
    }

    @JvmStatic
    fun executeQueries(context: Context, query: String) {
        // Wraps the single statement in a list for the same deleteKeys call that executeDdlScripts
        // uses.
        LovRegistry.getInstance(context)?.deleteKeys(arrayListOf(query))
    }

    @JvmStatic
    fun saveDebugLog(context: Context, formId: String, data: String, isResetSubLevel: Boolean){
        // A null FORM_ID lookup inserts data. Otherwise isResetSubLevel empties the existing log
        // and discards data, and the remaining case appends data.
        var tableValue = LovRegistry.getInstance(context)?.fetchValue("tb_debug_log_data",
            "FORM_ID",
            java.util.HashMap<String, String>().apply {
                put("FORM_ID", formId.toString())
            }, null, null)
        if (tableValue == null) insertDebugLog(formId, data, context)
        else if (isResetSubLevel) clearDebugLog(formId, context)
        else appendDebugLog(formId, data, context)
    }

    fun insertDebugLog(formId: String, log: String, context: Context) {
        // Writes only FORM_ID and DEBUG_LOGS; unlike the append and clear paths, no modify
        // timestamp is passed.
        LovRegistry.getInstance(context)?.update("tb_debug_log_data", java.util.HashMap<String, String>().apply {
            put("FORM_ID", formId)
            put("DEBUG_LOGS", log)
        })
    }

    fun clearDebugLog(formId: String, context: Context){
        // Empties the log text, then hands a fresh modify timestamp to storeMerged.
        val query = StringBuilder("update tb_debug_log_data set DEBUG_LOGS = \"\" where FORM_ID = ${sqlLiteral(formId)};")
        LovRegistry.getInstance(context)?.setFlag(query.toString(), false)
        LovRegistry.getInstance(context)?.storeMerged("tb_debug_log_data", formIdMap(formId) , getTimestampColumns())
    }

    fun formIdMap(formId: String): HashMap<String, String>{
        // Passed as the first map to storeMerged by both the append and the clear path.
        return hashMapOf<String, String>().also {
            it["FORM_ID"] = formId
        }
    }

    fun evaluateSelect(context: Context, expression:String): String {
        // Selects the expression as value. A missing registry or a null result becomes the text
        // null through toString.
        return LovRegistry.getInstance(context)?.getValue("SELECT $expression as value;", "value").toString()
    }
}
