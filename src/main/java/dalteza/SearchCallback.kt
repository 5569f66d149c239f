package dalteza

import org.json.JSONArray

/** The answer of a list search: the rows that match, or none. */
interface SearchCallback {
    fun onSearchResult(filtered: JSONArray?)

    fun onSearchNoResult()
}
