/*
 * Sends an action task request through PWCClient and turns the first data record of the reply into
 * a value, using the ONLINE_PRC_ATTRIBUTE_MAP from the task's API_CONFIG. requestData hides
 * progress on any reply and shows server or transport errors on the form view. It reports SUCCESS
 * only when the extracted value's text is not empty. extractParameter follows the first mapping's
 * PARAMTER_NAME path into the record. A [*] segment switches to buildRecords, which maps each
 * array element through every mapping entry.
 */
package dalteza

import dalteza.AppUtils.hideProgress
import com.dalnelix.pwc.model.PWCClient
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ResponseExtractor {

    @JvmStatic
    fun requestData(params: Params, callback: ResponseCallback4<FormEvent>) {
        val handler = ActionTaskHandler()
        val request = handler.buildRequest(params)
        // A null activity throws before any request is sent.
        PWCClient.getInstance(
            params.activity ?: throw NullPointerException()
        ).execute(object : ResponseCallback3<ArrayList<Response2>> {
            override fun onResponse(response: ArrayList<Response2>) {
                hideProgress()
                // An empty response list only hides progress; no message is shown and the callback
                // is not called.
                if (response.size > 0) {
                    val response1 = response[0]
                    if (response1.getError() == null) {
                        // Only the first record's data array is read, and only its first element
                        // is mapped.
                        val dataarray = response1.getRecords()?.get(0)?.data
                        if (dataarray != null && dataarray.length() > 0) {
                            val obj = dataarray.getJSONObject(0)
                            val formula = params.mActionTaskDefinitionRow?.optJSONObject(
                                "API_CONFIG"
                            )?.optJSONArray("ONLINE_PRC_ATTRIBUTE_MAP")
                            // A missing map, or a missing first entry in it, throws inside
                            // onResponse.
                            val maptemp = formula?.optJSONObject(
                                0
                            ) ?: throw NullPointerException()
                            val id = extractParameter(
                                maptemp, formula, obj
                            )
                            // The callback receives text, so an extracted JSONObject or JSONArray
                            // arrives as its JSON string.
                            if (!AppUtils2.isNullOrEmptyValue(id.toString())) {
                                callback.onResult(FormEvent.SUCCESS, id.toString())
                            }

                        }
                    } else {
                        params.formView?.showMessage(
                            "ERROR",
                            response1.getError()?.message ?: ""
                        )
                    }
                }
            }

            override fun onFailure(error: String) {
                hideProgress()
                params.formView?.showMessage(
                    "ERROR", error
                )
            }
        }, request)
    }


    @Throws(JSONException::class)
    fun extractParameter(
        maptemp: JSONObject,
        formula: JSONArray?,
        obj: JSONObject
    ): Any {
        var defaultVal = ""
        // Quote characters are removed here only; the single-path branch below reads PARAMTER_NAME
        // again without removing them.
        val key = Regex("[\']+").replace(maptemp.optStringCaseInsensitive("PARAMTER_NAME", true), "")
        // Example: "FIRST|| ||LAST" splits into "FIRST", " " and "LAST". With FIRST = "Ann" and
        // LAST = "Lee", the result is "Ann", then "Ann ", then "Ann Lee".
        if (key.contains("||")) {
            // Parts joined by "||" are concatenated into a single value
            val strs = key.split("||")
            for (y in strs.indices) {
                val pKey: String = strs[y]
                // Descends through nested objects and JSON-text strings and appends the first
                // plain string leaf, trimmed. A segment that is missing, or holds another type, is
                // skipped, and the next segment is looked up on the same object.
                if (pKey.contains(".")) {
                    val obj7 = strs[y].split(".")
                    var jData = obj
                    for (l in obj7.indices) {
                        if (jData.opt(obj7[l]) is String &&
                            jData.opt(obj7[l]).toString().startsWith("{")) {
                            jData = JSONObject(jData.opt(obj7[l]) as String)
                            continue
                        } else if (jData.opt(obj7[l]) is JSONObject) {
                            jData = jData.opt(obj7[l]) as JSONObject
                            continue
                        } else if (jData.opt(obj7[l]) is String) {
                            defaultVal += jData.getString(obj7[l]).trim()
                            break
                        }
                    }
                } else if (pKey.equals(" ")) {
                    defaultVal = defaultVal.trim() + " "
                } else {
                    val sendval =
                        obj.optStringCaseInsensitive(pKey, true)
                    defaultVal += sendval
                }
            }

        } else {
            val key = maptemp.optStringCaseInsensitive("PARAMTER_NAME", true)
            if (key.contains(".")) {
                val obj7 = key.split(".")
                var jData = obj
                for (l in obj7.indices) {
                    // The array stored under the segment name without "[*]" is mapped through
                    // buildRecords with the whole formula, and that result is returned at once.
                    if (obj7[l].contains("[*]")) {
                        val arrObj = jData.optJSONArray(obj7[l].replace("[*]", ""))
                        return buildRecords(arrObj, formula)
                    }
                    if (jData.opt(obj7[l]) is String &&
                        jData.opt(obj7[l]).toString().startsWith("{")) {
                        jData = JSONObject(jData.opt(obj7[l]) as String)
                    } else if ((jData.opt(obj7[l]) is JSONObject ||
                                jData.opt(obj7[l]) is JSONArray) && l == obj7.size - 1) {
                        return jData.opt(obj7[l])
                    } else if (jData.opt(obj7[l]) is JSONObject) {
                        jData = jData.opt(obj7[l]) as JSONObject
                    } else if (jData.opt(obj7[l]) is String) {
                        defaultVal += jData.opt(obj7[l])
                        break
                    }
                }
            } else {
                // The container check uses a case-sensitive opt. The string fallbacks use the
                // case-insensitive lookup, and text starting with "{" is parsed into a JSONObject.
                val keyval = obj.opt(key)
                if (keyval is JSONArray || keyval is JSONObject) {
                    return keyval
                } else if (obj.optStringCaseInsensitive(
                        key,
                        true
                    ).startsWith("{")) {
                    return JSONObject(
                        obj.optStringCaseInsensitive(key, true)
                    )
                } else {
                    defaultVal =
                        "$defaultVal ${obj.optStringCaseInsensitive(key, true)}".trim()
                }

            }
        }
        // String results are trimmed here, so leading and trailing spaces from "||" joins or
        // leaves do not survive.
        defaultVal = defaultVal.trim()
        return defaultVal
    }

    /**
     * For each array element, every mapping entry puts BUSSINESS_OBJECT_ATTRIBUTE as the key and,
     * as the value, the element's field named by the last segment of PARAMTER_NAME. For example,
     * "data.items[*].code" mapped to "value" turns {"code":"A1"} into {"value":"A1"}.
     */
    fun buildRecords(
        arrObj: JSONArray?,
        formula: JSONArray?
    ): JSONArray {
        val attr = JSONArray()
        try {
            // A null array or formula throws here. A non-object element throws at the optString
            // call. Either way the catch logs the exception and returns the records collected so
            // far.
            for (j in 0 until (arrObj ?: throw  NullPointerException()).length()) {
                val record = JSONObject()
                val obj3 = arrObj.optJSONObject(j)
                for (k in 0 until (formula
                    ?: throw NullPointerException()).length()) {
                    val param = formula.optJSONObject(
                        k
                    ) ?: throw NullPointerException()
                    val responsekey =
                        param.optString("PARAMTER_NAME")
                    val ekey = responsekey.split(".")
                    val key = param.optString("BUSSINESS_OBJECT_ATTRIBUTE")
                    val value = obj3.optString(ekey[ekey.size - 1])
                    record.put(key, value)
                }
                // Records are kept only when their "value" entry, matched case-insensitively, is
                // not empty, so mappings without a "value" attribute produce an empty array.
                if (!AppUtils2.isNullOrEmptyValue(
                        record.optStringCaseInsensitive(
                            "value",
                            true
                        )
                    )
                ) {
                    attr.put(record)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return attr
    }
}
