/*
 * Sorts a JSONArray of objects by the string value of one key and returns a new array holding the
 * same object instances. Before sorting, each object gets its original index written in place, so
 * the input objects are changed.
 */
package dalteza

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Comparator

class JsonArraySorter {
    fun sortByKey(list: JSONArray, keyName : String) : JSONArray{
        val sortedArray = JSONArray()
        val jsonValues = ArrayList<JSONObject>()

        for (i in 0 until list.length()) {
            val obj = list.getJSONObject(i)
            // Keeps an ARRAY_POSITION that is already there, so an array sorted earlier remembers
            // its first order. getJSONObject throws JSONException if an element is not an object.
            obj.put("ARRAY_POSITION",obj.optInt("ARRAY_POSITION",i))
            jsonValues.add(obj)
        }

        // MutableList.sortWith is stable, so objects with equal keys keep their input order.
        jsonValues.sortWith(KeyComparator<JSONObject>(keyName))

        for (i in jsonValues.indices) {
            sortedArray.put(jsonValues[i])
        }
        return sortedArray
    }

    class KeyComparator <T>(val keyName : String) : Comparator<JSONObject> {

        /**
         * optString gives "" for a missing key, so such objects sort first. The comparison is by
         * text, so "10" sorts before "9".
         */
        override fun compare(obj1 : JSONObject, obj2 : JSONObject) : Int {
            var key1 = String()
            var key2 = String()
            try {
                key1 = obj1.optString(keyName)
                key2 = obj2.optString(keyName)
            } catch (e : JSONException){
                // compare the values read so far
            }
            return key1.compareTo(key2)
        }
    }
}
