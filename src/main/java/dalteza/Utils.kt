/*
 * Groups the stateless helpers that the form, list, calendar and camera screens call. Expressions
 * that start with "$." or "$$." are resolved in one of three ways: through RuleRegistry, through
 * the values DbMiddleware stores, or through the presenter's control snapshot. Cursor readers are
 * passed to LovRegistry.transact and turn query results into JSON arrays or lists. Calendar
 * helpers write events, reminders and attendees through the CalendarContract provider, and
 * getCalendarId reads its columns by the positions in calendarProjection. Server image deletion
 * runs in a fixed chain: buildImageQuery, readImageFiles, buildDeleteRequest, then isDeleteSuccess
 * and markImagesDeleted. The only object-level state is the bundle field, the fingerprintErrors
 * map filled once in init, and calendarProjection.
 */
package dalteza

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.VectorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.mediauploadlibrary.model.ImageFile
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

import dataon.decimal.Api.APIV2
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Contact
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.activity.ContactsActivity
import dataon.decimal.view.activity.DashboardListviewActivity
import dataon.decimal.view.activity.DialogActivity
import dataon.decimal.view.activity.FormsActivity

import decimal.com.cameradataon.view.CameraActivity

import io.requery.android.database.sqlite.SQLiteDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Utils : JsonAccessor {
    var TAG: String = "Utils"

    /**
     * A Bundle shared through the object. No code in this object reads it or assigns it.
     */
    @JvmStatic
    var bundle: Bundle? = null

    /**
     * Requires mActionTaskDefinitionRow and activity to be non-null, because both are dereferenced
     * with !!. LATITUDE and LONGITUDE may be literals or "$."/"$$." expressions, and
     * evaluateExpression resolves them against the form's control data before they go into the
     * maps URL.
     */
    fun openNavigation(params: Params) {
        val latitude: String = params.mActionTaskDefinitionRow!!.optString("LATITUDE")
        val longitude: String = params.mActionTaskDefinitionRow!!.optString("LONGITUDE")
        val end_nav_from_curr: String = params.mActionTaskDefinitionRow!!.optString("NAVIGATE_FROM_CURRENT_LOCATION")
        // If either coordinate is missing, optString gives "" and the method does nothing. No
        // intent is started in that case.
        if (latitude != "" && longitude != "") {
            val lat = evaluateExpression(
                latitude,
                params.controlData,
                params.activity!!
            )
            val lng = evaluateExpression(
                longitude,
                params.controlData,
                params.activity!!
            )
            val uri: String
            // The match is exact and case-sensitive, so only "Y" adds a start point. When the
            // location helper or its last location is null, srcLat and srcLon are null and the URL
            // carries "saddr=null,null".
            uri = if (end_nav_from_curr == "Y") {
                val srcLat: Double? = CopManager.mLocationUtil?.getLocation()?.latitude
                val srcLon: Double? = CopManager.mLocationUtil?.getLocation()?.longitude
                "http://maps.google.com/maps?saddr=$srcLat,$srcLon&daddr=$lat,$lng"
            } else "http://maps.google.com/maps?daddr=$lat,$lng"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            params.activity!!.startActivity(intent)
        }
    }

    /**
     * Returns false for the 13 task types listed below, compared without regard to case, and true
     * for every other value. A missing TASK_TYPE gives "" through optString, which counts as
     * custom. For example, "sync_table" returns false and "MY_TASK" returns true.
     */
    fun isCustomTask(param: Params): Boolean {
        val taskType: String = param.mActionTaskDefinitionRow!!.optString("TASK_TYPE")
        return if (taskType.equals("ONLINE", ignoreCase = true) || taskType.equals(
                "LOCATION",
                ignoreCase = true
            ) || taskType.equals("RELOAD_APP_CONFIG", ignoreCase = true) || taskType.equals(
                "RECORD_SYNC",
                ignoreCase = true
            ) || taskType.equals("SYNC_TABLE", ignoreCase = true) || taskType.equals(
                "UPLOAD_IMAGE",
                ignoreCase = true
            ) || taskType.equals("IMPORT_CONTACT", ignoreCase = true) || taskType.equals(
                "CALL_OCR",
                ignoreCase = true
            ) || taskType.equals("ADD_WATERMARK", ignoreCase = true) || taskType.equals(
                "SHOW_MESSAGE",
                ignoreCase = true
            ) || taskType.equals("TASK_SLEEP", ignoreCase = true) || taskType.equals(
                "OPEN_THIRD_PARTY_APP",
                ignoreCase = true
            ) || taskType.equals("CAPTURE_IMAGE_TASK", ignoreCase = true)
        ) {
            false
        } else true
    }

    /**
     * Only strings that start with "$." or "$$." go to RuleRegistry.evaluate, and its result is
     * turned into a string. A null result from evaluate throws at the !!. Any other input,
     * including null, comes back unchanged, so "12.97" stays "12.97".
     */
    @JvmStatic
    fun evaluateExpression(
        expression: String?,
        controlData: HashMap<String, ArrayList<String>>,
        activity: Activity
    ): String? {
        return if (expression != null && (expression.startsWith("$.") || expression.startsWith(
                "$$."
            ))
        ) RuleRegistry.evaluate(
            expression,
            controlData,
            activity
        )!!
            .toString() else expression
    }

    /**
     * Reads the JSON text stored under the attribute id and turns it into a list of paths. The
     * result is never null: blank text, a Gson parse failure or a parse that yields null all give
     * an empty list.
     */
    fun getImagePaths(
        imageAssociatedAttributeId: String,
        context: Context,
        hasToTakeToDb: Boolean = false
    ): ArrayList<String> {
        val imageString: String
        imageString = DbMiddleware.getJsonString(imageAssociatedAttributeId, "", context)
        var imagePaths: ArrayList<String>?
        try {
            imagePaths = if (!AppUtils2.isBlankValue(imageString)) {
                // With hasToTakeToDb set, the stored text is returned unparsed as a single
                // element. For example, "[\"a.jpg\"]" comes back as a list holding that whole
                // string.
                if (hasToTakeToDb) return arrayListOf(imageString)
                Gson().fromJson<ArrayList<String>>(imageString, object : TypeToken<List<String?>?>() {}.type)
            } else
                null
        } catch (e: Exception) {
            Logger.logDebug("Camerahandler", e.message)
            imagePaths = null
        }
        return if (imagePaths == null) ArrayList() else imagePaths
    }

    /**
     * Writes the whole array to the file, replacing what was there. An IOException is logged and
     * swallowed, so the caller cannot tell a failed write from a good one. The finally block
     * closes the stream on both paths, including after the early return.
     */
    @JvmStatic
    fun writeFile(bytes: ByteArray, file: File) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            fos.write(bytes)
        } catch (e: IOException) {
            Logger.logDebug(TAG, e.toString())
            return
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                Logger.logDebug(TAG, e.toString())
            }
        }
    }

    @JvmStatic
    fun getMessage(defaultMessageId: Int, messageId: String, context: Context): String {
        var message: String = CopManager.getMessage(messageId, context)
        // The default resource text replaces the lookup result in three cases: it is blank, it is
        // the literal "Message ID Not Found", or it just echoes the id back. For example,
        // getMessage(R.string.x, "MSG_1", ctx) falls back when CopManager returns "MSG_1".
        val useDefault = AppUtils2.isBlankValue(message) || message == "Message ID Not Found" || message == messageId
        val defaultMessage: String = context.getString(defaultMessageId)
        if (useDefault) message = defaultMessage
        return message
    }

    /**
     * Each token that starts with "||$." and runs to the next space is replaced with the value
     * DbMiddleware stores for the token without its "||". For example, "Hi ||$.USER.NAME today"
     * becomes "Hi " plus the stored name plus " today". Runs of spaces are then collapsed. The
     * loop ends only when no "||$." is left in the string.
     */
    fun resolvePipeExpressions(o: String, context: Context): String {
        var expression = o
        var c = 0
        while (expression.contains("||$.")) {
            var subStr: String? = null
            // The search starts at the previous match position. Text before c has already been
            // substituted, so later tokens can only lie at or after it.
            c = expression.indexOf("||$.", c)
            if (expression.indexOf(" ", c) != -1) {
                val i: Int = expression.indexOf(" ", c)
                subStr = expression.substring(c, i)
            } else
                subStr = expression.substring(c)
            // Removes both pipes before the lookup, so the key passed on is "$.USER.NAME" and not
            // "||$.USER.NAME". String.replace then swaps every copy of the same token at once.
            val key = subStr.replace("\\|\\|".toRegex(), "").trim()
            expression = expression.replace(
                subStr,
                DbMiddleware.getJsonString(key, "", context)
            )
        }
        // Collapses runs of spaces, which appear when a stored value is empty. For example, "a  b"
        // becomes "a b".
        expression = Pattern.compile(" +").matcher(expression).replaceAll(" ")
        return expression
    }

    /**
     * A null activity is ignored. The keyboard is hidden only when some view has focus, because
     * that view's window token is what both calls use. Any exception is logged and not rethrown.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity != null) {
            try {
                val imm: InputMethodManager? =
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                if (activity.getCurrentFocus() == null || imm == null) {
                    return
                }
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()!!.getWindowToken(), 0)
                imm.hideSoftInputFromInputMethod(
                    activity.getCurrentFocus()!!.getWindowToken(),
                    0
                )
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    /**
     * Builds one JSONObject per row, with every column read as a string under its column name. An
     * empty or null cursor gives an empty array. A non-null cursor is always closed here, so
     * callers must not use it afterwards.
     */
    @JvmStatic
    fun cursorToJson(cursor: Cursor?): JSONArray {
        val resultSet = JSONArray()
        var rowObject: JSONObject
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    rowObject = JSONObject()
                    val columnNames: Array<String> = cursor.getColumnNames()
                    for (i in columnNames.indices) {
                        rowObject.put(
                            columnNames[i], cursor.getString(
                                cursor.getColumnIndex(
                                    columnNames[i]
                                )
                            )
                        )
                    }
                    resultSet.put(rowObject)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return resultSet
    }

    /**
     * The JSON object passed in maps the fixed output keys to the cursor's column names. For
     * example, if "PRIMARY_KEY_1" holds "CUST_ID", then the CUST_ID value is written under
     * PRIMARY_KEY_1. The cursor is closed at the end.
     */
    private fun cursorToSyncJson(cursor: Cursor?, jsonObject: JSONObject): JSONArray {
        val resultSet = JSONArray()
        var rowObject: JSONObject
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    rowObject = JSONObject()
                    rowObject.put(
                        "PRIMARY_KEY_1", cursor.getString(
                            cursor.getColumnIndex(
                                jsonObject.optString("PRIMARY_KEY_1")
                            )
                        )
                    )
                    rowObject.put(
                        "PRIMARY_KEY_2", cursor.getString(
                            cursor.getColumnIndex(
                                jsonObject.optString("PRIMARY_KEY_2")
                            )
                        )
                    )
                    rowObject.put(
                        "PRIMARY_KEY_3", cursor.getString(
                            cursor.getColumnIndex(
                                jsonObject.optString("PRIMARY_KEY_3")
                            )
                        )
                    )
                    rowObject.put(
                        "OBJECT_TYPE", cursor.getString(
                            cursor.getColumnIndex(
                                jsonObject.optString("OBJECT_TYPE")
                            )
                        )
                    )
                    // REC_SYNC_STATUS is copied only when the mapping names a column for it, so
                    // rows built from other mappings lack that key.
                    if (jsonObject.has("REC_SYNC_STATUS")) {
                        rowObject.put(
                            "REC_SYNC_STATUS", cursor.getString(
                                cursor.getColumnIndex(
                                    jsonObject.optString(
                                        "REC_SYNC_STATUS"
                                    )
                                )
                            )
                        )
                    }
                    // JSONObject.get throws JSONException when the key is absent, so the mapping
                    // must contain LV_CARD_DFN. A value that is not an array simply skips the card
                    // columns.
                    if (jsonObject["LV_CARD_DFN"] is JSONArray) {
                        val cardDefinitionDetails: JSONArray =
                            jsonObject.getJSONArray("LV_CARD_DFN")
                        var i = 0
                        val l = cardDefinitionDetails.length()
                        while (i < l) {
                            val attributeId: String = cardDefinitionDetails.getJSONObject(i)
                                .optString("ATTRIBUTE_ID")
                            // An attribute is copied only when the cursor has a column of that
                            // name. Card attributes without such a column are left out of the row
                            // and do not cause an error.
                            if (cursor.getColumnIndex(attributeId) != -1) rowObject.put(
                                attributeId,
                                cursor.getString(cursor.getColumnIndex(attributeId))
                            )
                            i++
                        }
                    }
                    resultSet.put(rowObject)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return resultSet
    }

    /**
     * Reads one column from every row of the view. The view and column names are placed straight
     * into the SQL text, so they must be valid identifiers. Returns null when LovRegistry has no
     * instance.
     */
    fun queryLatLng(viewName: String, activity: Context, latLngColumn: String): ArrayList<String>? {
        val dh = LovRegistry.getInstance(activity.applicationContext)
        return dh?.transact(
            { db: SQLiteDatabase? -> db?.rawQuery("SELECT $latLngColumn from $viewName", null) },
            { cursor: Cursor? -> readColumnValues(cursor, latLngColumn) }
        )
    }

    /**
     * Starts with moveToNext from before the first row, so every row is read. A null cursor gives
     * null and a cursor with no rows gives an empty list. The cursor is closed before returning.
     */
    fun readColumnValues(cursor: Cursor?, latLngColumn: String): ArrayList<String>? {
        if (cursor != null) {
            val latLongList = ArrayList<String>()
            while (cursor.moveToNext()) {
                val latitude = cursor.getString(cursor.getColumnIndex(latLngColumn))
                latLongList.add(latitude)
            }
            cursor.close()
            return latLongList
        }
        return null
    }

    /**
     * Does the same as queryLatLng, but selects two columns and pairs them row by row through
     * readLatLngPairs.
     */
    fun queryLatLngPairs(
        viewName: String,
        activity: Context,
        latColumn: String,
        longColumn: String
    ): ArrayList<Pair<String, String>>? {
        val dh = LovRegistry.getInstance(activity.applicationContext)
        return dh?.transact(
            { db: SQLiteDatabase? -> db?.rawQuery("SELECT $latColumn, $longColumn from $viewName", null) },
            { cursor: Cursor? -> readLatLngPairs(cursor, latColumn, longColumn) }
        )
    }

    /**
     * Each row becomes Pair(latitude, longitude) in cursor order, read as strings. A null cursor
     * gives null, and the cursor is closed once it has been read.
     */
    fun readLatLngPairs(
        cursor: Cursor?,
        latColumn: String,
        longColumn: String
    ): ArrayList<Pair<String, String>>? {
        if (cursor != null) {
            val latLongList = ArrayList<Pair<String, String>>()
            while (cursor.moveToNext()) {
                val latitude = cursor.getString(cursor.getColumnIndex(latColumn))
                val longitude = cursor.getString(cursor.getColumnIndex(longColumn))
                latLongList.add(Pair(latitude, longitude))
            }
            cursor.close()
            return latLongList
        }
        return null
    }

    /**
     * Multiplies by the display density. For example, 16 dp at density 2.0 gives 32.0 px, and the
     * value is not rounded.
     */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float {
        val resources: Resources = context.getResources()
        val metrics: DisplayMetrics = resources.getDisplayMetrics()
        return dp * metrics.density
    }

    /**
     * Selects the server's images (FILE_TYPE url: FILE_PATH holds the file's metadata, which
     * buildDeleteRequest reads) that are flagged deleted locally and not kept; deleteServerImages
     * sends exactly these for deletion.
     */
    @JvmStatic
    private fun buildImageQuery(): String {
        return """Select IMAGE_NAME,FILE_PATH
                |From tb_image_data_obj
                |Where FILE_TYPE='${PicDetail.TYPE_URL}' 
                |and FILE_DELETED='Y'
                |and KEEP_DELETED_IMAGE='N'
            """.trimMargin("|")
    }

    /**
     * A string that starts with "{" must parse as a JSONObject. A string that both starts with "["
     * and ends with "]" must parse as a JSONArray. When parsing fails, a warning is logged and
     * false is returned. An unterminated "[1,2" returns false without any parse attempt.
     * JSONObject and JSONArray instances count as JSON; anything else does not.
     */
    @JvmStatic
    fun isJsonString(json: Any?): Boolean {
        val boolean: Boolean
        boolean = if (json is String && json.startsWith("{")) {
            try {
                JSONObject(json as String)
                return true
            } catch (e: Exception) {
                Logger.logWarning("Not JSON", "Not a JSON String")
            }
            false
        } else if (json is String && (json as String).startsWith("[") && (json as String).endsWith("]")) {
            try {
                JSONArray(json as String)
                return true
            } catch (e: Exception) {
                Logger.logWarning("Not JSON", "Not a JSON String")
            }
            false
        } else {
            json is JSONObject || json is JSONArray || (json is String && json.startsWith("{"))
        }
        return boolean
    }

    /**
     * Both branches use only the network provider. The four-argument requestLocationUpdates
     * delivers callbacks on the calling thread's Looper, so the method must be called from a
     * thread that has one.
     */
    fun requestLocationUpdates(
        context: Context,
        locationListener: LocationListener,
        updateDistance: String
    ) {
        try {
            val locationManager: LocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With "Y", updates come every 5000 ms or 5 m of movement. Any other value gives 10 *
            // 60 * 1000 = 600000 ms (ten minutes) or 100 m.
            if (updateDistance.equals("Y", ignoreCase = true)) locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                5000, 5f, locationListener
            ) else
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    10 * 60 * 1000, 100f, locationListener
                )
        } catch (se: SecurityException) {
            // A missing location permission raises SecurityException. It is printed and swallowed,
            // so no updates are registered and the caller is not told.
            se.printStackTrace()
        }
    }

    /**
     * Returns true only when every permission listed is granted, and an empty list returns true.
     * The check uses checkCallingOrSelfPermission, so it also counts permissions held by an IPC
     * caller.
     */
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        var hasAllPermissions = true
        for (permission in permissions) {
            if (!hasPermission(context, permission)) hasAllPermissions = false
        }
        return hasAllPermissions
    }

    private fun hasPermission(context: Context, permission: String): Boolean {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sets FLAG_SECURE only in non-debug builds. This blocks screenshots of the window and keeps
     * its content off non-secure displays, while debug builds can still be captured.
     */
    @JvmStatic
    fun setSecureFlag(activity: Activity) {
        if (!BuildConfig.DEBUG && Build.VERSION.SDK_INT >= 11)
            activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
    }

    /**
     * The regex matches only when the whole string is exactly 12 digits. Only such strings reach
     * AadhaarValidator.validate, so "1234-5678-9012" fails without that check.
     */
    fun isValidAadhaar(aadharNumber: String): Boolean {
        val pattern: Pattern = Pattern.compile("\\d{12}")
        val matches: Boolean = pattern.matcher(aadharNumber).matches()
        return if (matches) (AadhaarValidator.validate(aadharNumber)) else matches
    }

    /**
     * Groups a 12-character string as 4-4-4 with single spaces, so "123456789012" becomes "1234
     * 5678 9012". Strings of any other length are returned unchanged.
     */
    fun formatAadhaar(aadhaarNumber: String): String {
        var number = aadhaarNumber
        if (number.length == 12) {
            number = "${number.substring(0, 4)} ${number.subSequence(4, 8)} ${number.substring(8, 12)}"
        }
        return number
    }

    /**
     * Opens the dashboard list screen for the given list definition id. The header name is passed
     * as an empty string.
     */
    fun openListView(mContext: Activity, listViewDefnId: String) {
        val intent = Intent(mContext, DashboardListviewActivity::class.java)
        intent.putExtra("listView", listViewDefnId)
        intent.putExtra("headerName", "")
        mContext.startActivity(intent)
    }

    /**
     * Asks for coarse and fine location together. The answer reaches the activity's
     * onRequestPermissionsResult with request code 10004, and that handler must check the same
     * code.
     */
    fun requestLocationPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            10004
        )
    }

    /**
     * Hours are dropped: only the minutes within the hour and the seconds are shown. For example,
     * 3725 s gives 3725 % 3600 = 125, then 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds, so the
     * result is "02:05".
     */
    @JvmStatic
    fun formatDuration(duration: Int): String {
        val min = duration % 3600 / 60
        val sec = duration % 60
        return "${padTwoDigits(min)}:${padTwoDigits(sec)}"
    }

    /**
     * Values from 0 to 9 get a leading zero, so 7 becomes "07". Values of 10 and above are printed
     * as they are, so 125 becomes "125".
     */
    fun padTwoDigits(value: Int): String {
        return when {
            value == 0 -> "00"
            value / 10 == 0 -> "0${value}"
            else -> value.toString()
        }
    }

    /**
     * Maps FingerprintManager error codes to readable text. The map is filled once in init and is
     * left empty on API levels below 23.
     */
    @JvmField
    val fingerprintErrors : HashMap<Int, String>

    init {
        fingerprintErrors = HashMap<Int, String>()
        // The FingerprintManager constants are read only on API 23 and above. Lookups on older
        // devices therefore return null.
        if (Build.VERSION.SDK_INT >= 23) {
            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE] =
                "The hardware is unavailable. Try again later."

            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_CANCELED] = "The operation was canceled because the fingerprint sensor is unavailable."

            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_NO_SPACE] = "there's not enough storage remaining to complete the operation"

            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_TIMEOUT] = "Error state returned when the current request has been running too long."

            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS] =
                "Error state returned when the sensor was unable to process the current image."

            fingerprintErrors[FingerprintManager.FINGERPRINT_ERROR_LOCKOUT] = "Operation was canceled because the API is locked out due to too many attempts."
        }
    }

    /**
     * A "$." path is looked up in DbMiddleware's stored values. A "$$." path returns the first
     * value in the presenter's control snapshot under the rest of the key, so "$$.NAME" reads
     * controlDataSnapshot["NAME"][0]. Other strings are returned unchanged.
     */
    fun resolvePath(context: Context, path: String, presenterInstance: FormViewPresenterImpl?): String {
        var fPath = path
        if(fPath.startsWith("$.")){
            return DbMiddleware.getJsonString(fPath, "", context)
        } else if (fPath.startsWith("$$.")){
            fPath = fPath.removePrefix("$$.")
            val value = presenterInstance?.controlDataSnapshot?.get(fPath)
            // A null presenter, or a key missing from the snapshot, throws here because of the !!
            // on value.
            fPath = value!!.get(0)
        }
        return fPath
    }

    // Builds the "LABEL VALUE" text from a single watermark object or an array of them
    private fun buildWatermarkText(watermark: Any?, presenterInstance: FormViewPresenterImpl?, context: Context): String {
        // Empty input gives empty text, so callers can pass a missing watermark definition
        // directly.
        if (watermark == null) {
            return ""
        }
        val watermarkString = StringBuilder()
        if (watermark is JSONObject) {
            watermarkString.append(watermark.optString("LABEL"))
            watermarkString.append(" ")
            val value: String = watermark.optString("VALUE")
            // The check looks for the markers anywhere in the value, but resolvePath resolves a
            // value only when it starts with a marker. A value such as "x $.A" therefore comes
            // back unchanged.
            if (!value.contains("$.") && !value.contains("$$.")) {
                watermarkString.append(value)
            } else {
                watermarkString.append(resolvePath(context, value, presenterInstance))
            }
        } else if (watermark is JSONArray) {
            if (watermark.length() > 0) {
                for (i in 0 until watermark.length()) {
                    // Every array entry starts with a newline, so the text for an array begins
                    // with "\n". For example, two entries give "\nDate 01\nUser A".
                    watermarkString.append("\n")
                    watermarkString.append((watermark.get(i) as JSONObject).optString("LABEL"))
                    watermarkString.append(" ")
                    val value: String = (watermark.get(i) as JSONObject).optString("VALUE")
                    if (!value.contains("$.") && !value.contains("$$.")) {
                        watermarkString.append(value)
                    } else {
                        watermarkString.append(resolvePath(context, value, presenterInstance))
                    }
                }
            }
        }
        return watermarkString.toString()
    }

    /**
     * Returns a calendar id as text. First choice is a calendar whose account name equals the
     * organizer mail. The fallback is a primary calendar, marked by ",default". If neither exists
     * the result is "0". addCalendarEvent splits on the comma to read both parts.
     */
    fun getCalendarId(curActivity: Activity, valueOrganizerMail: String) : String {
        var calId : String? = null

        var cur: Cursor? = null
        var cr: ContentResolver = curActivity.getContentResolver()
        var uri: Uri = CalendarContract.Calendars.CONTENT_URI
        var selection: String = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?))"
        var selectionArgs: Array<String?> = arrayOf(valueOrganizerMail)
        cur =cr.query(uri, calendarProjection, selection, selectionArgs, null)

        // When several calendars match, the loop leaves calId set to the last row's _ID. The
        // column positions come from calendarProjection.
        while (cur!!.moveToNext()) {
            var calID : Long = cur.getLong(0)
            var displayName  : String = cur.getString(2)
            var accountName : String = cur.getString(1)
            var ownerName : String = cur.getString(3)

            calId = calID.toString()

        }
        cur?.close()

        // This runs only when no calendar belongs to the organizer. IS_PRIMARY = 1 selects a
        // primary calendar instead.
        if(AppUtils2.isNullOrEmptyValue(calId)){
            // Fall back to the primary calendar
            val selection = "((" + CalendarContract.Calendars.IS_PRIMARY + " = ?))"
            val selectionArgs : Array<String?> = arrayOf(1.toString())
            val cur = cr.query(uri, calendarProjection, selection, selectionArgs, null)

            while (cur!!.moveToNext()) {
                val calID :  Long = cur.getLong(0)
                val displayName  : String = cur.getString(2)
                val accountName: String = cur.getString(1)
                val ownerName: String = cur.getString(3)

                // A primary id such as 42 becomes "42,default". The suffix tells addCalendarEvent
                // that the organizer's own calendar was not found.
                calId = calID.toString() +""+",default"
            }
            cur?.close()
        }

        return calId ?: "0"
    }

    /**
     * Inserts the event, then optionally a reminder and attendees, and returns the new event id.
     * The calendar read and write permissions must already be granted, because the provider calls
     * are made directly.
     */
    fun addCalendarEvent(
        curActivity: Activity,
        title: String?,
        description: String?,
        eventLocation: String?,
        eventStatus: Int,
        startTime: Long,
        isReminder: Boolean,
        isAddAttendees: Boolean,
        endTime: Long,
        valueOrganizerMail: String,
        valueAttendeeMail: String,
        eventAddOrganizer: String
    ): Long {

        // For example, "42,default" splits into ["42", "default"], and element 0 must parse as a
        // Long.
        val calId = getCalendarId(curActivity, valueOrganizerMail).split(",")

        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calId[0].toLong())
            put(CalendarContract.Events.TITLE, title)
            if(!AppUtils2.isNullOrEmptyValue(description))
                put(CalendarContract.Events.DESCRIPTION, description)
            if(!AppUtils2.isNullOrEmptyValue(eventLocation))
                put(CalendarContract.Events.EVENT_LOCATION, eventLocation)
            // An endTime of 0 means one hour after the start: 3600000 ms is 60 * 60 * 1000.
            if (endTime == 0L)
                put(CalendarContract.Events.DTEND, startTime + 3600000 )
            else
                put(CalendarContract.Events.DTEND, endTime )
            put(CalendarContract.Events.DTSTART, startTime)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.STATUS, eventStatus)
            put(CalendarContract.Events.HAS_ALARM, 1)
        }
        // The provider returns a URI whose last path segment is the new row id. The !! assumes the
        // insert succeeded.
        val uri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values)

        // get the event ID that is the last element in the Uri
        val eventID : Long = uri!!.getLastPathSegment().toLong()

        // The reminder fires 5 minutes before the start, as an alert.
        if (isReminder) {
            val values = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventID)
                put(CalendarContract.Reminders.MINUTES, 5)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            val uri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values)
        }


        if (isAddAttendees){
            // Three attendee formats are accepted. A JSON array of objects adds each one that
            // passes the Email check. Comma-separated text such as "a@x,b@y" adds each piece as it
            // stands. Any other text is added as one address.
            if(valueAttendeeMail.startsWith("[{")){
                val jsonArrayOfAttendeeMail = JSONArray(valueAttendeeMail)
                for (noOfArrays in 0 until jsonArrayOfAttendeeMail.length()) {
                    val attendeeMail = jsonArrayOfAttendeeMail.getJSONObject(noOfArrays)
                    if (attendeeMail.has("Email", true)) {
                        addAttendee(eventID, attendeeMail, curActivity, "content://com.android.calendar/attendees")
                    }
                }
            } else if(valueAttendeeMail.contains(",")){
               val mailArray = valueAttendeeMail.split(",")

                for(i in mailArray.indices){
                    addAttendee(eventID, mailArray[i], curActivity, "content://com.android.calendar/attendees")
                }
            } else {
                addAttendee(eventID, valueAttendeeMail, curActivity, "content://com.android.calendar/attendees")
            }

            // The organizer is added as an attendee only when the event went to the fallback
            // primary calendar and eventAddOrganizer is "Y".
            if(calId.size > 1){
                if(calId[1] == "default" && eventAddOrganizer == "Y"){
                    addAttendee(eventID, valueOrganizerMail, curActivity, "content://com.android.calendar/attendees")
                }
            }

        }

        return eventID
    }


    /*get calendar events*/
    fun getCalendarEvents(
        curActivity: Activity,
        fromDateInMillis: Long,
        toDateInMillis: Long
    ): JSONArray {

        val projection = arrayOf(
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.EVENT_LOCATION
        )
        var cur: Cursor? = null
        val cr: ContentResolver = curActivity.contentResolver
        val uri = CalendarContract.Events.CONTENT_URI

        // Selects events whose start falls between the two bounds, inclusive, and that are not
        // deleted. The millisecond values are written into the SQL text, so no selection arguments
        // are used.
        var selection: String? =
        ("(( " + CalendarContract.Events.DTSTART + " >= " + fromDateInMillis) + " ) AND ( " +
                CalendarContract.Events.DTSTART + " <= " + toDateInMillis + " ) AND ( " +
                CalendarContract.Events.DELETED + " != 1 ))"

        // A toDateInMillis of 0 replaces the upper bound with the current time plus one day.
        if(toDateInMillis == 0L){

            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, 1)

            selection =
                ("(( " + CalendarContract.Events.DTSTART + " >= " + fromDateInMillis) + " ) AND ( " +
                        CalendarContract.Events.DTSTART + " <= " + calendar.timeInMillis + " ) AND ( " +
                        CalendarContract.Events.DELETED + " != 1 ))"
        }

        val selectionArgs: Array<String>? = null

        cur =cr.query(uri, projection, selection, selectionArgs, null)

        val nameOfEvent: ArrayList<String> = ArrayList()

        val resultSet = JSONArray()
        var rowObject : JSONObject

        // Each row holds only TITLE and DESCRIPTION, positions 1 and 2 of the projection, under
        // their column names. A failed put is printed and that row is skipped.
        if (cur!!.getCount() > 0) {

            if (cur.moveToFirst()) {
                do {
                    try {
                        rowObject = JSONObject()
                        rowObject.put(cur.getColumnName(1), cur.getString(1))
                        rowObject.put(cur.getColumnName(2),cur.getString(2))
                        resultSet.put(rowObject)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    nameOfEvent.add(cur.getString(1))
                } while (cur.moveToNext())
            }
        }
        cur?.close()

        return resultSet
    }

    //add attendees
    fun addAttendee(eventID: Long, jsonObject: Any, curActivity: Activity, attendeesUriString: String) {
        // A JSONObject supplies its Email value, and any other object is used through toString.
        // Each attendee is stored as a required attendee who has already accepted.
        var attendeesValues = ContentValues().apply {
            put(CalendarContract.Attendees.EVENT_ID, eventID)
            if(jsonObject is JSONObject)
                put(CalendarContract.Attendees.ATTENDEE_EMAIL, jsonObject.getString("Email", true))
            else
                put(CalendarContract.Attendees.ATTENDEE_EMAIL, jsonObject.toString())
            put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE)
            put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_REQUIRED)
            put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED)
        }
        val attendeeUri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(attendeesUriString), attendeesValues)
    }

    /**
     * The order of these columns fixes the indexes getCalendarId reads: 0 is the id, 1 the account
     * name, 2 the display name and 3 the owner.
     */
    @JvmField
    val calendarProjection = arrayOf(
        CalendarContract.Calendars._ID,                           // 0
        CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
        CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
    )

    /**
     * Decodes the file at the given path on every call and keeps nothing between calls. It returns
     * whatever BitmapFactory gives for an unreadable file.
     */
    val bitmapCache: (String) -> Bitmap = { path: String -> BitmapFactory.decodeFile(path) }

    /**
     * NUMBER_ONLY is true only for "Y", and missing MIN_VALUE or MAX_VALUE arrive as 0. The picked
     * contacts return to the activity's onActivityResult with request code 1007.
     */
    fun openContactPicker(param: Params){
        val intent = Intent(param.activity, ContactsActivity::class.java)
        intent.putExtra("NUMBER_ONLY", param.mActionTaskDefinitionRow?.optString("NUMBER_ONLY")?.equals("Y"))
        intent.putExtra("MIN_VALUE", param.mActionTaskDefinitionRow?.optInt("MIN_VALUE"))
        intent.putExtra("MAX_VALUE", param.mActionTaskDefinitionRow?.optInt("MAX_VALUE"))
        param.activity?.startActivityForResult(intent, 1007)
    }

    /**
     * Reads errCode and errInfo from the PidData.Resp object of the response. Blank input returns
     * null before anything is parsed. A missing Resp leaves errorCode null, which takes the error
     * branch.
     */
    fun parseBiometricResponse(response: String?, mContext: Context): String? {
        var info: String? = null
        if (AppUtils2.isBlankValue(response)) return null
        val jsonRespAuth = JSONObject(response)
        val jsonPidData = jsonRespAuth.optJSONObject("PidData")
        val resp = jsonPidData?.optJSONObject("Resp")
        var errorCode: Int? = 0
        try {
            errorCode = resp?.optInt("errCode")
            info = resp?.optString("errInfo")
        } catch (e: JSONException) {
            Logger.logException(e)
            info = null
        }
        // On an error code the context is cast to Activity, so callers must pass one. errInfo is
        // still returned. A zero code with empty info returns null before the progress indicator
        // is hidden.
        if (errorCode == null || errorCode != 0) {
            CopManager.getMessage(errorCode.toString(), mContext as Activity)
        } else {
            if (TextUtils.isEmpty(info)) return null
        }
        AppUtils.hideProgress()
        return info
    }

    /**
     * Does the same as resolvePipeExpressions, except that every "||" is removed first. After
     * that, any "$." token up to the next space is replaced with its stored value. For example,
     * "||$.A ok" becomes "$.A ok" and then the stored A value plus " ok".
     */
    fun resolveDbExpressions(o: String, context: Context): String {
        var expression = o
        expression = expression.replace("\\|\\|".toRegex(), "")
        var c = 0
        while (expression.contains("$.")) {
            var subStr: String? = null
            c = expression.indexOf("$.", c)
            if (expression.indexOf(" ", c) != -1) {
                val i: Int = expression.indexOf(" ", c)
                subStr = expression.substring(c, i)
            } else subStr = expression.substring(c)
            val key = subStr.trim()
            expression = expression.replace(
                subStr,
                DbMiddleware.getJsonString(key, "", context)
            )
        }
        expression = Pattern.compile(" +").matcher(expression).replaceAll(" ")
        return expression
    }

    /**
     * Both arguments must be non-null: setTime(null) and the !! each throw. The result is built by
     * formatting and re-parsing at one-second precision, which drops milliseconds. For example,
     * 10:15:30.750 plus 5 gives 10:20:30.000.
     */
    @JvmStatic
    fun addMinutes(currentTime: Date?, addMinutes: Int?): Date? {
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val cal: Calendar = Calendar.getInstance()
        cal.setTime(currentTime)
        cal.add(Calendar.MINUTE, addMinutes!!)

        // The pattern has no explicit locale, so the default locale and time zone apply to both
        // the format and the parse.
        val updatedTimeStr = dateFormat.format(cal.getTime())
        var finalTime: Date?

        println(updatedTimeStr)
        try {
            finalTime = dateFormat.parse(updatedTimeStr)
        } catch (e: ParseException) {
            finalTime = null
            e.printStackTrace()
        }
        return finalTime
    }

    /**
     * Only direct children of the group are styled, and nested groups are not visited. Each radio
     * button or checkbox loses its default button drawable and is drawn as a shaped background.
     * Checked items get white text on selectColor. Unchecked items get black text with a
     * deSelectColor outline.
     */
    fun styleOptionButtons(
        viewGrp: ViewGroup,
        shape: String,
        selectColor: String,
        deSelectColor: String,
        activity: Activity
    ) {
        for (i in 0 until viewGrp.childCount) {
            val compView = viewGrp.getChildAt(i)
            if (compView is RadioButton) {
                val radioButton = compView
                radioButton.buttonDrawable = null
                // An unknown shape name keeps the view's current background. applyBackgroundColor
                // then styles it only if that background is a GradientDrawable or a
                // VectorDrawable.
                when (shape) {
                    "RECTANGLE" -> compView.setBackgroundResource(R.drawable.rectangle_radio_btn)
                    "OVAL" -> compView.setBackgroundResource(R.drawable.rectangle_oval_radio_btn)
                    "CURVE" -> compView.setBackgroundResource(R.drawable.rectangle_curve_radio_btn)
                }
                if (radioButton.isChecked) {
                    radioButton.setTextColor(Color.WHITE)
                    applyBackgroundColor(compView, selectColor, activity, true)
                } else {
                    radioButton.setTextColor(Color.BLACK)
                    applyBackgroundColor(compView, deSelectColor, activity, false)
                }
            } else if (compView is CheckBox) {
                val checkBox = compView
                checkBox.buttonDrawable = null // Disables default checkbox view
                when (shape) {
                    "RECTANGLE" -> compView.setBackgroundResource(R.drawable.rectangle_radio_btn)
                    "OVAL" -> compView.setBackgroundResource(R.drawable.rectangle_oval_radio_btn)
                    "CURVE" -> compView.setBackgroundResource(R.drawable.rectangle_curve_radio_btn)
                }
                if (checkBox.isChecked) {
                    checkBox.setTextColor(Color.WHITE)
                    applyBackgroundColor(compView, selectColor, activity, true)
                } else {
                    checkBox.setTextColor(Color.BLACK)
                    applyBackgroundColor(compView, deSelectColor, activity, false)
                }
            }
        }
    }

    fun applyBackgroundColor(
        view: View,
        color: String,
        activity: Activity,
        isChecked: Boolean
    ) {
        // mutate gives this view its own drawable state. Without it, recoloring would also change
        // every other view that uses the same drawable resource.
        val bgShape = view.background?.mutate()
        if (bgShape is GradientDrawable) {
            try {
                if (!isChecked) {
                    bgShape.setColor(Color.WHITE)
                    // Unchecked items get a white fill with a 2 px outline in the given color.
                    // Checked items are filled with the color and have no outline.
                    bgShape.setStroke(2, Color.parseColor(color))
                } else {
                    bgShape.setColor(Color.parseColor(color))
                    bgShape.setStroke(0, Color.parseColor(color))
                }
            } catch (e: Exception) {
                // Color.parseColor throws for strings such as "blue1" or "". The fallback then
                // uses a gray outline when unchecked, and a black fill with the library's primary
                // color when checked.
                if (!isChecked) {
                    bgShape.setColor(Color.WHITE)
                    bgShape.setStroke(2, Color.GRAY)
                } else {
                    bgShape.setColor(Color.BLACK)
                    bgShape.setStroke(
                        0,
                        ContextCompat.getColor(
                            activity,
                            com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary
                        )
                    )
                }
            }
        } else if (bgShape is VectorDrawable) {
            // A color string that does not parse gives tint 0, which is fully transparent.
            try {
                bgShape.setTint(Color.parseColor(color))
            } catch (e: Exception) {
                bgShape.setTint(0)
            }
        }
    }

    /**
     * Wraps the single data object in an array and sends it as a GETKYCDATA request through
     * APIV2.callServer. The progress indicator is shown here. Both callbacks are passed straight
     * through, and this method does not hide the indicator.
     */
    fun fetchAadhaarDetails(
        myData: JSONObject,
        activity: Activity,
        onFailure: (String?) -> Unit,
        onSuccess: (ArrayList<Response2>?) -> Unit
    ) {

        val jsonArray = JSONArray()
        jsonArray.put(myData)

        AppUtils.showProgress("Please wait getting aadhaar details...", activity)

        val jsonRequest = ServiceRequests.createJsonRequest("GETKYCDATA", jsonArray)

        APIV2.callServer(activity, { error -> onFailure(error) }, { response -> onSuccess(response) }, jsonRequest)
    }

    /**
     * Only codes 16 and 18 return true.
     */
    fun isRetryableCode(code: Int): Boolean {
        return (code == 16 || code == 18)
    }

    @JvmStatic
    /** List templates 16 and 18 are LvCardAdapter's cards; every other template is CardListAdapter's. */
    fun isInputList(templateId: Int): Boolean = templateId == 16 || templateId == 18

    /**
     * Reads every column of the view. cursorToSyncJson then keeps the key, type, sync-status and
     * card columns that jsonObject names, so jsonObject must carry LV_CARD_DFN.
     */
    @JvmStatic
    fun queryDashboardRecords(viewName: String, activity: Context, jsonObject: JSONObject): JSONArray? {
        val dh = LovRegistry.getInstance(activity.applicationContext)
        return dh?.transact(
            { db: SQLiteDatabase? -> db?.rawQuery("SELECT * from $viewName", null) }
        ) { cursor: Cursor? ->
            cursorToSyncJson(cursor, jsonObject)
        }
    }

    /**
     * Maps the listed document names, compared case-sensitively, to their fixed codes. Any other
     * name, including "pan" in lower case, returns 5.
     */
    fun getDocumentType(docType: String): Int {
        when (docType) {
            "BUSINESS_CARD" -> return 7
            "DL" -> return 3
            "VC" -> return 4
            "PAN" -> return 1
            "UID" -> return 2
            "PASSPORT" -> return 6
        }
        return 5
    }

    /**
     * Replaces each token of the form 'GETVALUE($...)' with the rule result wrapped in single
     * quotes. For example, "A = 'GETVALUE($.X)' AND" becomes "A = 'v' AND" when $.X evaluates to
     * v. Requires param.activity to be non-null.
     */
    fun resolveGetValues(o: String, param: Params): String {
        var expression = o
        var c = 0
        while (expression.contains("'GETVALUE($")) {
            var subStr: String? = null
            c = expression.indexOf("'GETVALUE($", c)
            if (expression.indexOf(" ", c) != -1) {
                val i: Int = expression.indexOf(" ", c)
                subStr = expression.substring(c, i)
            } else subStr = expression.substring(c)
            // The regex removes the leading "'GETVALUE(" and the trailing ")'", leaving the rule
            // key "$.X".
            val key = subStr.replace("^'GETVALUE\\(|\\)'$".toRegex(), "").trim()

            val value = (RuleRegistry.evaluate(key, param.controlData, param.activity!!) ?: "") as String
            // A null rule result becomes '' through the elvis fallback. Replacing every copy of
            // the token means repeated tokens are evaluated only once.
            expression = expression.replace(subStr, "'$value'")
        }
        expression = Pattern.compile(" +").matcher(expression).replaceAll(" ")
        return expression
    }

    /**
     * Picks the bitmap format from the extension of the source path, compared case-insensitively.
     * JPEG is the default, so ".jpeg", ".gif" and paths with no extension all give JPEG.
     */
    fun getCompressFormat(presenterImpl: FormViewPresenterImpl, source: String): Bitmap.CompressFormat {
        var fPath = source

        if(fPath.startsWith("$.")){
            fPath = presenterImpl.getLabel(fPath)
        }

        var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG

        // A label that holds a JSON array uses only its first path. For example, ["a.PNG","b.jpg"]
        // gives PNG.
        if(fPath.startsWith("[")){
            val jsonArray = JSONArray(fPath)
            fPath = jsonArray.optString(0)
        }

        if(fPath.endsWith(".png", true)) compressFormat = Bitmap.CompressFormat.PNG
        else if(fPath.endsWith(".jpg", true)) compressFormat = Bitmap.CompressFormat.JPEG
        else if(fPath.endsWith(".webp", true)) compressFormat = Bitmap.CompressFormat.WEBP

        return compressFormat
    }

    /**
     * Delegates to JsonFetcher.fetchString, with "" as the default when none is given.
     */
    @JvmStatic
    fun getStringWithDefault(jsonObject: JSONObject, key: String, defaultValue: String = ""): String {
        return JsonFetcher.fetchString(jsonObject, key, defaultValue)
    }

    /**
     * Entries that wrap their data in CURRENT_OBJECT are unwrapped before sorting. Every entry
     * must be a JSONObject, because getJSONObject throws otherwise.
     */
    @JvmStatic
    fun sortJsonArray(jsonArr: JSONArray): JSONArray {
        val sortedJsonArray = JSONArray()
        val arrayList = ArrayList<JSONObject>()
        for (i in 0 until jsonArr.length()) {
            if(jsonArr.getJSONObject(i).has("CURRENT_OBJECT"))
                arrayList.add(jsonArr.getJSONObject(i).getJSONObject("CURRENT_OBJECT"))
            else
                arrayList.add(jsonArr.getJSONObject(i))
        }

        // SORT_SEQUENCE is compared as a string, so "10" sorts before "9". A missing value is "",
        // which sorts first. The sort is stable, so equal keys keep their input order.
        arrayList.sortedWith(compareBy({it.optString("SORT_SEQUENCE")}))
            .forEach { sortedJsonArray.put(it) }

        return sortedJsonArray
    }

    /**
     * Delegates to JsonFetcher.fetchBoolean and passes the isNullable flag on.
     */
    @JvmStatic
    fun optBooleanValue(jsonObject: JSONObject, key: String, isNullable: Boolean = false): Boolean {
        return JsonFetcher.fetchBoolean(jsonObject, key, isNullable)
    }

    /**
     * Builds the single-entry request for the OTP login module. X_IN_REQUEST_ID is the time in
     * whole seconds, and X_REQUEST_ID is a new random UUID.
     */
    @JvmStatic
    fun buildOtpRequest(context: Context): ArrayList<HashMap<String, String>> {
        val tsLong = System.currentTimeMillis() / 1000

        val ts = tsLong.toString()

        val arr = ArrayList<HashMap<String, String>>()
        // Adding values key-value pair
         val uuid = UUID.randomUUID().toString()
        val values = HashMap<String, String>()
        values.put("X_GROUP_ID", "OTP_LOGIN_MODULE")
        values.put("X_MOBILE_NO","")
        values.put("X_IN_REQUEST_ID", ts)
        values.put("X_REF_DATA", "")
        values.put("X_REF_DATATYPE","")
        values.put("X_REQUEST_ID",  uuid)

        arr.add(values)

        // The same UUID is saved under xRequestId, so later code can read it from SessionPrefs for
        // this request.
        SessionPrefs.instance.saveString(context, SessionPrefs.instance.xRequestId, uuid)

        return arr
    }

    /**
     * Stores the current time as dd/MM/yyyy HH:mm:ss in the default locale and time zone under the
     * todayDateTime key.
     */
    @JvmStatic
    fun saveLastActiveTime(context: Context) {
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val date = Date()
        SessionPrefs.instance.saveString(context, SessionPrefs.instance.todayDateTime, format.format(date))
    }

    /**
     * Decides from REFRESH_FREQUENCY whether the dashboard needs a refresh. The last sync time
     * comes from the dashboard table row found through buildObjectParams.
     */
    fun shouldRefresh(activity: Context, data: JSONObject): Boolean {
        val refreshFrequency = data.optString("REFRESH_FREQUENCY")
        var lastRefTimeStamp: String? = null
        val dh = LovRegistry.getInstance(activity)
        if (dh != null) {
            val tableName: String = DatabaseHelper.DASHBOARD_TABLE
            lastRefTimeStamp = dh.fetchValue(
                tableName, "REC_SYNC_TIMESTAMP", buildObjectParams(),
                null, null
            )
        }

        // A missing or blank timestamp always forces a refresh, whatever the frequency, including
        // when LovRegistry has no instance.
        if (AppUtils2.isBlankValue(lastRefTimeStamp)) {
            return true
        }

        when (refreshFrequency) {
            "EVERY_TIME" -> {
                return true
            }
            "DAILY" -> {
                // DAILY refreshes only when getDaysElapsed returns more than 0.
                val daysElapsed = DateUtils.getDaysElapsed(lastRefTimeStamp)
                if (daysElapsed > 0)
                    return true
            }
            "WEAKLY" -> {
                // "WEAKLY" is the exact key. A refresh is needed when the week of the month has
                // advanced or when 7 or more days have passed.
                val weekOfRefreshTime = DateUtils.getWeekOfMonth(lastRefTimeStamp)
                val weekOfCurrentTime = DateUtils.getWeekOfMonth("")
                if (weekOfRefreshTime < weekOfCurrentTime || DateUtils.getDaysElapsed(lastRefTimeStamp) >= 7 || AppUtils2.isBlankValue(
                        lastRefTimeStamp
                    )
                )
                    return true
            }
            "MONTHLY" -> {
                val monthOfRefreshTime = DateUtils.getMonth(lastRefTimeStamp)
                val monthOfCurrentTime = DateUtils.getMonth("")
                if (monthOfRefreshTime != monthOfCurrentTime || AppUtils2.isBlankValue(
                        lastRefTimeStamp
                    )
                )
                    return true
            }
            "EVERY_LOGIN" -> if (!CopManager.isLoggedIn)
                return true
        }
        // Unknown frequencies return false, and so do EVERY_LOGIN while logged in and any
        // condition above that was not met.
        return false
    }

    /**
     * Identifies the dashboard row by the current object type and the id that ActivityLogger returns
     * for that type.
     */
    @JvmStatic
    fun buildObjectParams(): HashMap<String, String> {
        val objectParams : HashMap<String, String> = HashMap<String, String>()
        objectParams["OBJECT_TYPE"] = CopManager.objectType
        objectParams["OBJECT_PRI_KEY_1"] = ActivityLogger.getObjectId(CopManager.objectType)
        return objectParams
    }

    /**
     * %1s and %2s only set a minimum width of 1 and 2, so "A" and "B" give "Version A :  B", where
     * the 2-wide second field pads "B" to " B".
     */
    @JvmStatic
    fun formatVersion(buildName: String, versionName: String): String {
        return String.format("Version %1s : %2s", buildName, versionName)
    }

    /**
     * Shows a bottom-anchored, full-width dialog with the message. Both buttons dismiss the dialog
     * and then call their callback with "".
     */
    fun showSnackBar(
        activity: Activity,
        message: String,
        onOK: (String) -> Unit,
        onDismiss: (String) -> Unit,
        isCancellable: Boolean
    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_snack_bar)
        // The dialog is never cancelable, so back and outside taps do not dismiss it. Only the two
        // buttons close it.
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()

        val tvYes = dialog.findViewById<TextView>(dataon.decimal.R.id.tv_text1)
        val tvNo = dialog.findViewById<TextView>(dataon.decimal.R.id.tv_text2)


        val tvMessage: TextView = dialog.findViewById(dataon.decimal.R.id.tv_message_info)
        tvMessage.text = message

        // Despite the flag's name, true hides the second button and leaves only tv_text1.
        // View.findViewById returns the view itself when the id matches, so this hides tvNo.
        if(isCancellable){
            val tvText2: View = tvNo.findViewById(dataon.decimal.R.id.tv_text2)
            tvText2.visibility = View.GONE
        }

        tvYes.setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
            onOK("")
        }
        tvNo.setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
            onDismiss("")
        }
    }

    /**
     * Opens the numbered form in FormsActivity, or in DialogActivity for POPUP, and applies the
     * slide animation. If the id is blank or 0, no screen is opened and the listener is shown an
     * error message instead.
     */
    @JvmStatic
    @JvmOverloads
    fun openForm(
        activity: Activity,
        listener: FormView?,
        navigationFormId: String,
        previousFormId: Int,
        displayMessage: String,
        finishCurrent: Boolean,
        slideLeft: Boolean,
        formType: String = "FF",
        previousFormTask: String = "N"
    ) {
        // Every "F" in the id is removed, so "F12" becomes "12". The rest must be numeric, because
        // toInt throws otherwise.
        val formId = navigationFormId.replace("F", "")
        AppUtils.hideProgress()
        if (!AppUtils2.isBlankValue(formId) && formId.toInt() != 0) {
            val isDialog = activity is DialogActivity
            // A dialog screen with forms already on CopManager's stack finishes itself before the
            // next form opens.
            if (isDialog && CopManager.getFormIDData().size > 0) {
                activity.finish()
            }
            var canFinish = true
            // The request is dropped when the dialog would reopen the form last on the stack and
            // previousFormTask is "N". For example, last "F12" or "L12" with target "12" returns,
            // and the dialog has already been finished.
            if (isDialog && CopManager.getFormIDData().size > 0) {
                val lastFormId: String = CopManager.getFormIDData()[CopManager.getFormIDData().size - 1]
                if (lastFormId.replace("F", "").replace("L", "").equals(formId)
                    && previousFormTask == "N"
                ) {
                    return
                }
            }
            val intent: Intent
            // POPUP sets canFinish to false, so the calling screen is never closed behind a popup.
            if (formType.equals("POPUP")) {
                canFinish = false
                intent = Intent(activity, DialogActivity::class.java)
            } else {
                intent = Intent(activity, FormsActivity::class.java)
            }
            intent.putExtra("formId", formId)
            intent.putExtra("previousFormID", previousFormId)
            intent.putExtra("formType", formType)
            intent.putExtra("displayMessage", displayMessage)
            activity.startActivity(intent)
            if (slideLeft) {
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
            } else {
                activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
            }
            // A dialog removes its whole task. Other screens call finishAffinity, which also
            // finishes the activities below them in the task that share their affinity.
            if (finishCurrent && canFinish && isDialog) {
                activity.finishAndRemoveTask()
            } else if (finishCurrent && canFinish) {
                activity.finishAffinity()
            }
            return
        }
        listener?.showMessage("ERROR", "No Further forms")
    }

    /**
     * The Geocoder lookup is synchronous and asks for at most one result. A null location returns
     * "".
     */
    fun getAddressFromLocation(activity: Activity, location: Location?): String {
        var addressText = ""
        if (location == null) {
            return ""
        }
        var addresses: List<Address> = emptyList()
        try {
            addresses = Geocoder(activity, Locale.getDefault())
                .getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            addressText = activity.getString(R.string.service_not_available)
        } catch (e: IllegalArgumentException) {
            addressText = activity.getString(R.string.invalid_lat_long_used)
        }
        // A found address line replaces any error text. With no result and no exception, the
        // method returns "".
        if (!addresses.isEmpty()) {
            addressText = addresses[0].getAddressLine(0)
        }
        return addressText
    }

    /**
     * Follows a dotted path through nested objects. For example, {"a":{"b":"x"}} with "a.b" gives
     * "x". A key without a dot reads the top level directly.
     */
    @JvmStatic
    fun getNestedValue(jsonObject: JSONObject, keyName: String): String {
        if (keyName.contains(".")) {
            var tempJsonObject = jsonObject
            var tempKeyName = keyName
            while (tempKeyName.contains(".")) {
                val key = tempKeyName.substring(0, tempKeyName.indexOf("."))
                val value = tempJsonObject.opt(key)
                // If the path meets a string before the last segment, that string is returned at
                // once. A missing key returns "".
                tempKeyName = tempKeyName.replace("$key.", "")
                if (value is JSONObject) {
                    tempJsonObject = value
                    continue
                }
                if (value is String) {
                    return value
                }
                if (value == null) {
                    return ""
                }
            }
            return tempJsonObject.optString(tempKeyName)
        }
        return jsonObject.optString(keyName)
    }

    /**
     * Registers each rule object under its VALIDATION_GRP_ID, and a missing id becomes 0 through
     * optInt. A null array is ignored.
     */
    @JvmStatic
    fun addBusinessRules(array: JSONArray?) {
        if (array == null) {
            return
        }
        for (i in 0 until array.length()) {
            val jsonObject = array.optJSONObject(i)
            CopManager.addBussinessRule(jsonObject.optInt("VALIDATION_GRP_ID"), jsonObject)
        }
    }

    /**
     * Each path becomes a FILE-type PicDetail named after the file and dated by its last-modified
     * time. A missing file gives lastModified 0, which is the epoch. A null list returns an empty
     * list.
     */
    fun getPicDetails(list: List<String>?): ArrayList<PicDetail> {
        val picDetails = ArrayList<PicDetail>()
        if (list != null) {
            for (path in list) {
                val file = File(path)
                val picDetail = PicDetail(file.name, path)
                picDetail.setDate(Date(file.lastModified()))
                picDetail.setType("FILE")
                picDetails.add(picDetail)
            }
        }
        return picDetails
    }

    /**
     * Shows the files of an image control in the camera's gallery view, where pictures can be
     * looked at and deleted; the list comes back as a camera result (2606) and is saved through
     * the presenter's camera handler. The text on the images and its gravity belong to captured
     * pictures, so the preview does not draw them. Safe to call off the main thread.
     */
    fun openPreview(
        activity: Activity,
        config: CameraConfiguration,
        files: ArrayList<PicDetail>?,
        textOnImageData: Any?,
        presenter: FormViewPresenterImpl,
        textGravity: Int
    ) {
        // Sets the gallery flag on the caller's own configuration object, so it stays set if the
        // same object is reused.
        config.openGalleryView = true
        activity.runOnUiThread {
            AppUtils.hideProgress()
            decimal.com.cameradataon.view.CameraActivity.startActivity(activity, 2606, config, files, null, config.maxImage)
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, normally the main thread. After the delay, the activity and those below it that share
     * its affinity are finished.
     */
    @JvmStatic
    fun closeAppDelayed(activity: Activity, delayMillis: Long) {
        Handler().postDelayed({ activity.finishAffinity() }, delayMillis)
    }

    /**
     * Keeps the set's insertion order. If a put fails, the contacts added so far are still
     * returned.
     */
    @JvmStatic
    fun contactsToJson(contactItems: LinkedHashSet<Contact>): JSONArray {
        val contacts = JSONArray()
        try {
            for (contact in contactItems) {
                val contactJson = JSONObject()
                contactJson.put("name", contact.name)
                contactJson.put("phone_number", contact.phoneNumber)
                contactJson.put("only_number", contact.phoneNumberWithLast10)
                contacts.put(contactJson)
            }
            return contacts
        } catch (e: Exception) {
            e.printStackTrace()
            return contacts
        }
    }

    /**
     * Does nothing without a network connection or when no images match buildImageQuery. Server
     * errors are ignored. Only a response that isDeleteSuccess accepts clears the local flags.
     */
    fun deleteServerImages(context: Context, orgId: String, appId: String, storageId: String) {
        if (AppUtils2.isNetworkAvailable(context)) {
            val query = buildImageQuery()
            val dh = LovRegistry.getInstance(context)
            val list = dh?.transact(
                { db: SQLiteDatabase? -> db?.rawQuery(query, null) }
            ) { cursor: Cursor? ->
                readImageFiles(cursor)
            }
            // An empty list sends no request, so the server is never asked to delete zero files.
            if (list != null && list.size != 0) {
                val request = buildDeleteRequest(orgId, appId, storageId, list)
                APIV2.callServer(context, { }, { response ->
                    if (isDeleteSuccess(response)) markImagesDeleted(context, list)
                }, request)
            }
        }
    }

    /**
     * Each FILE_PATH must hold ImageFile JSON, whose id goes into the file id list. One request
     * carries all the files.
     */
    private fun buildDeleteRequest(orgId: String, appId: String, storageId: String, list: ArrayList<PicDetail>): JsonRequest {
        val requestArray = JSONArray()
        val requestObject = JSONObject()
        val fileIds = JSONArray()
        var refId = ""
        for (picDetail in list) {
            val file = Gson().fromJson(picDetail.path, ImageFile::class.java)
            fileIds.put(file.id)
            // Each loop iteration overwrites refId, so the request carries the last file's refId,
            // or "" when that is null.
            refId = if (file.refId == null) "" else file.refId!!
        }
        requestObject.put(AppConstants.FILE_IDS, fileIds)
        requestObject.put(AppConstants.STORAGE_ID, storageId)
        requestObject.put("orgId", orgId)
        requestObject.put("appId", appId)
        requestObject.put("refId", refId)
        requestArray.put(requestObject)
        return JsonRequest("DMSDELETEFILE", requestArray)
    }

    /**
     * Reads IMAGE_NAME and FILE_PATH from each row. A cursor with no rows leaves isAfterLast true
     * at once and gives an empty list. An exception part way through returns the rows read so far.
     */
    fun readImageFiles(cursor: Cursor?): ArrayList<PicDetail> {
        val list = ArrayList<PicDetail>()
        if (cursor != null) {
            try {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val name: String = cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
                    val path: String = cursor.getString(cursor.getColumnIndex("FILE_PATH"))
                    list.add(PicDetail(name, path))
                    cursor.moveToNext()
                }
            } catch (e: Exception) {
                Logger.logDebug(TAG, e.message)
            }
        }
        return list
    }

    /**
     * Success needs every one of these: the first response has no error, its first record has no
     * error, and the first data entry has status "SUCCESS", compared case-insensitively. Any other
     * case, including an empty list, returns false.
     */
    fun isDeleteSuccess(responseList: ArrayList<Response2>): Boolean {
        if (!responseList.isEmpty()) {
            val response = responseList[0]
            if (response.error == null) {
                if (response.records?.get(0)?.error == null) {
                    if (response.records!![0].data != null) {
                        if (response.records!![0].data!!.length() > 0) {
                            return "SUCCESS".equals(
                                (response.records!![0].data!!.get(0) as JSONObject).optString("status"),
                                true
                            )
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * "P" gives the play icon. Any other value, including "", gives the microphone icon.
     */
    fun getAudioDrawable(audioRecorderType: String, context: Context): Drawable {
        val drawable: Drawable
        if (audioRecorderType == "P") {
            drawable = context.getDrawable(R.drawable.ic_audio_play)
        } else {
            drawable = context.getDrawable(R.drawable.ic_mic_done)
        }
        return drawable
    }

    /**
     * Turns "a.jpg" into ["a.jpg"] through Gson's JsonArray. Empty input gives "".
     */
    private fun wrapInJsonArray(value: String): String {
        var result = ""
        if (value.isNotEmpty()) {
            try {
                val array = JsonArray()
                array.add(value)
                result = array.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    // Maps each image source to its kind: 0 = local file, 1 = url, 2 = stream or other path
    fun getImageSources(
        context: Context,
        mActionDfnRow: JSONObject,
        formViewPresenterImpl: FormViewPresenterImpl,
        filePath: String,
        wrapAsArray: Boolean = false
    ): LinkedHashMap<String, Int> {
        // Insertion order is kept, so callers load the bitmaps in the order the sources were
        // found.
        val sources = LinkedHashMap<String, Int>()
        if (filePath.startsWith("$.")) {
            var value = formViewPresenterImpl.getLabel(filePath)
            // Wrapping turns a single stored name into a one-element array. This sends it down the
            // database lookup path below.
            if (wrapAsArray) {
                value = wrapInJsonArray(value)
            }
            if (value.startsWith("[")) {
                val array = JSONArray(value)
                var urlRequested = false
                for (i in 0 until array.length()) {
                    val item = array.optString(i)
                    // Entries that start with "http" go in directly as URLs. Other entries are
                    // image names that are looked up in tb_image_data_obj, with single quotes
                    // doubled for the SQL literal.
                    if (!item.startsWith("https") && !item.startsWith("http")) {
                        val rows = DbMiddleware.queryRows(
                            context,
                            """
                                    Select IMAGE_STREAM,FILE_TYPE,FILE_PATH 
                                    from tb_image_data_obj 
                                    where IMAGE_NAME ='${item.replace("'", "''")}'""".trimIndent()
                        )
                        for (j in 0 until rows.size) {
                            val imageStream = rows[j]["IMAGE_STREAM"]
                            val fileType = rows[j]["FILE_TYPE"]?.uppercase()
                            // An IMAGE_STREAM value is itself the source and is given type 2. Only
                            // rows without a stream fall back to FILE_TYPE.
                            if (imageStream != null && !AppUtils2.isBlankValue(imageStream)) {
                                sources[imageStream] = 2
                            } else if (fileType != null && !AppUtils2.isBlankValue(fileType)) {
                                when (fileType) {
                                    "URL" -> if (!urlRequested) {
                                        // The child form is opened at most once per call, even if
                                        // several rows are URL type. Its callback adds each
                                        // returned path as type 1.
                                        formViewPresenterImpl.openChildForm(
                                            mActionDfnRow, false, Bundle(), filePath
                                        ) { urls -> urls.forEach { sources[it.path] = 1 } }
                                        urlRequested = true
                                    }
                                    "FILE" -> rows[j]["FILE_PATH"]?.let { sources[it] = 0 }
                                }
                            }
                        }
                    } else {
                        sources[item] = 1
                    }
                }
            } else if (!value.startsWith("https") && !value.startsWith("http")) {
                sources[value] = 2
            } else {
                sources[value] = 1
            }
        } else if (!filePath.startsWith("https") && !filePath.startsWith("http")) {
            sources[filePath] = 2
        } else {
            sources[filePath] = 1
        }
        // Drops empty keys, such as a blank label or an empty FILE_PATH.
        return sources.filterTo(LinkedHashMap()) { it.key.isNotEmpty() }
    }

    /**
     * Hides progress and starts the camera on the main thread through a coroutine, so callers may
     * use any thread. The watermark text is built there from the watermark definition.
     */
    @JvmStatic
    fun openCameraLibrary(
        activity: Activity,
        cameraConfiguration: CameraConfiguration,
        imageList: ArrayList<PicDetail>? = null,
        watermark: Any?,
        formViewPresenterImpl: FormViewPresenterImpl,
        cameraType: Int
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            AppUtils.hideProgress()
            CameraActivity.startActivity(
                activity,
                2606,
                cameraConfiguration,
                imageList,
                buildWatermarkText(watermark, formViewPresenterImpl, activity),
                cameraType
            )
        }
    }

    /**
     * Loads the sources one at a time, and the caller blocks on each get. Sources that decode to
     * null or have an unknown type are left out. A failed task throws ExecutionException, and the
     * executor is still shut down.
     */
    @JvmStatic
    fun getBitmaps(bitmapData: HashMap<String, Int>): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap?>()
        val executor = Executors.newSingleThreadExecutor()
        try {
            for ((key, value) in bitmapData) {
                bitmaps.add(loadBitmap(key, value, executor))
            }
        } finally {
            executor.shutdown()
        }
        return bitmaps.filterNotNull() as ArrayList<Bitmap>
    }

    /**
     * Type 0 decodes a file path, type 1 goes through CachedBitmapLoader and type 2 decodes Base64
     * text. Any other type returns null without submitting a task.
     */
    private fun loadBitmap(source: String, type: Int, executor: ExecutorService): Bitmap? {
        return when (type) {
            0 -> executor.submit(Callable { BitmapFactory.decodeFile(source) }).get()
            1 -> executor.submit(CachedBitmapLoader(source)).get()
            2 -> executor.submit(Callable {
                // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 throws
                // IllegalArgumentException inside the task.
                val bytes = Base64.decode(source, 0)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }).get()
            else -> null
        }
    }

    /**
     * Picks the text for CopManager.selectedLanguage from a JSON object, or from a string that
     * holds one. A missing or blank entry, or a plain string, gives the default value. For
     * example, {"fr":"Nom"} with selectedLanguage "fr" gives "Nom".
     */
    @JvmStatic
    fun getLocalizedValue(defaultValue: String, value: Any?): String {
        var result = defaultValue
        var languageValue = ""
        if (value is JSONObject) {
            val localized: String = value.optString(CopManager.selectedLanguage, "")
            if (!AppUtils2.isBlankValue(localized)) {
                result = localized
            }
            return result
        }
        if (value is String) {
            if (isJsonString(value) && value.startsWith("{")) {
                languageValue = JSONObject(value).optString(CopManager.selectedLanguage)
            }
            if (!AppUtils2.isBlankValue(languageValue)) {
                result = languageValue
            }
        }
        return result
    }

    fun saveImageStream(stream: String, context: Context, prefix: String): String {
        // No separator is added between filesDir and prefix. For example, prefix "/img" at time
        // 123 gives filesDir + "/img_123".
        val file = File("${context.filesDir}${prefix}_${System.currentTimeMillis()}")
        val imageBytes = Base64.decode(stream, 0)
        writeFile(imageBytes, file)
        return file.path
    }

    /**
     * Clears FILE_DELETED for each image name. Those rows then no longer match buildImageQuery's
     * FILE_DELETED='Y', so they are not sent for deletion again.
     */
    fun markImagesDeleted(context: Context, list: ArrayList<PicDetail>) {
        for (picDetail in list) {
            val keys = HashMap<String, String>()
            keys["IMAGE_NAME"] = picDetail.getPicName()
            val values = HashMap<String, String>()
            values["FILE_DELETED"] = ""
            LovRegistry.getInstance(context)?.storeMerged("tb_image_data_obj", keys, values)
        }
    }

}
