/*
 * Holds app-wide in-memory state in a single object: message definitions, ID-generation rules,
 * business validation rules, form definitions, JSON masters for menus, buttons and steppers, login
 * data and a location tracker. Loaders fill this state through the setters and other code reads it
 * by key. The setters must therefore run before lookups such as getMessage, getForm or
 * getIDGenerationObject, and a lookup of an absent key returns an empty or fallback value instead
 * of failing. selectedLanguage is the one field written through to SessionPrefs, so it lasts
 * across restarts.
 */
package dataon.decimal.Model.Manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import dataon.decimal.CopApplication
import dataon.decimal.Model.Pojo.AadhaarProperty
import dataon.decimal.Model.Pojo.LanguageModel
import dataon.decimal.Model.Pojo.LoginModel
import dataon.decimal.Model.Pojo.MessageBean
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dalteza.AppUtils2
import androidx.core.content.ContextCompat
import dalteza.LocationTracker
import dalteza.SessionPrefs
import dalteza.Utils
import org.json.JSONArray
import org.json.JSONObject

object CopManager {

    /**
     * Alias of the object itself, for callers that expect an instance field.
     */
    val instance: CopManager = this


    var isLoggedIn: Boolean = false

    @JvmStatic
    var dashboardTaskExecuted: Boolean = false

    @JvmStatic
    var aadhaarPropertyList: MutableList<AadhaarProperty>? = ArrayList()

    @JvmStatic
    var showVersionOnDrawer = false

    @JvmStatic
    var showFromDebugIcon: Boolean? = false

    @JvmStatic
    var enableInAppMessaging = false

    /**
     * The starting value is read from SessionPrefs when the object is first loaded, with "" if
     * nothing was saved; each assignment saves the new value back, including null.
     */
    @JvmStatic
    var selectedLanguage: String? = SessionPrefs.getString2(
        CopApplication.getInstance(),
        SessionPrefs.instance.languageSelected,
        ""
    )
        set(value) {
            field = value
            SessionPrefs.instance.saveString(
                CopApplication.getInstance(),
                SessionPrefs.instance.languageSelected,
                value
            )
        }

    /**
     * The accessors below hand out and replace this same list object; no copy is made.
     */
    var formID = ArrayList<String>()
    @JvmStatic
    fun getFormIDData(): ArrayList<String> {
        return formID
    }

    @JvmStatic
    fun setFormIDData(sectionData: ArrayList<String>) {
        formID = sectionData
    }

    /**
     * Message definitions keyed by message ID and filled by setMessageBean.
     */
    var msgMasterMap: HashMap<String, MessageBean> = HashMap()

    /**
     * For an unknown ID, a blank ID gives the message_ID_not_found string and any other ID comes
     * back as its own text. For a known ID, the display text goes through resolveDbExpressions and
     * is then replaced by getLocalizedValue using the message's language variants.
     */
    @JvmStatic
    fun getMessage(messageID: String?, context: Context): String {
        var msg = ""
        if (msgMasterMap.get(messageID) == null) {

            msg += if (AppUtils2.isBlankValue(messageID)) context.getString(R.string.message_ID_not_found) else messageID.toString()
        } else {
            msg += Utils.resolveDbExpressions(msgMasterMap.get(messageID)!!.msg_display, context)
            msg = Utils.getLocalizedValue(msg, msgMasterMap.get(messageID)?.msg_display_LANGUAGES)
        }

        return msg
    }


    @JvmStatic
    fun getMessageType(messageID: String): String {
        // Returns an empty string for an unknown ID, so callers can compare the result without
        // null checks.
        return if (msgMasterMap.get(messageID) == null) "" else msgMasterMap.get(messageID)!!.msg_type
    }

    /**
     * Business validation rules keyed by integer ID; getBussinessRule returns null for a missing
     * key.
     */
    var bussinessValidationRule = HashMap<Int, JSONObject>()

    var buttonMaster = JSONArray()

    @JvmStatic
    var navigationDrawerMaster = JSONArray()

    var formMaster = HashMap<String, JSONObject>()

    @JvmStatic
    var objectType = ""
    var activeObject = ""
    @JvmStatic
    var activeKey = ""
    @JvmStatic
    var currentActiveHolderPosition = 1

    var popUpBackgroundMap = HashMap<String, Bitmap>()

    @JvmStatic
    var loginModel: LoginModel? = null

    @JvmStatic
    var networkActions: ArrayList<JSONObject> = ArrayList()

    @JvmStatic
    var dashboardCreateActions: ArrayList<JSONObject> = ArrayList()

    @JvmStatic
    var StickyMenuMaster = JSONArray()

    @JvmStatic
    var stepperMaster = JSONArray()

    /**
     * ID-generation rules keyed by GROUP_NAME and read by IdGenerator.generateId.
     */
    var idGenerationMap = HashMap<String,JSONObject>()

    @JvmStatic
    var inAppMsgImageClickActions: ArrayList<JSONObject> = ArrayList()

    @JvmStatic
    var inAppMsgButtonClickActions: ArrayList<JSONObject> = ArrayList()

    @JvmStatic
    var entityDfn = JSONArray()

    @JvmStatic
    fun setIdGenerationRules(jsonArray: JSONArray) {
        // The map is cleared first, so each call replaces all rules, and when two entries share a
        // GROUP_NAME the later one wins. Each entry's BUS_VALIDATION_GRP_DFN is also registered
        // through Utils.addBusinessRules.
        idGenerationMap.clear()
        for (i in 0..(jsonArray.length() - 1)) {
            var valObj = jsonArray.optJSONObject(i)
            idGenerationMap.put(valObj.optString("GROUP_NAME"), valObj)
            Utils.addBusinessRules(valObj.optJSONArray("BUS_VALIDATION_GRP_DFN"))
        }
    }


    fun getIDGenerationObject(refKey: String): JSONObject {
        // An unknown key gives a fresh empty JSONObject that is not stored, so generateId sees an
        // empty rule.
        return idGenerationMap.get(refKey) ?: JSONObject()
    }


    @JvmStatic
    var languageManager: List<LanguageModel> = ArrayList()

    fun setBussinessValidationRules(bussinessValidationRule: HashMap<Int, JSONObject>) {
        this.bussinessValidationRule = bussinessValidationRule
    }

    /**
     * Adds a rule under key or replaces the one already there.
     */
    fun addBussinessRule(key: Int, ruleObject: JSONObject) {
        if (bussinessValidationRule == null) bussinessValidationRule = HashMap()
        bussinessValidationRule.put(key, ruleObject)
    }

    fun getBussinessRule(key: Int?): JSONObject? {

        return bussinessValidationRule.get(key)

    }


    fun setFormsMaster(forms: HashMap<String, JSONObject>) {
        formMaster = forms
    }

    fun getForm(key: Int): JSONObject {
        // Form keys are stored as strings, so key 12 looks up "12"; a missing form gives an empty
        // JSONObject.
        return formMaster.get(key.toString()) ?: JSONObject()
    }

    public fun setMessageBean(messageMaster: Map<String, MessageBean>) {
        // Existing messages are cleared only when the new map has entries, so an empty map leaves
        // the old messages in place; putAll runs in every case.
        if (!messageMaster.isEmpty())
            msgMasterMap.clear()
        msgMasterMap.putAll(messageMaster)
    }

    @JvmField
    var mLocationUtil: LocationTracker? = null

    @JvmStatic
    fun startLocationUtils(mContext: Context) {
        // The tracker is created once, with the first context passed in; later calls reuse it and
        // only restart its updates.
        if (mLocationUtil == null)
            mLocationUtil = LocationTracker(mContext)
        mLocationUtil?.startUpdates()
    }

    fun stopLocationUtils() {
        // Does nothing if startLocationUtils was never called.
        mLocationUtil?.stopUpdates()
    }

    fun checkLocationPermission(mContext: Context): Boolean {
        // Below API 23, permissions are granted at install time, so the result is true. From API
        // 23 on, either fine or coarse location being granted is enough.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            mContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }


    fun setAadhaarPropertyList(aadhaarObject: JSONObject, context: Context) {
        // Each call appends a new entry instead of replacing the list; keys absent from
        // aadhaarObject become empty strings through optString.
        val property = AadhaarProperty()
        property.wadhVersion = aadhaarObject.optString("WADH_VERSION")
        property.aadhaarEnvoriment = aadhaarObject.optString("AADHAR_ENVIRONMENT")
        property.deviceType = aadhaarObject.optString("DEVICE_TYPE")
        property.aadhaarUrl = aadhaarObject.optString("AADHAR_URL")
        property.strVersion = aadhaarObject.optString("STR_VERSION")
        property.aadhaarVersion = aadhaarObject.optString("APK_VERSION")
        property.fType = aadhaarObject.optString("F_TYPE")
        property.fCount = aadhaarObject.optString("F_COUNT")
        property.format = aadhaarObject.optString("FORMAT")
        property.posh = aadhaarObject.optString("POSH")
        property.timeout = aadhaarObject.optString("TIMEOUT")
        property.pidver = aadhaarObject.optString("PIDVER")
        // Skipped if the list has been set to null.
        aadhaarPropertyList?.add(property)
    }
}
