/*
 * Reads, writes and removes values inside two JSON documents stored in tb_data_obj, one row typed
 * USER_SESSION_OBJECT and one TEMP_OBJ. It does so by building SQLite json_set, json_extract,
 * json_remove and json_array_length statements from a JSON path. Each public entry first checks
 * that the path names one of the two objects, and TEMP_OBJ is tested first, so a path mentioning
 * both goes to the temp row. Writes run through the LovRegistry instance's setFlag and reads
 * through DbMiddleware.queryValue. A second group flattens nested JSON records into one object and
 * stores it under a key of the session object.
 */
package dalteza

import android.content.Context
import dataon.decimal.dataBase.DbMiddleware
import org.json.JSONArray
import org.json.JSONObject
import kotlin.to

// ================================================================
//  SessionObjectStore — Read/write USER_SESSION_OBJECT and TEMP_OBJ
// ================================================================
object SessionObjectStore {

    // ── Session / temp JSON value updates ─────────────────────

    @JvmStatic
    fun writeValue(path: String, value: Any?, isJsonType: Boolean, context: Context): Boolean {
        // Becomes false once the write has been issued here, for example for "$.TEMP_OBJ.name".
        var isHandled = true
        if (isSessionPath(path)) {

            when {
                (path.contains("\$.TEMP_OBJ")) -> {
                    writeTempObject(path, value, isJsonType, context)
                    isHandled = false
                }

                (path.contains("\$.USER_SESSION_OBJECT")) -> {
                    writeSessionObject(path, value, isJsonType, context)
                    isHandled = false
                }
            }
        }
        return isHandled // true when the path is not a session or temp path
    }

    fun isSessionPath(pt: String): Boolean {
        return (pt.contains("\$.TEMP_OBJ") || pt.contains("\$.USER_SESSION_OBJECT"))
    }

    private fun escapeLiteral(value: Any?): String {
        // Doubling single quotes keeps the text inside one SQL string literal, so O'Neil becomes
        // O''Neil; a null value turns into the text "null".
        return "$value".replace("'", "''")
    }

    fun writeSessionObject(path: String, value: Any?, isJsonType: Boolean, ctx: Context) {
        var sql = "update tb_data_obj set OBJECT_DATA = json_set(OBJECT_DATA,'${escapeLiteral(path)}',"
        // With isJsonType the value is parsed by json() and stored as a JSON object or array;
        // otherwise it is stored as text, so {"a":1} ends up as a string rather than an object.
        sql += if (isJsonType) "json('${escapeLiteral(value)}'))" else "'${escapeLiteral(value)}')"
        sql += "where OBJECT_TYPE = \"USER_SESSION_OBJECT\""
        val helper = LovRegistry.getInstance(ctx)
        // When no registry instance is available, the statement is not run.
        helper?.setFlag(sql, false)
    }

    // Builds the same statement as writeSessionObject, targeting the TEMP_OBJ row instead.
    fun writeTempObject(path: String, value: Any?, isJsonType: Boolean, ctx: Context) {
        var sql = "update tb_data_obj set OBJECT_DATA = json_set(OBJECT_DATA,'${escapeLiteral(path)}',"
        sql += if (isJsonType) "json('${escapeLiteral(value)}'))" else "'${escapeLiteral(value)}')"
        sql += "where OBJECT_TYPE = \"TEMP_OBJ\""
        val helper = LovRegistry.getInstance(ctx)
        helper?.setFlag(sql, false)
    }

    // ── Session / temp JSON reads ──────────────────────────────

    @JvmStatic
    fun readValue(path: String, defaultVaue: String, context: Context): String? {

        var dbVa: String? = null

        if (isSessionPath(path)) {
            // The path is passed through DbMiddleware.normalizePath before it is matched and
            // embedded in the query.
            val jsonPath = DbMiddleware.normalizePath(path)
            when {
                (jsonPath.contains("\$.TEMP_OBJ")) -> {
                    dbVa = "select json_extract(OBJECT_DATA,'${escapeLiteral(jsonPath)}')as value from tb_data_obj WHERE OBJECT_TYPE=\"TEMP_OBJ\""

                }

                (jsonPath.contains("\$.USER_SESSION_OBJECT")) -> {
                    dbVa = "select json_extract(OBJECT_DATA,'${escapeLiteral(jsonPath)}')as value from tb_data_obj WHERE OBJECT_TYPE=\"USER_SESSION_OBJECT\""

                }
            }
        } else return null

        // If no query was built, the blank value itself is returned; otherwise queryValue runs the
        // query and is given defaultVaue as its fallback.
        return if (AppUtils2.isBlankValue(dbVa)) return dbVa
        else DbMiddleware.queryValue(dbVa!!, defaultVaue, context)
    }

    @JvmStatic
    fun removeValue(path: String, context: Context): Boolean {
        var isHandled = true
        if (isSessionPath(path)) {
            var dbVa: String? = null
            val jsonPath = DbMiddleware.normalizePath(path)
            when {

                (jsonPath.contains("\$.TEMP_OBJ")) -> {
                    dbVa =
                            "update tb_data_obj set OBJECT_DATA = json_remove(OBJECT_DATA,'${escapeLiteral(jsonPath)}') where OBJECT_TYPE = \"TEMP_OBJ\""

                }
                (jsonPath.contains("\$.USER_SESSION_OBJECT")) -> {
                    dbVa =
                            "update tb_data_obj set OBJECT_DATA = json_remove(OBJECT_DATA,'${escapeLiteral(jsonPath)}') where OBJECT_TYPE = \"USER_SESSION_OBJECT\""

                }
            }
            if (!AppUtils2.isBlankValue(dbVa)) {
                val helper = LovRegistry.getInstance(context)
                helper?.setFlag(dbVa!!, false)
            }
            // Session and temp paths report false even when neither branch matched after
            // normalization and nothing was removed.
            isHandled = false
        }
        return isHandled
    }

    // ── Array helpers ──────────────────────────────────────────

    @JvmStatic
    fun readArrayLength(path: String, defaultVaue: String,  context: Context): String? {

        if (isSessionPath(path)) {
            val jsonPath = DbMiddleware.normalizePath(path)

            var dbVa: String? = null
            when {

                (jsonPath.contains("\$.TEMP_OBJ")) -> {
                    // Counts the elements of the extracted value with json_array_length; the count
                    // comes back as a String from queryValue.
                    dbVa =
                            "select json_array_length(json_extract(OBJECT_DATA,'${escapeLiteral(jsonPath)}'))"+
                                    " as value from tb_data_obj where OBJECT_TYPE=\"TEMP_OBJ\""

                }
                (jsonPath.contains("\$.USER_SESSION_OBJECT")) -> {
                    dbVa =
                            "select json_array_length(json_extract(OBJECT_DATA,'${escapeLiteral(jsonPath)}'))"+
                                    " as value from tb_data_obj WHERE OBJECT_TYPE=\"USER_SESSION_OBJECT\""

                }
            }
            return if (AppUtils2.isBlankValue(dbVa)) return dbVa
            else return DbMiddleware.queryValue(dbVa!!, defaultVaue, context)
        }else return null
    }

      //================= RECORDS FLATTENING ================//

    @JvmStatic
    fun saveSessionArray(valuesArray: JSONArray?, context: Context, jsonPath: String) {
        // A null array is ignored without touching the database.
        if (valuesArray != null) {
            // The whole array is merged into one flat object, so [{"A":1},{"B":{"C":2}}] becomes
            // {"A":1,"C":2}.
            val flatValues = flattenArray(valuesArray)

            // Reading the session row's OBJECT_DATA decides whether the documents must be written
            // fresh or can be updated in place.
            val valueAvailable = DbMiddleware.queryValue("select OBJECT_DATA AS value from tb_data_obj as value where object_type = \"USER_SESSION_OBJECT\"", "", context)

            // no session row yet: create the session and temp rows
            if (AppUtils2.isBlankValue(valueAvailable)) {

                // On the first save the session document is built as
                // {"USER_SESSION_OBJECT":{jsonPath: flat}}, with jsonPath used as one literal key,
                // and the TEMP_OBJ row is written as an empty object alongside it.
                val usrObj = JSONObject()
                usrObj.put(jsonPath, flatValues)

                val allValues = JSONObject()
                allValues.put("USER_SESSION_OBJECT", usrObj)

                var helper : DatabaseStore? = LovRegistry.getInstance(context)
                helper?.update("tb_data_obj",
                        hashMapOf(
                                "OBJECT_DATA" to allValues.toString(),
                                "OBJECT_TYPE" to "USER_SESSION_OBJECT"
                        )
                )
                helper = LovRegistry.getInstance(context)
                helper?.update("tb_data_obj",
                        hashMapOf(
                                "OBJECT_DATA" to "{}",
                                "OBJECT_TYPE" to "TEMP_OBJ"
                        )
                )
            } else {
                // Later saves set $.USER_SESSION_OBJECT.<jsonPath> in place, so a dotted jsonPath
                // becomes nested keys here.
                val sql = "update tb_data_obj set OBJECT_DATA = json_set(OBJECT_DATA,'$.USER_SESSION_OBJECT.${escapeLiteral(jsonPath)}',json('${escapeLiteral(flatValues)}')) where OBJECT_TYPE = \"USER_SESSION_OBJECT\""

                val downloadTable = LovRegistry.getInstance(context)
                downloadTable?.setFlag(sql,false)
            }
        }
    }

    // Keys from nested levels are merged without prefixes, so a key merged later overwrites an
    // earlier one of the same name.
    fun flattenObject(jObject: JSONObject): JSONObject {
        val flattenObj = JSONObject()
        val jsKeys = jObject.keys()

        while (jsKeys.hasNext()) {
            val key = jsKeys.next()
            val value = jObject.get(key)

            when {
                value is JSONObject -> mergeInto(flattenObj, flattenObject(value))
                // The array is re-parsed from its text into a fresh JSONArray before being
                // flattened.
                value is JSONArray -> mergeInto(flattenObj, flattenArray(JSONArray(value.toString())))
                // Any other value whose text contains "{" is tried as a JSON object and flattened;
                // if parsing fails, as with "a{b", it is kept unchanged under its own key.
                value.toString().contains("{") -> mergeInto(flattenObj, runCatching { flattenObject(JSONObject(value.toString())) }.getOrElse { JSONObject().put(key, value) })
                else -> flattenObj.put(key, value)
            }
        }
        return flattenObj
    }

    // Only object elements contribute; numbers, strings, nulls and nested arrays in the array are
    // skipped.
    fun flattenArray(jArray: JSONArray): JSONObject {
        val flattenObj = JSONObject()

        for (i in 0 until jArray.length()) {
            val nextObj = jArray.optJSONObject(i)
            if (nextObj != null) mergeInto(flattenObj, flattenObject(nextObj))
        }
        return flattenObj
    }

    // Copies every key of proessObject into userObject, overwriting existing ones, and returns the
    // same mutated userObject.
    fun mergeInto(userObject: JSONObject, proessObject: JSONObject) : JSONObject {

        val mergedKeys = proessObject.keys()

        while (mergedKeys.hasNext()) {
            val key = mergedKeys.next()
            userObject.put(key, proessObject[key])
        }
        return userObject
    }

}
