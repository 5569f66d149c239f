package dalteza

import org.json.JSONObject

/**
 * Reads of optional config keys: a key that is missing or JSON null gives the default.
 */
object JsonFetcher {
    fun fetchString(json: JSONObject, key: String, defaultValue: String): String =
        if (json.has(key) && !json.isNull(key)) json.optString(key) else defaultValue

    fun fetchInt(json: JSONObject, key: String, defaultValue: Int): Int =
        if (json.has(key) && !json.isNull(key)) json.optInt(key, defaultValue) else defaultValue

    /** "Y", "YES" and "true" (any case) are true; any other present value is false. */
    fun fetchBoolean(json: JSONObject, key: String, defaultValue: Boolean): Boolean {
        if (!json.has(key) || json.isNull(key)) return defaultValue
        val value = json.optString(key).trim()
        return value.equals("Y", true) || value.equals("YES", true) || value.equals("true", true)
    }
}
