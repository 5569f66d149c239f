package dalteza

import org.json.JSONObject

/**
 * The string under the first key that equals [key] (ignoring case when [ignoreCase]), or "" when
 * no key matches.
 */
fun JSONObject.optStringCaseInsensitive(key: String, ignoreCase: Boolean): String {
    val match = keys().asSequence().firstOrNull { it.equals(key, ignoreCase) } ?: return ""
    return optString(match)
}
