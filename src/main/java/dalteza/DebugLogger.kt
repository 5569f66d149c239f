package dalteza

import android.content.Context
import android.database.Cursor
import dataon.decimal.Utility.Logger
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.to

/**
 * Keeps one text buffer per log type and stores it in tb_debug_logs (addLog) when it passes
 * threshold or on flush, tagged with the current object key, object type and loginId.
 */
object DebugLogger {
    const val TAG = "DebugLogger"
    private var debugEnabled: Boolean = false
    private var errorEnabled: Boolean = false
    private var objectEnabled: Boolean = false
    @JvmStatic
    var loginId: String? = null
    private var objectPrimaryKey: String? = null
    private var objectType: String? = null
    @JvmStatic
    var maxLength: Int = 10000
    @JvmStatic
    var interval: Int = 200
    var threshold: Int = 1000
        private set

    private val objectBuffer: StringBuffer = StringBuffer()
    private val errorBuffer: StringBuffer = StringBuffer()
    private val debugBuffer: StringBuffer = StringBuffer()

    /**
     * One thread for all buffer appends queued by log, so they run in the order they were queued.
     */
    val logScope = kotlinx.coroutines.newSingleThreadContext("DebugLogger")

    private fun LogType.getBuffer(): StringBuffer = when (this) {
        LogType.OBJECT -> objectBuffer
        LogType.ERROR -> errorBuffer
        LogType.DEBUG -> debugBuffer
    }

    fun clearBuffer(buffer: StringBuffer) {
        buffer.delete(0, buffer.length)
    }

    /**
     * Sets the object that subsequent logs belong to.
     *
     * If another object was set before, its buffered logs are flushed first.
     *
     * @param objectType The type of object being logged.
     * @param pKey The primary or unique key identifying the object.
     */
    @JvmStatic
    fun setObject(
        context: Context,
        pKey: String,
        objectType: String
    ) {
        // Flushes only when the key actually changes and an earlier key exists. It runs before the
        // new key is stored, so the old buffers are saved under the old key. The first call, or a
        // repeat with the same key, keeps the buffers.
        if (pKey != objectPrimaryKey && objectPrimaryKey != null) {
            flush(context)
        }
        objectPrimaryKey = pKey
        this.objectType = objectType
    }

    @JvmStatic fun isDebugEnabled(): Boolean = debugEnabled
    @JvmStatic fun isObjectEnabled(): Boolean = objectEnabled
    @JvmStatic fun isErrorEnabled(): Boolean = errorEnabled

    @JvmStatic
    fun setDebugEnabled(debugEnabled: Boolean) {
        this.debugEnabled = debugEnabled
    }

    @JvmStatic
    fun setObjectEnabled(objectEnabled: Boolean) {
        this.objectEnabled = objectEnabled
    }

    @JvmStatic
    fun setErrorEnabled(errorEnabled: Boolean) {
        this.errorEnabled = errorEnabled
    }

    /**
     * Logs a message of the specified type (DEBUG, OBJECT, or ERROR).
     *
     * Messages are appended to an in-memory buffer of their type; once the buffer grows beyond [threshold]
     * it is added to the log store and cleared.
     *
     * If the log logType is disabled in the current settings (e.g., `debugEnabled == false`), the message is ignored.
     *
     * If no object or primary key is set using [setObject], the log will not be saved.
     *
     * @param logType The logType of the log (e.g., DEBUG, OBJECT, ERROR).
     * @param message The log message to be saved.
     */
    @JvmStatic
    @Synchronized
    fun log(
        context: Context,
        logType: LogType,
        message: String
    ) {
        // && binds tighter than ||, so each pair reads "this type and that type is disabled".
        if (logType == LogType.OBJECT && !objectEnabled || logType == LogType.ERROR && !errorEnabled || logType == LogType.DEBUG && !debugEnabled)
            return

        if (objectPrimaryKey == null) {
            Logger.logWarning(TAG, "objectPrimary key is null. It can't be null, Log will not be saved")
            return
        }

        // The buffer work runs later on logScope, not on the caller's thread.
        val key = objectPrimaryKey!!
        val type = objectType
        DefaultControlProvider.launch(logScope) {
            val buffer = logType.getBuffer().apply { append(message) }
            // The message that crosses the limit is kept. With threshold 1000, 900 buffered plus a
            // 200-char message stores all 1100 chars, then clears. A buffer of exactly 1000 chars
            // waits.
            if (buffer.length > threshold) {
                // The key and type are read when log was called, so a setObject in between does
                // not move this text to the new key.
                addLog(context, key, logType, buffer.toString(), maxLength, type, loginId)
                clearBuffer(buffer)
            }
        }
    }

    /**
     * Flushes the current in-memory logs for the currently set object.
     *
     * This performs the following:
     * - Adds the buffered logs of each enabled type (Debug, Object, Error) to the log store.
     * - Clears each of these buffers after it was added.
     * - If no primary key is set (i.e., no object is being tracked), it stops with a warning.
     *
     */
    fun flush(context: Context) {
        if (objectPrimaryKey == null) {
            Logger.logWarning(TAG, "objectPrimary key is not set Still")
            return
        }

        // A disabled type is skipped and its buffer is not cleared. An enabled type is added even
        // when its buffer is empty.
        runBlocking(logScope) {
        if (debugEnabled) {
            addLog(
                context,
                objectPrimaryKey!!,
                LogType.DEBUG,
                debugBuffer.toString(),
                maxLength,
                objectType,
                loginId
            )
            clearBuffer(debugBuffer)
        }
        if (objectEnabled) {
            addLog(
                context,
                objectPrimaryKey!!,
                LogType.OBJECT,
                objectBuffer.toString(),
                maxLength,
                objectType,
                loginId
            )
            clearBuffer(objectBuffer)
        }
        if (errorEnabled) {
            addLog(
                context,
                objectPrimaryKey!!,
                LogType.ERROR,
                errorBuffer.toString(),
                maxLength,
                objectType,
                loginId
            )
            clearBuffer(errorBuffer)
        }
        }
    }

    /**
     * Starts the logging process if any log logType (DEBUG, ERROR, or OBJECT) is enabled.
     *
     * This calls [markLogsSynced] and deletes old logs using the configured [interval].
     *
     */
    fun start(context: Context) {
        // Does nothing while every type is disabled.
        if (debugEnabled || errorEnabled || objectEnabled) {
            markLogsSynced(context)
            deleteOldLogs(context, interval)
        }
    }

    fun addLog(context: Context, objectPrimaryKey : String, logType: LogType, message : String, size: Int, OBJECT_TYPE: String?, loginId: String?) {
        var newMessage = message
        // An empty message writes nothing, so no blank row is ever created.
        if(newMessage.isEmpty())
            return

        val map = getPreviousLog(context, objectPrimaryKey, logType)
        val newLogMap = hashMapOf("REC_SYNC_STATUS" to "N")
        val setLogAndUpdate = {
            newLogMap["LOG_DATE_TIME"] = DateUtils.formatDateTime(System.currentTimeMillis())
            newLogMap["LOG"] = newMessage
            newLogMap["OBJECT_PRI_KEY1"] = objectPrimaryKey
            newLogMap["LOG_TYPE"] = logType.toString()
            newLogMap["OBJECT_TYPE"] = OBJECT_TYPE?: ""
            newLogMap["LOGIN_ID"] = loginId?: ""
            LovRegistry.getInstance(context)?.update("tb_debug_logs", newLogMap)
        }
        if(map != null && map["LOG"] != null && map["LOG_DATE_TIME"] != null) {
            // Append only while the combined text stays strictly under size. With size 100 and
            // a stored LOG of 60: a 30-char message merges (90), but a 40-char one starts a
            // new row (100 is not under 100).
            if(size > newMessage.length + map["LOG"]!!.length) {
                newMessage = map["LOG"]!! + newMessage
                val keyMap = HashMap<String, String>()
                keyMap["OBJECT_PRI_KEY1"] = objectPrimaryKey
                keyMap["LOG_TYPE"] = logType.toString()
                // Keying on the timestamp as well limits the merge to the row just read. That
                // row keeps its old LOG_DATE_TIME because newLogMap carries none here.
                keyMap["LOG_DATE_TIME"] = map["LOG_DATE_TIME"]!!
                newLogMap["LOG"] = newMessage
                LovRegistry.getInstance(context)?.storeMerged("tb_debug_logs", keyMap, newLogMap)
            } else {
                setLogAndUpdate()
            }
        } else {
            setLogAndUpdate()
        }

    }

    private fun getPreviousLog(context: Context, objectPrimaryKey: String, logType: LogType): HashMap<String, String>? {
        return LovRegistry.getInstance(context)?.transact({
            // Only unsynced ('N') rows of this type and key are merge candidates, and only the
            // newest one.
            it?.rawQuery("SELECT `LOG`, LOG_DATE_TIME from tb_debug_logs " +
                    "where LOG_TYPE = ? and OBJECT_PRI_KEY1 = ? and REC_SYNC_STATUS = 'N' " +
                    "order by LOG_DATE_TIME DESC limit 1" , arrayOf(logType.toString(), objectPrimaryKey))
        },::parseCursor)
    }

    private fun parseCursor(cursor: Cursor?) : HashMap<String, String>? {
        var map: HashMap<String, String>? = null
        try {
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    map = HashMap()
                    var logString = cursor.getString(cursor.getColumnIndex("LOG"))
                    map["LOG"] = logString
                    var logTime = cursor.getString(cursor.getColumnIndex("LOG_DATE_TIME"))
                    map["LOG_DATE_TIME"] = logTime
                }
                cursor.close()
            }
        } catch (e: Exception) {
            // On failure a warning is logged and the map is returned as built so far: null or
            // partly filled.
            Logger.logWarning("DebugLogger", "error in parsing cursor in getting previous logs")
        }
        return map
    }

    fun markLogsSynced(context: Context) {
        // Rows marked Y no longer match getPreviousLog, so later messages start fresh rows
        // instead of appending.
        LovRegistry.getInstance(context)?.store("tb_debug_logs", HashMap<String, String>().apply { put("REC_SYNC_STATUS", "Y") })
    }
    fun deleteOldLogs(context: Context, noOfRecordsToKeep: Int) {
        // The rule keeps rows by timestamp. Rows that share a kept LOG_DATE_TIME all survive,
        // so more than noOfRecordsToKeep rows may remain.
        LovRegistry.getInstance(context)?.setFlag(
            "delete from tb_debug_logs where LOG_DATE_TIME not in " +
            "(select LOG_DATE_TIME from tb_debug_logs order by LOG_DATE_TIME desc limit ${noOfRecordsToKeep})", false)
    }
}
