/*
 * Lets a for loop walk a JSONArray as JSONObject elements.
 */
package dalteza

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSONArray Iterator
 */
operator fun JSONArray.iterator() : Iterator<JSONObject>{

    return (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()
}
