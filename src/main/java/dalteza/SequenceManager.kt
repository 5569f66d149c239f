/*
 * Keeps the last used sequence number for each group in the TB_LAST_USED_SEQ table through
 * LovRegistry. resolveSequence inserts a row when the group has none; otherwise fetchNextSequence
 * computes the next value from the stored one and saves it back through saveLastUsedSeq.
 */
package dalteza

import android.content.Context

object SequenceManager {

    @JvmStatic
    fun resolveSequence(currentSeq: String, groupName: String, context: Context): String {
        var seq = currentSeq
        // Blank input is treated as "0".
        if (AppUtils2.isBlankValue(seq)) seq = "0"

        val countSql = "SELECT COUNT(LAST_USED_SEQ)  AS  V_COUNT FROM  TB_LAST_USED_SEQ WHERE GROUP_NAME='${groupName.replace("'", "''")}'"
        val countStr = LovRegistry.getInstance(context)?.getValue(countSql, "V_COUNT")

        // When the group has no row yet, the given sequence is stored as it is and returned
        // unchanged.
        if (AppUtils2.isBlankValue(countStr) || countStr!!.toInt() <= 0) {
            val data = HashMap<String, String>()
            data["GROUP_NAME"] = groupName
            data["LAST_USED_SEQ"] = seq
            LovRegistry.getInstance(context)!!.update("TB_LAST_USED_SEQ", data)
        } else {
            seq = fetchNextSequence(seq, groupName, context)
        }

        return seq
    }

    fun fetchNextSequence(currentSeq: String, groupName: String, context: Context): String {
        // Non-numeric input is returned unchanged and no query runs; numbers are normalised, so "
        // 007 " becomes "7".
        val seqNumber = currentSeq.trim().toBigDecimalOrNull()?.toPlainString() ?: return currentSeq
        // Example: with 5 stored and 3 requested the result is 6; with 5 stored and 9 requested it
        // is 9.
        val sql = "SELECT (CASE WHEN LAST_USED_SEQ >= " + seqNumber +
                " THEN LAST_USED_SEQ+1 ELSE " + seqNumber +
                "  END) AS  V_LAST_USED_SEQ FROM TB_LAST_USED_SEQ WHERE GROUP_NAME='${groupName.replace("'", "''")}'"
        val nextSeq = LovRegistry.getInstance(context)?.getValue(sql, "V_LAST_USED_SEQ")

        var result = currentSeq
        if (!AppUtils2.isBlankValue(nextSeq)) {
            result = nextSeq.toString()
            saveLastUsedSeq(nextSeq, groupName, context)
        }
        return result
    }

    public fun saveLastUsedSeq(lastUsedSeq: String?, groupName: String, context: Context) {
        val dao = LovRegistry.getInstance(context)
        if (dao != null) {
            val key = HashMap<String, String>()
            key["GROUP_NAME"] = groupName

            val json = HashMap<String, String>()
            if (lastUsedSeq != null) json["LAST_USED_SEQ"] = lastUsedSeq
            // With a null lastUsedSeq, only the key is passed and the value map is empty.
            dao.storeMerged("TB_LAST_USED_SEQ", key, json)
        }
    }
}
