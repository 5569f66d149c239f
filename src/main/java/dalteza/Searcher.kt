package dalteza

import org.json.JSONArray
import org.json.JSONObject

/**
 * Filters list rows by text: a row matches when the value at any of the searchable attribute
 * paths contains the text, ignoring case.
 */
class Searcher {
    fun search(text: String, items: JSONArray?, attributes: ArrayList<String>, callback: SearchCallback) {
        val matches = JSONArray()
        for (i in 0 until (items?.length() ?: 0)) {
            val row = items!!.opt(i) as? JSONObject ?: continue
            if (attributes.any { Utils.getNestedValue(row, it).contains(text, ignoreCase = true) }) {
                matches.put(row)
            }
        }
        if (matches.length() > 0) callback.onSearchResult(matches) else callback.onSearchNoResult()
    }
}
