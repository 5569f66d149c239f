package dalteza

import android.content.Context
import android.database.Cursor
import dataon.decimal.Utility.Logger

class DebugLogger {

    companion object {
        fun addLog(context: Context, objectPrimaryKey : String, logType: LogType, message : String, size: Int, OBJECT_TYPE: String?, loginId: String?) {
            var newMessage = message
            // An empty message writes nothing, so no blank row is ever created.
            if(newMessage.isEmpty())
                return

            val map = getPreviousLog(context, objectPrimaryKey, logType)
            val newLogMap = hashMapOf("REC_SYNC_STATUS" to "N")
            val setLogAndUpdate = {
                newLogMap["LOG_DATE_TIME"] = formatDateTime()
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


}
