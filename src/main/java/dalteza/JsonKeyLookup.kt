/*
 * Provides default JSONObject lookups. When the flag is set, each lookup tries the key
 * upper-cased, then lower-cased, then exactly as given.
 */
package dalteza

import org.json.JSONObject

interface JsonKeyLookup {

    /**
     * For example, key "Label" with the flag set checks "LABEL", "label" and "Label". A stored key
     * such as "lAbEl" is not found.
     */
    fun hasKey(jsonObject: JSONObject, key: String, flag: Boolean): Boolean {
        return if (flag) {
            jsonObject.has(key.uppercase()) ||
                    jsonObject.has(key.lowercase()) ||
                    jsonObject.has(key)
        } else {
            jsonObject.has(key)
        }
    }

    /**
     * Returns the first matching form, so "KEY" wins over "key" when both exist. An absent key
     * yields "", as optString does.
     */
    fun optStringIgnoreCase(
        json: JSONObject,
        key: String,
        ignoreCase: Boolean
    ): String {
        var value = ""
        if (ignoreCase) {
            if (json.has(key.uppercase())) {
                value = json.optString(key.uppercase())
            } else if (json.has(key.lowercase())) {
                value = json.optString(key.lowercase())
            }
            else{
                value=json.optString(key)
            }
        } else {
            value = json.optString(key)
        }
        return value
    }

    /**
     * Returns null when the chosen key is absent or its value is not a JSONObject.
     */
    fun optJSONObjectIgnoreCase(
        json: JSONObject,
        key: String,
        ignoreCase: Boolean
    ): JSONObject? {
        var value: JSONObject?=null
        if (ignoreCase) {
            if (json.has(key.uppercase())) {
                value = json.optJSONObject(key.uppercase())
            } else if (json.has(key.lowercase())) {
                value = json.optJSONObject(key.lowercase())
            }
            else{
                value=json.optJSONObject(key)
            }
        } else {
            value = json.optJSONObject(key)
        }
        return value
    }

}
