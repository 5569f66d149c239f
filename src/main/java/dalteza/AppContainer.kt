/*
 * AppContainer is a process-wide singleton that holds session values, configuration read from
 * files, and helpers for job scheduling, device and battery queries, and request batching.
 * Construction sets up the location provider and file persistor and loads the persisted
 * properties. It then starts a coroutine that reads the property master and sync configuration
 * files, parses sync groups and builds the property map, so getProperty can return null until that
 * finishes. The token, registration id, login id and app secret are read lazily from persisted
 * data, passed through a cipher on first access and cached until clearSession or a configuration
 * change clears them. Sync status updates change SyncTableBO objects in place and then rewrite the
 * whole sync group list to its file.
 */
package dalteza

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import com.dalnelix.R
import com.dalnelix.pwc.activity.DialogActivity
import com.dalnelix.pwc.model.DeviceDetails
import com.dalnelix.pwc.model.InitParams
import com.dalnelix.pwc.model.PWcData
import com.dalnelix.pwc.model.PlatwareProperties
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO
import com.dalnelix.pwc.sync.NotifService
import com.dalnelix.pwc.sync.SyncJobService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.max
import kotlin.reflect.KProperty
import kotlin.properties.ObservableProperty
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Instances come only from getInstance, which always passes the application context.
 */
class AppContainer private constructor(private var context: Context) {
    /**
     * Filled by parseSyncGroups during loadConfiguration, and only when background sync is
     * enabled; otherwise it keeps its previous value, which starts as null.
     */
    var syncGroups: ArrayList<SyncGroupBO>? = null
        private set
    var filePersistor: FilePersistor
        private set

    /**
     * loadProperties replaces this map in one assignment, and the field is volatile, so a reader
     * on another thread sees either the old map or the new one, never a half-built one.
     */
    @Volatile
    private var propertyMap: HashMap<String, String>? = null
    private var appSecret: String? = null

    private var loginId: String? = null
    private var token: String? = null
    private var registrationId: String? = null
    var locationProvider: LocationProvider
    private var key: String? = null

    /**
     * Assigned inside the launched coroutine, so it is still null for a short time after
     * construction.
     */
    private var syncJob: Deferred<Unit>? = null
    var cipher : CryptoHelper = HasherProvider.create(CipherType.AES)
        private set

    private var propertyMasterArray: JSONArray? = null
    private var syncConfigArray: JSONArray? = null
    var platwareProperties: PlatwareProperties? = null

    /**
     * The observed value starts at false, so the first true assigned to isConfigurationChanged
     * triggers a reload.
     */
    private val configChangedDelegate = ConfigChangeObserver(false, false, this)
    var isConfigurationChanged: Boolean by configChangedDelegate

    /**
     * filePersistor must be assigned before loadPlatwareProperties is called on it, and
     * configuration loading then runs off the calling thread.
     */
    init {
        this.locationProvider = LocationProvider(this.context)
        filePersistor = FilePersistor.getInstance(this.context)
        platwareProperties = filePersistor?.loadPlatwareProperties()

        GlobalScope.launch {
            syncJob = GlobalScope.async {
                loadConfiguration()
            }
        }
    }

    fun setDeviceKey(value: String?) {
    }

    /**
     * Stores into token; passing null makes the next getToken reload the value from persisted
     * properties.
     */
    fun setRegistrationIdKey(token: String?) {
        this.token = token
    }

    fun setRegistrationId(registrationId: String?) {
        this.registrationId = registrationId
    }

    fun getProperty(key: String): String? {
        return propertyMap?.get(key)
    }

    /**
     * Loads the token lazily: on a cache miss it reads the persisted token and runs cipher.process
     * with the decrypted key and an empty third argument. A null result is not cached, so the file
     * is read again on every call until a token exists.
     */
    fun getToken(): String? {
        if(token == null) {
            val properties = filePersistor?.loadPlatwareProperties()
            token = properties?.token
            // getDecryptedKey can generate a new key here when none is stored, so this read can
            // itself create key material.
            if(getDecryptedKey() != null && token != null) {
                token = cipher.process(getDecryptedKey()!!, token!!, "")
            }
        }
        return token
    }

    /**
     * Uses the same lazy pattern as getToken, applied to the persisted registration id.
     */
    fun getRegistrationId () : String? {
        if(registrationId == null) {
            val properties = filePersistor.loadPlatwareProperties()
            registrationId = properties?.registrationId
            if(getDecryptedKey() != null && registrationId != null) {
                registrationId =
                    cipher.process(getDecryptedKey()!!, registrationId!!, "")
            }
        }
        Logger2.debug("registration id", registrationId)
        return registrationId
    }
    

    fun setSecretKey(value: String?) {
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class is not safe to share across
     * threads; the default locale and time zone apply.
     */
    fun formatTime(time: Long): String {
        val currentDateTime = Date(time)
        val df = SimpleDateFormat("HH:mm:ss")
        return df.format(currentDateTime)
    }

    fun formatDate(time: Long, pattern: String = "dd-MM-yyyy HH:mm:ss"): String {
        val currentDateTime = Date(time)
        val df = SimpleDateFormat(pattern)
        return df.format(currentDateTime)
    }

    /**
     * Reads a file and treats two sentinel strings from the persistor as a missing file. Any other
     * text goes to rawReader. A null read fails the String cast, and that exception, like parse
     * errors, is caught, so every failure returns null.
     */
    fun <T> readConfigFile(fileName: String, rawReader: (String) -> T): T? {
        return try {
            val temp = filePersistor?.readFile(fileName)
            when (temp) {
                "no such file or directory", "ERROR" ->{
                    Logger2.error(fileName, temp)
                    null
                }
                else -> {
                    rawReader(temp as String)
                }
            }
        } catch (e: JSONException) {
            Logger2.error(TAG, e.message.toString(), e)
            null
        } catch (e: Exception) {
            Logger2.error(TAG, e.message.toString(), e)
            null
        }
    }

    fun setLoginId(loginId: String?) {
        this.loginId = loginId
    }

    /**
     * Reacts only to a false-to-true change. It reloads configuration synchronously on the thread
     * that set the flag, clears the cached token and registration id, and then sets the flag back
     * to false.
     */
    private class ConfigChangeObserver(initialValue: Boolean, startValue: Boolean, private val owner: AppContainer): ObservableProperty<Boolean>(startValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if(!oldValue && newValue) {
                owner.loadConfiguration()
                owner.setRegistrationIdKey(null)
                owner.setRegistrationId(null)
                // This reset fires afterChange again with old=true and new=false, which fails the
                // check, so the reload does not recur.
                owner.isConfigurationChanged = false
            }
        }
    }

    // Requests matching the predicate are batched up to 5 per group; all others get a group of their own.
    fun groupRequests(predicate: (RequestItem) -> Boolean, params: ArrayList<RequestItem>): ArrayList<ArrayList<RequestItem>> {
        // The key joins the request type name, service name, headers, endpoint and auth type, so
        // only requests that match on all five share a category. LinkedHashMap keeps categories in
        // the order they first appear.
        val startAuth = System.currentTimeMillis()
        val categorized = LinkedHashMap<String, ArrayList<RequestItem>>()
        params.forEach {
            val obj = it.requestType()
            val categoryKey = obj.name + it.serviceName() + it.headers() + it.endpoint() + it.authType().name
            val nextDirection = categorized.getOrPut(categoryKey) { arrayListOf() }
            nextDirection.add(it)
        }
        val authTimes = System.currentTimeMillis() - startAuth
        Logger2.debug(TAG, "time in auth $authTimes")
        val requestList = ArrayList<ArrayList<RequestItem>>()

        // Within a category, matching requests fill batches of at most 5; seven matching requests
        // become [5] and [2]. A request that fails the predicate is emitted at once as a single
        // group, so for [a, X, b] where only X fails, the result is [X] then [a, b].
        categorized.entries.forEach {request ->
            var thisRequest = ArrayList<RequestItem>()
            request.value.forEach { req ->
                if(predicate(req)){
                    if(thisRequest.size >= 5) {
                        requestList.add(thisRequest)
                        thisRequest = ArrayList()
                    }
                    thisRequest.add(req)
                } else {
                    // This local shadows the outer batch, so the current batch is left untouched.
                    val thisRequest = ArrayList<RequestItem>()
                    thisRequest.add(req)
                    requestList.add(thisRequest)
                }
            }
            // Flushes the trailing partial batch; a category made only of non-matching requests
            // leaves it empty, so nothing is added.
            if(thisRequest.size > 0) {
                requestList.add(thisRequest)
            }
        }
        return requestList
    }

    /**
     * Clears the session in memory and in the persisted properties and marks the session expired.
     * The cached app secret and decrypted key are not cleared.
     */
    fun clearSession() {
        registrationId = null
        token = null
        loginId = null
        val properties = filePersistor.loadPlatwareProperties()
        properties?.registrationId = null
        properties?.token = null
        properties?.modulus = null
        properties?.exponent = null
        properties?.loginId = null
        properties?.isSessionExpired = true
        filePersistor.savePlatwareProperties(properties)
    }

    /**
     * Uses job id 0, so scheduling again replaces the earlier job. The minimum latency is interval
     * minus 5 minutes, floored at 0, and the deadline is interval minutes. For interval 30 that
     * gives 25 min (1,500,000 ms) and 30 min; for interval 3 it gives 0 and 3 min.
     */
    fun scheduleNotification(context: Context, interval : Int) {
        try {
            val componentName = ComponentName(context, NotifService::class.java)
            val info = JobInfo.Builder(0, componentName)
                .setMinimumLatency(((max(interval,5)-5)*60*1000).toLong())
                .setOverrideDeadline((interval*60*1000).toLong())
                .setPersisted(true)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(info.build())
            Logger2.debug("Job schedular","job scheduled")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the passed object in place. saveSyncGroups writes syncGroups, so the change reaches
     * the file only if syncTableBO is an element of that list.
     */
    fun markSyncSuccess(syncTableBO: SyncTableBO, recordsCount: Int, lastserTime: String) {
        syncTableBO.lastSyncStatus = syncTableBO.flagOnSuccess
        syncTableBO.tableSyncStatus = "S"
        syncTableBO.lastSyncSuccessCount += 1
        syncTableBO.lastSyncTimestamp = TextUtils2.getTimestamp()
        syncTableBO.lastSyncRecordsCount = recordsCount
        syncTableBO.lastAttemptServerTimestamp  =lastserTime
        saveSyncGroups()
    }

    /**
     * Unlike markSyncSuccess, this leaves the sync timestamp and record count unchanged.
     */
    fun markSyncError(syncTableBO: SyncTableBO, errorRemarks: String) {
        syncTableBO.lastSyncStatus = syncTableBO.flagOnError
        syncTableBO.tableSyncStatus = "F"
        syncTableBO.attemptErrorRemark = errorRemarks
        syncTableBO.lastSyncErrorCount += 1
        saveSyncGroups()
    }

    /**
     * registerReceiver with a null receiver returns the last sticky battery intent without
     * registering anything. If no intent is returned, the 0 defaults make this false. A wireless
     * plug counts only when the status itself reports charging.
     */
    fun isCharging(context: Context): Boolean {
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                context.registerReceiver(null, ifilter)
            }

        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: 0
        val isCharging: Boolean = status == BatteryManager.BATTERY_STATUS_CHARGING

        // How are we charging?
        val chargePlug: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: 0
        val useCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
        val acCharge: Boolean = chargePlug == BatteryManager.BATTERY_PLUGGED_AC

        return useCharge || acCharge || isCharging
    }

    /**
     * JSONArray throws JSONException on malformed text, and readConfigFile catches it and returns
     * null.
     */
    private class SyncConfigParser : (String) -> JSONArray {
        override fun invoke(it: String) = JSONArray(it)
    }

    private class PropertyMasterParser: (String)-> JSONArray {
        override fun invoke(it: String) = JSONArray(it)
    }


    /**
     * When background sync is disabled this always returns true; when it is enabled, it depends on
     * whether the sync config file was loaded.
     */
    fun isSyncNeeded(initParams: InitParams): Boolean {
        if(initParams.isBackgroundSyncEnabled) {
            return syncConfigArray != null
        }
        return true
    }
    fun isRequestAllowed(asyncHttpRequestBOs: RequestItem): Boolean {
        return true
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    fun getAppVersion(): String {
        var version: String = ""
        try {
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * imeiNumber is filled with ANDROID_ID. The SIM serial is read only below Android 10. If that
     * read throws SecurityException, the fields already set are kept.
     */
    fun getDeviceDetails(): DeviceDetails {
        val details = DeviceDetails()
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager

            details.androidVersion = android.os.Build.VERSION.RELEASE
            details.imeiNumber = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            details.deviceModel = android.os.Build.MODEL
            details.deviceMake = Build.MANUFACTURER
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                details.simId = telephonyManager.getSimSerialNumber()
            }
        } catch (e: SecurityException) {
            Logger2.error(AppContainer::class.java.simpleName, "", e)
        }
        return details
    }

    /**
     * Job 101 is cancelled and then rescheduled, so repeated calls keep a single periodic job;
     * interval 15 gives a period of 900,000 ms. The platform raises periods under 15 minutes to 15
     * minutes.
     */
    fun schedulePeriodicSync(context: Context, interval : Int) {
        try {
            val componentName = ComponentName(context, SyncJobService::class.java)
            val info = JobInfo.Builder(101, componentName)
                .setPeriodic((interval*60*1000).toLong())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(101)
            jobScheduler.schedule(info.build())
            Logger2.debug("Job schedular","job scheduled")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Computes level divided by scale as a percentage, so 42 of 100 gives 42.0. It returns 50 when
     * the intent reports -1 for either extra.
     */
    fun getBatteryLevel(): Float {
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                context.registerReceiver(null, ifilter)
            }

        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 0

        val batteryPct: Float =
            if (level != -1 && scale != -1) {
                level / scale.toFloat() * 100
            } else {
                50f
            }
        return batteryPct
    }

    /**
     * Returns null when there are no properties or the database name is empty; otherwise it asks
     * DatabaseProvider for the database by name.
     */
    fun getDatabase(): SyncDatabase? {
        var database: SyncDatabase? = null

        if(platwareProperties != null && !TextUtils2.isEmpty(platwareProperties?.initParams?.databaseName)) {
            val databaseName = platwareProperties!!.initParams!!.databaseName!!
            database =
                DatabaseProvider.create(SyncFragmentArgs.ArgumentKeys.databaseConfig())
                    .getDatabase(context, databaseName)
        } else {
            Logger2.error(TAG, "Database is null")
        }
        return database
    }

    /**
     * Cached only once the result is non-null; until then, each call reads PWcData again and runs
     * KeyCipher.decrypt on it.
     */
    fun getAppSecret(): String? {
        if (appSecret == null) {
            val data: PWcData? = filePersistor.loadPwcData()
            appSecret = KeyCipher.decrypt(context, data?.appSecret)
        }
        return appSecret
    }

    /**
     * Follows the same lazy, decrypt-on-miss pattern as getAppSecret, applied to the persisted
     * login id.
     */
    fun getLoginId(): String? {
        if (loginId == null) {
            val properties = filePersistor.loadPlatwareProperties()
            loginId = KeyCipher.decrypt(context, properties?.loginId)
        }
        return loginId
    }

    /**
     * Decrypts a stored key, or generates a 16-digit one and keeps it as plaintext in memory. The
     * encrypted copy goes only into the in-memory properties object; this method does not call
     * savePlatwareProperties. When platwareProperties is null, the generated key is stored nowhere
     * but this field.
     */
    fun getDecryptedKey(): String? {
        if(key == null) {
            if (platwareProperties?.key != null) {
                key = KeyCipher.decrypt(context, platwareProperties?.key)
            } else {
                val sequenceNumber = generateSequenceNumber()
                key = sequenceNumber
                platwareProperties?.key = KeyCipher.encrypt(context, sequenceNumber)
            }
        }
        return key
    }

    /**
     * The subclass captures the generic List<SyncGroupBO> type, which Gson needs to build typed
     * elements.
     */
    private class SyncGroupListType : TypeToken<List<SyncGroupBO>>()

    /**
     * The result is always exactly 16 characters, each a digit from 0 to 9, and leading zeros are
     * possible.
     */
    fun generateSequenceNumber(): String {
        // 16 random digits from a cryptographically secure source
        val random = SecureRandom()
        val builder = StringBuilder()
        while (builder.length < 16) {
            builder.append(random.nextInt(10))
        }
        return builder.toString()
    }

    /**
     * Job 102 runs NotifService hourly and is cancelled before rescheduling so it is not
     * duplicated.
     */
    fun scheduleLocalSync() {
        try {
            val componentName = ComponentName(context, NotifService::class.java)
            val info = JobInfo.Builder(102, componentName)
                .setPeriodic((60*60*1000).toLong())
                .setPersisted(true)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(102)
            jobScheduler.schedule(info.build())
            Logger2.debug("Job local schedular","job scheduled")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val MSG_CONFIGURATION_LOAD = "All configuration file is loaded"
        const val MSG_LOCATION_UNAVAILABLE = "Location permission is unavailable"
        private val TAG = AppContainer::class.java.simpleName

        /**
         * Volatile so the unsynchronized null check in getInstance sees a fully constructed
         * instance.
         */
        @Volatile
        private var instance: AppContainer? = null

        fun setApplicationContext(applicationContext: Context?) {}

        /**
         * Before the double-checked creation, it replaces an existing instance's location provider
         * when that provider returns no location. On the first call, instance is null, so that
         * step does nothing.
         */
        fun getInstance(context: Context): AppContainer {
            setApplicationContext(context.applicationContext)
            val locationUnavailable = (instance?.locationProvider?.getLocation() == null)
            if (locationUnavailable) {
                instance?.locationProvider = LocationProvider(context.applicationContext)
            }
            if (instance == null) {
                synchronized(this) {
                    setApplicationContext(context.applicationContext)
                    if (instance == null) {
                        instance = AppContainer(
                            context.applicationContext
                        )
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Rereads the properties from disk and replaces the in-memory object. The sync files are read
     * only when background sync is enabled. An exception is logged, and any fields already
     * assigned keep their new values.
     */
    fun loadConfiguration() {
        try {
            platwareProperties = filePersistor?.loadPlatwareProperties()
            propertyMasterArray = readConfigFile("PROPERTY_MASTER_FILE.json",PropertyMasterParser())
            platwareProperties?.let {
                val initParameters = it.initParams
                if(initParameters != null && initParameters.isBackgroundSyncEnabled) {
                    syncConfigArray = readConfigFile("PROCESS_SYNC_CONFIG_GROUP_TABLE.json",SyncConfigParser())
                    syncGroups = parseSyncGroups()
                }
            }
            Logger2.debug(TAG, AppContainer.MSG_CONFIGURATION_LOAD)
            loadProperties()
        } catch (e: Exception) {
            e.message?.let {
                Logger2.error(TAG, it)
            }
        }
    }

    /**
     * Skips the session dialog when one is already showing, so repeated session failures do not
     * stack dialogs.
     */
    fun redirectToLogin() {
        try {
            if (!TextUtils2.isSessionDialogShowing(context)) {
                val bundle = Bundle()
                bundle.putString("message", context.getString(R.Strings.session_expired_dialog_message))
                DialogActivity.launcher.start(context, bundle, 3)
            }
        } catch (e: Exception) {
            Logger2.error("movetoLogin", e.message, e);
        }
    }

    /**
     * True only when an active network exists and reports both available and connected.
     */
    val isNetworkAvailable: Boolean
        get() {
            var status = true
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            if (netInfo == null || !netInfo.isAvailable || !netInfo.isConnected) {
                status = false
            }
            return status
        }

    /**
     * Writes to the same file that loadConfiguration reads, so later reloads see the updated sync
     * statuses.
     */
    fun saveSyncGroups() {
        try {
            val json = filePersistor.getPersistor().toJson(syncGroups)
            filePersistor.writeFile(json, "PROCESS_SYNC_CONFIG_GROUP_TABLE.json");

        } catch (e: Exception) {
            Logger2.error(TAG, e.message.toString(), e)
        }
    }

    /**
     * Converts the JSONArray to text and lets Gson parse it into SyncGroupBO objects. Only
     * NullPointerException is caught here; other parse failures reach loadConfiguration's handler.
     */
    fun parseSyncGroups(): ArrayList<SyncGroupBO>? {
        return try {
            val jsonCodec = Gson()
            if (syncConfigArray != null) {
                val type = SyncGroupListType().type
                jsonCodec.fromJson<Any>(syncConfigArray.toString(), type) as ArrayList<SyncGroupBO>?
            } else {
                null
            }
        } catch (npex: NullPointerException) {
            npex.printStackTrace()
            null
        }
    }

    /**
     * Joins a 15-character timestamp with a random number left-padded with zeros to 17 digits. A
     * random value of 123 gets 14 zeros first, so the usual length is 32 characters.
     */
    fun generateUniqueId(): String {
        val d = Date()
        val builder = StringBuilder()
        val df = SimpleDateFormat("yyMMddHHmmssSSS")
        val formattedDate = df.format(d)
        builder.append(formattedDate)
        var randomNum = Math.round(Math.random() * 10000000000000000L).toString()
        val len: Int = randomNum.length
        if (len < 17) {
            val x: Int = 17 - len
            for (y in 0 until x) {
                builder.append("0")
            }
        }
        builder.append(randomNum)
        return builder.toString()
    }


    /**
     * Maps each propertyName to its propertyValue, and for duplicate names the later entry wins.
     * optString yields an empty string for missing fields. A null or empty array leaves the
     * previous map in place.
     */
    fun loadProperties() {
        try {
            propertyMasterArray?.let {
                if (it.length() > 0) {
                    val newMap = HashMap<String, String>()
                    val propertyList = ArrayList<JSONObject>()
                    for (i in 0 until it.length()) {
                        propertyList.add(it.getJSONObject(i))
                    }
                    propertyList.forEach {
                        newMap.put(
                            it.optString("propertyName"),
                            it.optString("propertyValue")
                        )
                    }
                    propertyMap = newMap
                }
            }
        } catch (e: Exception) {
            Logger2.error(TAG, e.message)
        }
    }
}
