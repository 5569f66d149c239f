/*
 * Turns JSON mapping rows into an array of code/value objects, reading each column through
 * DbMiddleware and keeping only entries that pass a business-rule check. buildCgObjMapArray
 * accepts one row or an array of rows and passes each row to buildFilteredRow. That result is
 * either a single object or an array, and appendToArray flattens it into one output array.
 */
package dalteza

import android.app.Activity
import android.text.TextUtils
import dalteza.ActionFilter.evaluateBusinessRuleForItem
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface ListFieldMapper : JsonAccessor {
    @Throws(JSONException::class)
    fun appendToArray(arr: JSONArray, value: Any?) {
        // Arrays are unpacked element by element so nested results stay flat, and a value that is
        // neither a JSONArray nor a JSONObject is dropped.
        if (value is JSONArray) {
            for (i in 0 until value.length())
                arr.put(value.get(i))
        }
        if (value is JSONObject) {
            arr.put(value)
        }
    }

    @Throws(JSONException::class)
    fun buildCgObjMapArray(cgObjMap: Any, activity: Activity): JSONArray {
        val array = JSONArray()
        if (cgObjMap is JSONArray) {
            // The loop walks a copy re-parsed from the array's text rather than the array passed
            // in.
            val data = JSONArray(cgObjMap.toString())
            for (i in 0 until data.length()) {
                val json = data.optJSONObject(i)
                appendToArray(array,buildFilteredRow(json,activity))
            }
        } else if (cgObjMap is JSONObject) {
            appendToArray(array,buildFilteredRow(cgObjMap,activity))
        }
        return array
    }

    @Throws(JSONException::class)
    private fun buildFilteredRow(cgObjMapJson: JSONObject, mActivity: Activity): Any {
        val array = JSONArray()
        // A row may be wrapped under CG_OBJ_MAP_ROW; otherwise the row itself holds the fields.
        val json = if(cgObjMapJson.has("CG_OBJ_MAP_ROW")) cgObjMapJson.optJSONObject("CG_OBJ_MAP_ROW") else cgObjMapJson
        var codeCol = json.optString("code",true)
        var val1 = json.optString("value",true)

        var filterBusinessID = json.optString("FILTER_BUSINESS_ID")
        // A missing or empty FILTER_BUSINESS_ID becomes "0" so the toInt calls below get a number.
        if (TextUtils.isEmpty(filterBusinessID)) {
            filterBusinessID = "0"
        }

        val code = DbMiddleware.readValue(codeCol,mActivity)
        val value = DbMiddleware.readValue(val1,mActivity)
        val parentCode = DbMiddleware.readValue(json.optString("parent_code",true),mActivity)

        // A list result means many items, and values and parent codes are read at the same index
        // n, so those lists need at least as many entries as codes.
        if(code is List<*>){
            val codes = code
            val values = value as List<String>
            // Without a parent_code column, the codes stand in as parent codes, but they are only
            // written out when the column exists.
            val parentCodes = if(json.has("parent_code",true)) parentCode as List<String> else codes
            for (n in codes.indices) {
                // Each item is checked with a fresh empty source map and its own index n.
                val json_source = HashMap<String, ArrayList<String>>()
                val status = evaluateBusinessRuleForItem(mActivity, json_source, filterBusinessID.toInt(), n)
                if (status) {
                    // Items with an empty value are skipped even when the rule passes.
                    if (!TextUtils.isEmpty(values[n])) {
                        val valObj = JSONObject()
                        valObj.put("code", codes[n])
                        valObj.put("value", values[n])
                        if (json.has("parent_code",true)) {
                            valObj.put("parent_code", parentCodes[n])
                        }
                        array.put(valObj)
                    }
                }
            }
        }else{
            val json_source = HashMap<String, ArrayList<String>>()
            // For a single value the rule is checked at index 0, and a passing, non-empty value is
            // returned as one object instead of an array.
            val status = evaluateBusinessRuleForItem(mActivity, json_source, filterBusinessID.toInt(), 0)
            if (status) {
                if (!TextUtils.isEmpty(value.toString())) {
                    val valObj = JSONObject()
                    valObj.put("code", code)
                    valObj.put("value", value)
                    valObj.put("parent_code", parentCode)
                    return valObj
                }
            }
        }

        // This is reached when no list item qualified or the single value failed; an empty array
        // adds nothing when appended.
        return array
    }
}
