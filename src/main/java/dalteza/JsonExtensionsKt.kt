/*
 * Looks up a key in upper case, then lower case, then exactly as given, all using the default
 * locale. A mixed-case key like "Form_Id" therefore matches only exactly. Inner one-argument
 * optString calls resolve to JSONObject's member, not back to this extension.
 */
package dalteza

import java.util.Locale
import org.json.JSONObject

fun JSONObject.optString(
    key: String,
    convertToUpperCase: Boolean
): String {

    return if (convertToUpperCase) {
        if (this.has(key.uppercase(Locale.getDefault()))) {
            this.optString(key.uppercase(Locale.getDefault()))
        } else if (this.has(key.lowercase(Locale.getDefault()))) {
            this.optString(key.lowercase(Locale.getDefault()))
        } else {
            this.optString(key)
        }
    } else {
        this.optString(key)
    }

}
