package dalteza

import com.dalnelix.pwc.model.Error
import com.dalnelix.pwc.model.Record
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a server answer, {"services": {"<NAME>": {"error"?, "records": [{"data", "error"?,
 * "primaryKey"?}], "tableName"?, "action"?, "syncKey"?, "source"?}}}, into one Response2 for
 * each service of the request, in the request's order.
 */
class ResponseParser(private val serviceRequest: ServiceRequest2) {

    fun parse(dataObject: JSONObject): ArrayList<Response2> {
        val services = dataObject.optJSONObject("services") ?: JSONObject()
        val result = ArrayList<Response2>()
        for (part in serviceRequest.parts) {
            val response = Response2(part.name)
            val entry = services.optJSONObject(part.name)
            if (entry == null) {
                response.error = Error().apply { message = "No response for ${part.name}" }
            } else {
                response.error = parseError(entry.optJSONObject("error"))
                val records = ArrayList<Record>()
                val array = entry.optJSONArray("records") ?: JSONArray()
                for (i in 0 until array.length()) {
                    val item = array.getJSONObject(i)
                    val record = Record()
                    record.error = parseError(item.optJSONObject("error"))
                    record.data = item.optJSONArray("data")
                    record.primaryKey = optText(item, "primaryKey")
                    records.add(record)
                    record.data?.let { data ->
                        for (j in 0 until data.length()) data.optJSONObject(j)?.let { response.jsonList.add(it) }
                    }
                }
                response.records = records
                response.tableName = optText(entry, "tableName")
                response.action = optText(entry, "action")
                response.syncKey = optText(entry, "syncKey")
                response.source = optText(entry, "source")
            }
            result.add(response)
        }
        return result
    }

    private fun parseError(error: JSONObject?): Error? =
        error?.let { Gson().fromJson(it.toString(), Error::class.java) }

    private fun optText(obj: JSONObject, key: String): String? =
        if (obj.isNull(key)) null else obj.optString(key)
}
