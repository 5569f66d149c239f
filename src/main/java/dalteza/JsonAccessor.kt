/*
 * Gives any implementer case-tolerant overloads of JSONObject lookups. With ignoreCase set, each
 * one tries the key in upper case, then lower case (both in the default locale), then as given,
 * and uses the first hit. Without ignoreCase, each defers to the plain member function. The extra
 * Boolean parameter keeps these extensions from being shadowed by members of the same name.
 */
package dalteza

import java.util.Locale
import org.json.JSONObject

interface JsonAccessor {
    /**
     * Example: "Caption" looks up CAPTION, then caption, then Caption. A stored "CaPtion" is not
     * found, and the final member getString throws JSONException.
     */
    fun JSONObject.getString(key: String, ignoreCase: Boolean): String {
        var value: String = ""
        if (ignoreCase) {
            if (this.has(key.uppercase(Locale.getDefault()))) {
                value = this.getString(key.uppercase(Locale.getDefault()))
            } else if (this.has(key.lowercase(Locale.getDefault()))) {
                value = this.getString(key.lowercase(Locale.getDefault()))
            } else {
                value = this.getString(key)
            }

        } else {
            value = this.getString(key)
        }
        return value
    }

    fun JSONObject.has(key: String, ignoreCase: Boolean): Boolean {
        var value: Boolean = false
        if (ignoreCase) {
            if (this.has(key.uppercase(Locale.getDefault()))) {
                value =true

            } else if (this.has(key.lowercase(Locale.getDefault()))) {
                value =true
            } else {
                value =this.has(key)
            }

        } else {
            value = this.has(key)
        }
        return value
    }
    /**
     * Unlike getString, a key found under none of the three spellings yields an empty string
     * instead of throwing.
     */
    fun JSONObject.optString(key:String,ignoreCase:Boolean):String{
        var value: String = ""
        if (ignoreCase) {
            if (this.has(key.uppercase(Locale.getDefault()))) {
                value = this.optString(key.uppercase(Locale.getDefault()))
            } else if (this.has(key.lowercase(Locale.getDefault()))) {
                value = this.optString(key.lowercase(Locale.getDefault()))
            } else {
                value = this.optString(key)
            }

        } else {
            value = this.optString(key)
        }
        return value

    }

    /** has(key, ignoreCase) in call form, as the form renderers override it. */
    fun hasKey(json: JSONObject, key: String, ignoreCase: Boolean): Boolean = json.has(key, ignoreCase)
}
