/*
 * Wraps one SQLite database behind the DatabaseStore operations: raw queries into row maps,
 * single-value and typed lookups, inserts, updates, deletes and batches of statements. Each
 * operation is synchronized on the instance and calls openDatabase to take the handle from the
 * DAO. It then does its work inside a transaction and finishes by ending that transaction and
 * calling closeDatabase. Several read methods begin a transaction but leave the rest to
 * readCursorValue or readStringValue, which mark it successful, end it and close the DAO. Changing
 * either side means keeping each begin paired with exactly one end.
 */
package dalteza

import dalteza.AppUtils2.isNullOrEmptyValue
import dalteza.AppUtils2.isBlankValue
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.Utility.Logger
import io.requery.android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject
import dalteza.AppUtils2.isBlankValue
import dalteza.AppUtils2.isNullOrEmptyValue

class LovRegistry(val context: Context) : DatabaseStore {
    private val tag: String = LovRegistry::class.java.simpleName

    /**
     * Handle set by openDatabase; when the DAO yields null, every later `?.` call on it is skipped
     * without error.
     */
    private var database: SQLiteDatabase? = null

    companion object {
        @Volatile
        private var instance: DatabaseStore? = null

        /**
         * Double-checked creation: the unlocked read covers the common case and the second read
         * inside synchronized(this) stops two threads from both constructing. The context from the
         * first successful call is kept for every later caller. A constructor exception is logged
         * and null is returned.
         */
        @JvmStatic
        fun getInstance(context: Context): DatabaseStore? {
            //  If instance is not null, directly return to it
            return instance ?: synchronized(this) {

                try {
                    //  If instance is not null, directly return to it else creates new instance
                    return instance ?: LovRegistry(context).also { instance = it }
                } catch (e: Exception) {
                    Logger.logException(e)
                }

                return null

            }/*  End of synchronized block*/
        }/*  End of method*/
    }

    /**
     * Every operation calls this first; it runs clearAll on the DAO and then takes its database,
     * so the handle is fetched again on each call.
     */
    fun openDatabase() {
        val pwcClient = PWCClient.getInstance(context!!).getDAO()
        pwcClient?.clearAll()
        database = pwcClient?.getDatabase()
    }

    /**
     * Closes the DAO but leaves the database field set, so the old handle stays referenced until
     * the next openDatabase replaces it.
     */
    fun closeDatabase() {
        val pwcClient = PWCClient.getInstance(context!!).getDAO()
        pwcClient?.close()
    }

    @Synchronized
    override fun loadRows(query: String): ArrayList<HashMap<String, String>> {
        this.openDatabase()
        database?.beginTransaction()
        val cursor: Cursor? = database?.query(query)
        val mapList: ArrayList<HashMap<String, String>> = ArrayList()
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                var map: HashMap<String, String>? = HashMap()
                cursor.columnNames.map {
                    val index = cursor.getColumnIndex(it)
                    if (index != -1) {
                        if (!cursor.isNull(index)) {
                            map?.put(it, cursor.getString(index))
                        } else {
                            map?.put(it, "")
                        }
                    }
                }
                // A map with no entries is left out of the result.
                if (map!!.size > 0) {
                    mapList.add(map)
                }
                } while (cursor.moveToNext())
            }
            cursor?.close()
            database?.setTransactionSuccessful()
        } catch (exception: Exception) {
            Logger.logException(exception)
        } finally {
            database?.endTransaction()
            this.closeDatabase()
        }
        return mapList
    }

    @Synchronized
    override fun fetchValue(
        tableName: String,
        columnName: String,
        whereClause: HashMap<String, String>,
        sortColumn: String?,
        sortFormat: String?
    ): String? {

        this.openDatabase()

        var queryWhereClause = ""
        var whereClauseArgs: MutableList<String> = mutableListOf()
        whereClause?.map {
            queryWhereClause = queryWhereClause + it.key + " = ? and "
            whereClauseArgs.add(it.value)
        }
        // Drop the trailing "and " of the last condition
        queryWhereClause = if (whereClause!!.isNotEmpty()) {
            // For {a="1", b="2"} the loop yields "a = ? and b = ? and "; cutting 4 characters
            // removes "and " and trim leaves "a = ? and b = ?".
            val endIndex = queryWhereClause.length - 4
            queryWhereClause.substring(0, endIndex).trim()
        } else {
            queryWhereClause
        }

        // With sortColumn "name" and sortFormat "DESC" this gives "name DESC"; a null sortColumn
        // leaves orderBy null, so no ordering is requested.
        val orderBy = sortColumn?.let {
            val sortColumnWithOrder = "$sortColumn $sortFormat"
            sortColumnWithOrder.trim()
        }
        this.database?.beginTransaction()
        try {
            val cursor = this.database
                ?.query(
                    tableName,
                    arrayOf(columnName),
                    queryWhereClause,
                    whereClauseArgs.toTypedArray(),
                    null,
                    null,
                    orderBy
                )
            // readStringValue finishes the transaction and closes the DAO, so the catch below only
            // runs for failures raised before it.
            return readStringValue(
                cursor,
                columnName
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            this.database?.endTransaction()
            this.closeDatabase()
        }
        return null
    }

    @Synchronized
    override fun remove(tableName: String) {
        Logger.recordLog("Truncate Table--$tableName", context!!)
        this.openDatabase()
        try {
            this.database?.beginTransaction()
            this.database?.execSQL("delete from $tableName")
            this.database?.setTransactionSuccessful()
        } catch (exception: Exception) {
            Logger.recordLog("Truncate Table Exception--$tableName--${exception.message}", context!!)
            Logger.logException(exception)
        } finally {
            this.database?.endTransaction()
            this.closeDatabase()
        }
    }

    @Synchronized
    override fun update(tableName: String, values: HashMap<String, String>) {
        this.openDatabase()
        this.database?.let {
            it.beginTransaction()
            try {

                val insertedId = it.insert(tableName, null, toContentValues(values!!))
                if (insertedId > -1) {
                    Logger.logDebug("insert row id : ", "$insertedId")
                }
                it.setTransactionSuccessful()
            } catch (exception: Exception) {
                exception.printStackTrace()
                TraceLogger.logError(context!!, Log.getStackTraceString(exception))
            }
            it.endTransaction()
        }

        this.closeDatabase()
    }

    @Synchronized
    override fun query(
        tableName: String,
        columnName: String,
        whereClause: String,
        sortColumn: String?,
        sortFormat: String?
    ): Any? {
        this.openDatabase()


        val where: String =
            if (whereClause != "null" && !isNullOrEmptyValue(whereClause))
                "where " + whereClause
            else
                ""

        var order = ""
        sortColumn?.let {
            val sortColumnWithOrder = "ORDER BY $sortColumn $sortFormat"
            order = sortColumnWithOrder.trim()
        }

        val stmt = "select $columnName from $tableName $where $order".trim()

        database?.beginTransaction()

        try {
            // readCursorValue marks the transaction successful, ends it and closes the DAO on the
            // normal path.
            return readCursorValue(database?.rawQuery(stmt, null), columnName)
        } catch (exception: Exception) {
            exception.printStackTrace()
            this.database?.endTransaction()
            this.closeDatabase()
        }
        return null
    }

    @Synchronized
    fun readCursorValue(cursor: Cursor?, columnName: String): Any? {
        try {
            var returnValue: Any? = ""
            val multiValues = JSONArray()
            var multiRow = false
            var rowObject: JSONObject? = null
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    if (cursor.columnCount > 1) {
                        rowObject = JSONObject()
                        (0 until cursor.columnCount).forEach { index ->
                            val key = cursor.getColumnName(index)
                            // SQL NULL maps to null, and JSONObject.put with a null value removes
                            // the key, so NULL columns are missing from the row object.
                            val value = when (cursor.getType(index)) {
                                Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                                Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(index)
                                Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
                                Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(index)
                                else -> null
                            }
                            rowObject!!.put(key, value)
                        }
                        // cursor.count is fixed for the cursor, so multiRow takes the same value
                        // on every pass; with a single row the object is returned directly instead
                        // of being wrapped.
                        if (cursor.count > 1) {
                            multiValues.put(rowObject)
                            multiRow = true
                        } else {
                            multiRow = false
                        }
                    } else {
                        val index = cursor.getColumnIndex(columnName)
                        if (index != -1) {
                            returnValue = when (cursor.getType(index)) {
                                Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                                Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(index)
                                Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
                                Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(index)
                                else -> null
                            }
                        } else {
                            // A missing column leaves returnValue as it was, "" or the value from
                            // the previous row, and that value is still added to the array.
                            Logger.logWarning(tag, "Column not found")
                        }
                        if (cursor.count > 1) {
                            multiValues.put(returnValue)
                            multiRow = true
                        } else {
                            multiRow = false
                        }
                    }
                } while (cursor.moveToNext())

            }
            cursor?.close()
            database?.setTransactionSuccessful()
            // A multi-column, single-row read comes back as rowObject; a single-column read falls
            // back to the scalar returnValue.
            returnValue = when (multiRow) {
                true -> multiValues
                else -> rowObject ?: returnValue
            }
            return returnValue
        } catch (exception: Exception) {
            Logger.logException(exception)
        } finally {
            database?.endTransaction()
            closeDatabase()
        }
        return null
    }

    @Synchronized
    fun readStringValue(cursor: Cursor?, columnName: String): String? {
        var returnValue: String? = ""
        try {

            if (null != cursor && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(columnName)
                if (index != -1) {
                    returnValue = cursor.getString(index)
                } else {
                    Logger.logWarning(tag, "Sync Flag column not found")
                }
            }
            cursor?.close()
            database?.setTransactionSuccessful()
        } catch (exception: Exception) {
            Logger.logException(exception)
        } finally {
            database?.endTransaction()
            closeDatabase()
        }

        return if (isBlankValue(returnValue)) null else returnValue.toString()
    }

    @Synchronized
    override fun deleteKeys(queries: ArrayList<String>) {
        this.openDatabase()
        database?.let { db ->
            db.beginTransaction()
            (0 until queries.size).map {
                try {
                    Logger.recordLog("Execute Queries--${queries[it]}", context!!)
                    db.execSQL(queries[it])
                } catch (exception: Exception) {
                    Logger.logException(exception)
                    Logger.recordLog("Execute Queries Exception--${exception.message}", context!!)
                }
            }

            db.setTransactionSuccessful()
            db.endTransaction()
        }
        this.closeDatabase()
    }

    @Synchronized
    override fun setFlag(query: String, isRegistry: Boolean) {
        Logger.recordLog("Execute Queries--$query", context!!)
        this.openDatabase()
        try {
            this.database?.beginTransaction()
            this.database?.execSQL(query)
        } catch (exception: Exception) {
            if (isRegistry) {
                TraceLogger.logError(context!!, Log.getStackTraceString(exception))
            }

            Logger.logError(tag, exception.message.toString(), exception)
        } finally {
            this.database?.setTransactionSuccessful()
            this.database?.endTransaction()
            this.closeDatabase()
        }
    }

    @Synchronized
    override fun storeMerged(
        tableName: String,
        whereClause: HashMap<String, String>,
        values: HashMap<String, String>
    ) {

        this.openDatabase()
        var queryWhereClause = ""
        var whereClauseArgs: MutableList<String> = mutableListOf()
        whereClause?.map {
            queryWhereClause = queryWhereClause + it.key + " = ? and "
            whereClauseArgs.add(it.value)
        }
        queryWhereClause = if (whereClause!!.isNotEmpty()) {
            val endIndex = queryWhereClause.length - 4
            queryWhereClause.substring(0, endIndex).trim()
        } else {
            queryWhereClause
        }
        try {
            this.database?.beginTransaction()
            var result = this.database?.update(
                tableName,
                toContentValues(values),
                queryWhereClause,
                whereClauseArgs.toTypedArray()
            )
            if (result != null && result > 0) {

                Logger.logDebug(tag, "No of updated Rows: $result")
            }
        } catch (exception: Exception) {
            TraceLogger.logError(context!!, Log.getStackTraceString(exception))

            Logger.logError(tag, exception.message.toString(), exception)
        } finally {
            this.database?.setTransactionSuccessful()
            this.database?.endTransaction()
            this.closeDatabase()
        }
    }

    @Synchronized
    override fun store(tableName: String, whereClause: HashMap<String, String>) {
        this.openDatabase()
        var queryWhereClause = ""
        var whereClauseArgs: MutableList<String> = mutableListOf()
        whereClause?.map {
            queryWhereClause = queryWhereClause + it.key + " = ? and "
            whereClauseArgs.add(it.value)
        }
        queryWhereClause = if (whereClause!!.isNotEmpty()) {
            val endIndex = queryWhereClause.length - 4
            queryWhereClause.substring(0, endIndex).trim()
        } else {
            queryWhereClause
        }

        Logger.recordLog("Delete Record--$tableName--$queryWhereClause", context!!)

        try {
            this.database?.beginTransaction()
            var result = this.database?.delete(
                tableName,
                queryWhereClause,
                whereClauseArgs.toTypedArray()
            )
            if (result != null && result > 0) {
                Logger.logDebug("No of effected Row: ", "$result")
            }
        } catch (exception: Exception) {
            TraceLogger.logError(context!!, Log.getStackTraceString(exception))

            Logger.logError(tag, exception.message.toString(), exception)
        } finally {
            this.database?.setTransactionSuccessful()
            this.database?.endTransaction()
            this.closeDatabase()
        }
    }

    @Synchronized
    override fun getValue(query: String, columnName: String): String? {

        Logger.recordLog(
            "Get Value from Query--Column Name--$columnName--Query--{$query}",
            context!!
        )
        this.openDatabase()
        this.database?.beginTransaction()
        val cursor: Cursor?
        try {
            cursor = this.database?.query(query)
        } catch (exception: Exception) {
            this.database?.endTransaction()
            this.closeDatabase()
            throw exception
        }
        return this.readStringValue(cursor, columnName)

    }

    @Synchronized
    fun toContentValues(map: HashMap<String, String>): ContentValues {
        val values = ContentValues()
        map.forEach { (k, v) ->
            values.put(k, v)
        }

        return values
    }


    @Synchronized
    override fun <T, U> transact(

        func: (SQLiteDatabase?) -> T,
        processData: (T) -> U
    ): U? {
        try {

            this.openDatabase()
            return processData(func(this.database))
        } catch (exception: Exception) {

            TraceLogger.logError(context!!, Log.getStackTraceString(exception))

            Logger.logError(tag, exception.message.toString(), exception)
        } finally {
            this.closeDatabase()
        }

        return null

    }

    @Synchronized
    override fun findValue(
        tableName: String,
        columnName: String,
        whereClauseColumnName: String,
        whereClauseColumnValue: String
    ): String? {

        this.openDatabase()
        val queryWhereClause = "$whereClauseColumnName = ?"
        var whereClauseArgs: MutableList<String> = mutableListOf()
        whereClauseArgs.add(whereClauseColumnValue)

        this.database?.beginTransaction()

        var cursor: Cursor? = null
        try {
            cursor = this.database
                ?.query(
                    tableName,
                    arrayOf(columnName),
                    queryWhereClause,
                    whereClauseArgs.toTypedArray(),
                    null,
                    null,
                    null
                )

        } catch (exception: Exception) {
            Logger.logException(exception)
        }
        return readStringValue(
            cursor, columnName
        )

    }

    @Synchronized
    override fun loadGrouped(query: String): LinkedHashMap<String, java.util.ArrayList<String>>? {

        Logger.recordLog("Query Table--$query", context!!)
        this.openDatabase()
        database?.beginTransaction()

        try {
            return readDebugLogs(
                this.database?.query(
                    "tb_debug_log_data",
                    arrayOf("FORM_ID", "DEBUG_LOGS"),
                    null,
                    null,
                    null,
                    null,
                    "DEVICE_MODIFY_TIMESTAMP DESC"
                )
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            database?.endTransaction()
            this.closeDatabase()
        }
        return null

    }

    @Synchronized
    fun readDebugLogs(cursor: Cursor?): LinkedHashMap<String, java.util.ArrayList<String>>? {

        var logs: LinkedHashMap<String, java.util.ArrayList<String>>? = LinkedHashMap()

        if (null != cursor && cursor.moveToFirst()) {

            do {
                logs?.put(cursor.getString(0), arrayListOf(cursor.getString(1)))

            } while (cursor.moveToNext())

        } else {
            logs = null
        }
        cursor?.close()

        return logs
    }


}
