/*
 * Stores and reads app session values in one private SharedPreferences file named by PREF_NAME.
 * The companion object holds the shared instance and the key strings, and its static helpers read
 * through instance.getPrefs, so reassigning a key or PREF_NAME at runtime affects every later read
 * and write. Each save method writes one key through an editor and applies it, and clearPrefs
 * empties the whole file. The read-only properties at the end return key names, not stored values,
 * so callers pass them to the save and get methods.
 */
package dalteza

import android.content.Context
import android.content.SharedPreferences
import dataon.decimal.Model.Pojo.Device_Info_Details

class SessionPrefs {

   /**
    * Static members are exposed to Java through JvmField and JvmStatic, and every key string
    * except DASHBOARD_NAVIAGTION_SET is a var that can be reassigned.
    */
   companion object {
       @JvmField
       val instance=SessionPrefs()

  var LOGIN_ID = "Login"
  var LOGIN_ID_V2 = "LOGIN_ID_V2"
  var LOGIN_WITH_OTP = "login_with_otp"
  var OTP = "otp"
  var TIMER = "TIMER"
  var RESPONSE_MESSAGE = "RESPONSE_MESSAGE"
  var OTP_SCREEN_HEAD = "otpScreenHead"
  var MOBILE_NO = "mobile_no"
  var REQUEST_ID = "requestId"
  var IS_LOGGED_IN = "isLoggedIn"
  var TODAY_DATE_TIME = "TODAY_DATE_TIME"
  var SAVE_DATE = "saveDate"
  var IMEI_NUMBER = "imei_Number"
  var DEVICE_MODEL = "deviceModel"
  var DEVICE_MAKE = "deviceMake"
  var OS_MODEL = "os_Model"
  var USER_NAME = "user_name"
  var LAST_LOGIN = "last_login"
  var USER_ROLE = "role"
  var IS_PHONE_PASS_REQUIRED = "is_phone_pass_required"
  var QUERIES_VERSION = "VERSION"
  var IS_DB_CREATED = ""
  var X_REQUEST_ID = "X_REQUEST_ID"
  var PREF_NAME = "cop_ea_pref"
  var IS_PATTERN_FINGER_ENABLE = "IS_PATTERN_FINGER_ENABLE"
  const val DASHBOARD_NAVIAGTION_SET = "dashboard_navigation_set"
  var IS_OFFLINE_LOGIN_DISABLED = "IS_OFFLINE_LOGIN_DISABLED"
  var IS_APP_CORRUPT = "IS_APP_CORRUPT"
  var KEY_MSESSION_DIALOG = "mSessionDialog"
  var LANGUAGE_SELECTED = "LANGUAGE_SELECTED"
  var LANGUAGE_TASK_TRIGGERED = "LANGUAGE_TASK_TRIGGERED"
  var LANGUAGE_CHANGED = "LANGUAGE_CHANGED"


           // Uses the V2 login id when the stored login id is empty.
           @JvmStatic
           fun buildLoginId(context: Context): String {
               // A missing LOGIN_ID reads as the empty default, so the V2 id is resolved whenever
               // the emptiness check accepts the stored LOGIN_ID.
               if (AppUtils2.isNullOrEmptyValue(getString2(context, LOGIN_ID, ""))) {
                   val profileUrl = UserDisplayNameResolver(context)
                   return profileUrl.resolve(
                       getString2(context, LOGIN_ID_V2, ""),
                       Device_Info_Details.getImei(context)
                   )
               }
               // Both branches pass the device IMEI to the resolver, and only the stored id
               // differs: LOGIN_ID_V2 above and LOGIN_ID here.
               val p = UserDisplayNameResolver(context)
               return p.resolve(
                   getString2(context, LOGIN_ID, ""),
                   Device_Info_Details.getImei(context)
               )
           }

           /**
            * Returns exactly what buildLoginId returns, with no other work.
            */
           @JvmStatic
           fun fetchLoginId(context: Context): String {
               return buildLoginId(context)
           }
           /**
            * The third argument is the default returned when the key is absent, so a null default
            * can give a null result.
            */
           @JvmStatic
           fun getString2(context: Context, key: String, value: String?): String? {
               return instance.getPrefs(context).getString(key, value)
           }

           /**
            * Returns the key name for the mobile number, not a stored number, so the value must be
            * read with getString2 using this key.
            */
           @JvmStatic
           fun getMobileNo(): String {
               return MOBILE_NO
           }

       }
    /**
     * apply changes the in-memory values at once and writes to disk in the background, so a later
     * read in this process sees the new value.
     */
    fun saveString(context: Context, key: String, value: String?) {
        val e = getPrefs(context).edit()
        e.putString(key, value)
        e.apply()
    }
    /**
     * The file is looked up by the current PREF_NAME on each call, and no handle is cached here.
     */
    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        val e = getPrefs(context).edit()
        e.putBoolean(key, value)
        e.apply()
    }

    fun getBoolean2(context: Context, key: String, value: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, value)
    }

    fun saveInt(context: Context, key: String, value: Int) {
        val e = getPrefs(context).edit()
        e.putInt(key, value)
        e.apply()
    }

    fun saveLong(context: Context, key: String, value: Long) {
        val e = getPrefs(context).edit()
        e.putLong(key, value)
        e.apply()
    }

    fun getLong2(context: Context, key: String, value: Long): Long {
        return getPrefs(context).getLong(key, value)
    }

    /**
     * Removes every key in the file, including login and language flags.
     */
    fun clearPrefs(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
    /**
     * Each property from here on returns the current key name from the companion; for example,
     * userName gives "user_name", and a reassigned key shows up here too.
     */
    val responseMessage: String
        get() = RESPONSE_MESSAGE

    val otpScreenHead: String
        get() = OTP_SCREEN_HEAD

    val requestId: String
        get() = REQUEST_ID

    val isLoggedIn: String
        get() = IS_LOGGED_IN

    val saveDate: String
        get() = SAVE_DATE

    val imeiNumber: String
        get() = IMEI_NUMBER

    val deviceModel: String
        get() = DEVICE_MODEL

    val deviceMake: String
        get() = DEVICE_MAKE

    val userName: String
        get() = USER_NAME

    val lastLogin: String
        get() = LAST_LOGIN

    val userRole: String
        get() = USER_ROLE

    val isPhonePassRequired: String
        get() = IS_PHONE_PASS_REQUIRED

    val queriesVersion: String
        get() = QUERIES_VERSION

    val isDbCreated: String
        get() = IS_DB_CREATED

    val xRequestId: String
        get() = X_REQUEST_ID

    /**
     * JvmName gives Java the getter getIsPatternFingerEnable instead of the default
     * isPatternFingerEnable for a property starting with "is".
     */
    @get:JvmName("getIsPatternFingerEnable")
    val isPatternFingerEnable: String
        get() = IS_PATTERN_FINGER_ENABLE

    val loginId: String
        get() = LOGIN_ID

    val loginIdV2: String
        get() = LOGIN_ID_V2

    val loginWithOtp: String
        get() = LOGIN_WITH_OTP

    val otp: String
        get() = OTP

    val timer: String
        get() = TIMER

    val osModel: String
        get() = OS_MODEL

    val todayDateTime: String
        get() = TODAY_DATE_TIME

    /**
     * The same rename gives Java getIsOfflineLoginDisabled.
     */
    @get:JvmName("getIsOfflineLoginDisabled")
    val isOfflineLoginDisabled: String
        get() = IS_OFFLINE_LOGIN_DISABLED

    val isAppCorrupt: String
        get() = IS_APP_CORRUPT

    val keyMsessionDialog: String
        get() = KEY_MSESSION_DIALOG

    val languageSelected: String
        get() = LANGUAGE_SELECTED

    val languageTaskTriggered: String
        get() = LANGUAGE_TASK_TRIGGERED

    val languageChanged: String
        get() = LANGUAGE_CHANGED
}
