/*
 * Implements the client: requests are grouped by task, an init request either registers or loads
 * configuration through CallServerInit, and service or authenticate requests are validated,
 * re-initialized when invalid, then sent with CallServerImpl. Before a send, a stale property
 * timestamp triggers a PROPERTYMASTER fetch, after which postValidationOnPropertyMaster may show
 * an upgrade dialog and then hold or fail the call. Calls held for an optional upgrade live in
 * companion state shared across instances until later() releases them. A request list with several
 * task groups can produce one callback outcome per group.
 */
package com.dalnelix.pwc.model

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalnelix.pwc.activity.DialogActivity
import com.dalnelix.pwc.model.PWCClinentImplKt.isGreaterThan
import com.dalnelix.pwc.sync.syncUI.SyncActicity
import dalteza.CallServerImpl
import dalteza.HeaderKeys
import dalteza.InitRequest
import dalteza.Logger2
import dalteza.PreferenceStore
import dalteza.AppContainer
import dalteza.RequestItem
import dalteza.RequestValidator
import dalteza.Response2
import dalteza.ResponseCallback3
import dalteza.ServiceRequests
import dalteza.StringUtil
import dalteza.SyncDatabase
import java.util.ArrayList
import java.util.HashMap

class PWCClinentImpl(val mContext: Context) : PWCClient() {


    companion object {
        val TAG: String = PWCClinentImpl::class.java.simpleName!!

        /**
         * Continuations of sendRequest calls waiting on the optional-upgrade dialog, guarded by
         * the list's own monitor and shared by every instance because they sit in the companion.
         */
        private val heldForLater = ArrayList<() -> Unit>()
        /**
         * Version the user last chose "Later" for; a call meeting that same optional version goes
         * on at once, while a different one shows the dialog again, e.g. after later("2.1") a
         * server value of "2.2" holds calls again.
         */
        private var laterPickedFor: String? = null

        /** "Later" on the optional newer version's dialog (IdleTimePresenter): the held calls go on. */
        fun later(version: String?) {
            // The list is copied and cleared under the lock and the calls run after it is
            // released, so held calls never run inside the lock; calls arriving meanwhile for the
            // same version already see laterPickedFor set and continue at once.
            val calls = synchronized(heldForLater) {
                laterPickedFor = version
                heldForLater.toList().also { heldForLater.clear() }
            }
            calls.forEach { it.invoke() }
        }
    }

    /**
     * Resolved once at construction; it supplies the app version, properties, session clearing,
     * database and file persistor used below.
     */
    private val mPWCUtils: AppContainer = AppContainer.getInstance(mContext)


    /**
     * Only InitRequest is accepted. The session is cleared on a first run, when no version is
     * stored, or when the running app version is greater than the stored one, e.g. stored "1.2"
     * and running "1.3". CallServerInit then decides between three outcomes: failure, registration
     * first, or loading configuration.
     */
    private fun initializePlatware(request: RequestItem, callback: ResponseCallback3<ArrayList<Response2>>) {
        if (request is InitRequest) {

            val pref = PreferenceStore(mContext)
            val prevVersion = pref.getPreferences()
                .all["last_reg_app_version"] as String?
            if (prevVersion == null || isGreaterThan(
                    mPWCUtils.getAppVersion(), prevVersion
                )
            ) {
                mPWCUtils.clearSession()
            }
            val init = CallServerInit(mContext, (request as InitRequest).initParams, callback)
            val properties: PlatwareProperties? = init.platwareProperties
            val body: ArrayList<RequestItem> = init.initRequestObject

            if (properties == null) {
                callback.onFailure("Some error occured, could not initialized platware.")
                Logger2.log(TAG, "Some error occured, could not initialized platware.")
                return
            } else if (StringUtil.isNullOrEmpty(properties.registrationId)) {
                // With no registration id, the device registers first, and RegisterCallback then
                // sends the init request with the same caller callback.
                CallServerImpl(mContext, RegisterCallback(callback)).callServer(init.registerRequest)
                return
            } else {
                loadConfiguration(body, properties, callback)
                return
            }
        } else {
            // Any other request type fails with an exception rather than through the callback.
            throw IllegalArgumentException("Invalid request object type. It is not instanceof RequestInitImpl")
            return
        }
    }


    /**
     * Callers pass non-null properties, and null initParams throws at the first line. When
     * isSyncNeeded returns true, the caller gets an empty response list without a server call;
     * otherwise the init body is sent and its response goes straight to the callback.
     */
    private fun loadConfiguration(
        body: ArrayList<RequestItem>,
        properties: PlatwareProperties?,
        callback: ResponseCallback3<ArrayList<Response2>>
    ) {
        val initParams = properties?.initParams!!

        // Fetch the configuration from the server unless it is already available
        if (mPWCUtils.isSyncNeeded(initParams)) {

            Logger2.debug(TAG, "Configuration is available")
            callback.onResponse(ArrayList())
        } else {
            CallServerImpl(mContext, callback).callServer(body)
        }
    }


    /**
     * Used after a PROPERTYMASTER fetch, or when the stored mandatory flag is set; onContinue
     * sends the caller's requests and onNewerVersion fails them.
     */
    private fun postValidationOnPropertyMaster(
        onContinue: () -> Unit,
        onNewerVersion: () -> Unit
    ) {
        // Check for a newer app version and show an alert if one is available.
        val newAppVersion = mPWCUtils.getProperty("LATEST_APK_VERSION_NO")
        // One of the two callbacks runs per call (for an optional upgrade, onContinue once "Later" is
        // picked); if building or launching the dialog throws, onContinue runs instead.
        var isCallBackInvoke = false
        // With no LATEST_APK_VERSION_NO, or one not greater than the running version, no dialog is
        // shown and onContinue runs below.
        if (newAppVersion != null && isGreaterThan(newAppVersion, mPWCUtils.getAppVersion())
        ) {
            try {
                // Without a network the upgrade dialog is skipped and the call continues.
                if (StringUtil.isNetworkAvailable(mContext)) {
                    val data = Bundle()
                    data.putString("APPLICATION_VERSION", newAppVersion)
                    data.putString("ANDROID_APK_URL", mPWCUtils.getProperty("ANDROID_APK_URL"))
                    data.putString(
                        "IS_VERSION_UPGRADE_MANDATORY",
                        mPWCUtils.getProperty("IS_VERSION_UPGRADE_MANDATORY")
                    )
                    data.putString(
                        "VERSION_UPGRADE_TYPE",
                        mPWCUtils.getProperty("VERSION_UPGRADE_TYPE")
                    )
                    // Mandatory upgrade: the dialog is launched for every such call and the call
                    // is stopped through onNewerVersion instead of being held.
                    if (mPWCUtils.getProperty("IS_VERSION_UPGRADE_MANDATORY") == "Y") {
                        DialogActivity.launcher.start(mContext, data, 1)
                        onNewerVersion.invoke()
                    } else synchronized(heldForLater) {
                        // An optional upgrade goes on once the user picks "Later": the calls that
                        // meet it wait on one dialog, and once it is picked they go on at once
                        if (laterPickedFor == newAppVersion) {
                            onContinue.invoke()
                        } else {
                            // Only the first waiting call launches the dialog and later ones just
                            // join the list; e.g. three sends during one optional upgrade show one
                            // dialog and wait together until later() runs them.
                            if (heldForLater.isEmpty()) DialogActivity.launcher.start(mContext, data, 1)
                            heldForLater.add(onContinue)
                        }
                    }
                }else{
                    onContinue.invoke()
                }
                isCallBackInvoke = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (!isCallBackInvoke) {
            onContinue.invoke()
        }

        // Checking if pwc end point version has changed... if it is changed then initilize the PWC again.
        val pwcConfigVersion = mPWCUtils.getProperty("PWC_SYNC_CONFIG_VERSION")
        // This config-version check runs on every call after the upgrade decision, whichever
        // branch was taken.
        val properties = mPWCUtils.filePersistor.loadPlatwareProperties()

        // Re-initializes when the server's PWC_SYNC_CONFIG_VERSION is set and differs from the
        // stored pwClientVersion. On success the stored properties are reloaded and stamped with
        // that version, so the next call matches; a failure is dropped and leaves the stored
        // version as it was.
        if (!StringUtil.isNullOrEmpty(pwcConfigVersion)
            && pwcConfigVersion != properties?.pwClientVersion
        ) {
            val init = CallServerInit(mContext, properties?.initParams!!, object : ResponseCallback3<ArrayList<Response2>> {
                override fun onFailure(ex: String) {

                }

                override fun onResponse(t: ArrayList<Response2>) {
                    val pk: PlatwareProperties? = mPWCUtils.filePersistor.loadPlatwareProperties()
                    pk?.pwClientVersion = pwcConfigVersion

                    mPWCUtils.filePersistor.savePlatwareProperties(pk)
                }
            })
            init.callServer(init.initRequestObject)
        }
    }

    /**
     * Valid requests go straight to sendRequest. Invalid ones need stored initParams, otherwise
     * the caller gets "App is not registered"; with them, the init flow is rerun and, once it
     * answers, the original list is sent with the caller's callback, while an init failure message
     * is forwarded.
     */
    private fun processService(requestList: ArrayList<RequestItem>, callback: ResponseCallback3<ArrayList<Response2>>) {
        val validator = RequestValidator()
        val isValid = validator.isValid(requestList, mPWCUtils)
        if (isValid) {
            sendRequest(requestList, callback)
        } else {
            val properties = mPWCUtils.platwareProperties

            if (properties?.initParams == null) {
                callback.onFailure("App is not registered")
                return
            } else {
                val properties = mPWCUtils.platwareProperties
                val initParams: InitParams =
                    properties?.initParams!!
                initializePlatware(
                    ServiceRequests.createInitRequest(initParams),
                    object : ResponseCallback3<ArrayList<Response2>> {
                        override fun onFailure(ex: String) {
                            callback.onFailure(ex)
                        }

                        override fun onResponse(response: ArrayList<Response2>) {
                            sendRequest(requestList, callback)
                        }
                    })
            }
        }
    }


    /**
     * Requests are grouped by task in first-seen order; e.g. [SERVICE a, INIT b, SERVICE c]
     * becomes SERVICE:[a, c] then INIT:[b]. Each group starts its own call chain with the same
     * callback, so the callback can fire more than once, and tasks other than SERVICE,
     * AUTHENTICATE and INIT get no response at all.
     */
    override fun execute(
        callback: ResponseCallback3<ArrayList<Response2>>,
        requestList: ArrayList<RequestItem>
    ) {
        val uniqueTaskMap = mutableMapOf<Task, ArrayList<RequestItem>>()

        for (item in requestList) {
            val list = uniqueTaskMap[item.task]

            if (list == null) {
                uniqueTaskMap[item.task] = arrayListOf()
            }

            uniqueTaskMap[item.task]?.add(item)
        }

        for ((key, list) in uniqueTaskMap) {
            when (key) {
                Task.SERVICE, Task.AUTHENTICATE -> {
                    processService(list, callback)
                }

                Task.INIT -> {
                    // Only the first INIT item is used; any further INIT items in the same list
                    // are ignored.
                    val item = list[0]
                    initializePlatware(item, callback)
                }

                else -> {}
            }
        }
    }


    override fun execute(
        callback: ResponseCallback3<ArrayList<Response2>>,
        vararg requests: RequestItem
    ) {
        if (requests.isNotEmpty()) {
            val requestList = requests.toCollection(ArrayList())
            execute(callback, requestList)
        }else{
            // An empty vararg call is answered with a failure instead of being run.
            callback.onFailure("Please pass request objects")
        }
    }


    /**
     * Reads the properties file on every call; an empty string stands for a missing persistor,
     * missing properties or a missing app id. The other identifier getters below follow the same
     * pattern.
     */
    override fun getAppId(): String {
        val props = AppContainer.getInstance(mContext).filePersistor
        props?.let {
            props.loadPlatwareProperties()?.let { pwProps ->
                return pwProps?.initParams?.appId ?: ""
            }
        }

        return ""
    }

    override fun getClientSecret(): String {
        val props = AppContainer.getInstance(mContext).filePersistor
        props?.let {
            props.loadPlatwareProperties()?.let { pwProps ->
                return pwProps?.initParams?.clientSecret ?: ""
            }
        }

        return ""
    }

    override fun getDAO(): SyncDatabase? {
        return mPWCUtils.getDatabase()
    }

    override fun getOrgId(): String {
        val props = AppContainer.getInstance(mContext).filePersistor
        props?.let {
            props.loadPlatwareProperties()?.let { pwProps ->
                return pwProps?.initParams?.orgId ?: ""
            }
        }

        return ""
    }

    override fun getPropertyValue(property: String): String {
        // A missing property becomes an empty string.
        return mPWCUtils.getProperty(property)?.let { return@let it } ?: ""
    }

    override fun getStorageId(): String {
        val props = AppContainer.getInstance(mContext).filePersistor
        props?.let {
            props.loadPlatwareProperties()?.let { pwProps ->
                return pwProps?.initParams?.storageId ?: ""
            }
        }

        return ""
    }

    /**
     * With no stored properties, the session counts as expired.
     */
    override fun isSessionExpired(): Boolean {
        val props = mPWCUtils.filePersistor
        props?.let {
            props.loadPlatwareProperties()?.let { pwProps ->
                return pwProps!!.isSessionExpired
            }
        }
        return true
    }

    /**
     * The three arguments travel as intent extras under the HeaderKeys.ArgumentKeys keys for
     * SyncActicity to read.
     */
    override fun openSyncScreen(useBgImage: String, syncIds: Int, appId: Int) {
        val intent = Intent(mContext, SyncActicity::class.java)
        intent.putExtra(HeaderKeys.ArgumentKeys.bgImageKey, useBgImage)
        intent.putExtra(HeaderKeys.ArgumentKeys.firstKey, syncIds)
        intent.putExtra(HeaderKeys.ArgumentKeys.secondKey, appId)

        mContext.startActivity(intent)
    }

    /**
     * Wraps the actual server call in task so it can be run now, run after a version check, or
     * held until "Later" is picked.
     */
    fun sendRequest(
        requestList: ArrayList<RequestItem>,
        callback: ResponseCallback3<ArrayList<Response2>>
    ) {
        val task: () -> Unit = {
            CallServerImpl(mContext, callback).callServer(requestList)
        }

        val pref = PreferenceStore(mContext)

        // A missing timestamp defaults to 0, leaving isTimeStale to decide for an app that has
        // never synced.
        val updateTime: Long =
            pref.getPreferences()
                .getLong("last_property_sync_time", 0)

        // Refresh the property master first when the last sync is stale
        if (StringUtil.isNetworkAvailable(mContext) && StringUtil.isTimeStale(updateTime)) {

            // The property master is fetched first; the caller's requests are sent only through
            // task from postValidationOnPropertyMaster, and a mandatory upgrade becomes a failure.
            CallServerImpl(mContext, object : ResponseCallback3<ArrayList<Response2>> {
                override fun onFailure(ex: String) {
                    callback.onFailure(ex)
                }

                override fun onResponse(response: ArrayList<Response2>) {
                     postValidationOnPropertyMaster(task) {
                         callback.onFailure("Newer version available.")
                     }
                }
            }).callServer(
                arrayListOf<RequestItem>(
                    ServiceRequests.createJsonRequest(
                        "PROPERTYMASTER"
                    )
                )
            )
        }else{
            // With fresh properties or no network, only the stored mandatory flag triggers a
            // version check; an optional upgrade is not checked on this path and the requests go
            // out directly.
            if(mPWCUtils.getProperty("IS_VERSION_UPGRADE_MANDATORY") == "Y"){
                postValidationOnPropertyMaster(task, NewerVersionAction(callback))
            }else{
                task.invoke()
            }
        }

    }

    /**
     * Continues registration: a failure is forwarded and logged, and a success sends the init
     * request built from the stored initParams with the original callback.
     */
    inner class RegisterCallback(val callback: ResponseCallback3<ArrayList<Response2>>) :
        ResponseCallback3<ArrayList<Response2>> {

        override fun onFailure(ex: String) {
            callback.onFailure(ex)
            Logger2.log(TAG, ex)
        }

        override fun onResponse(t: ArrayList<Response2>) {
            val properties: PlatwareProperties? = mPWCUtils.platwareProperties
            properties?.initParams?.let {
                val init = CallServerInit(mContext, it, callback)
                init.callServer(init.initRequestObject)

                return
            }

            // Reached only when no initParams are stored after registration.
            callback.onFailure("ERROR")
        }
    }

    override fun setHeaderInterfaceParam(
        defaultHeaderParams: HashMap<String, String>?,
        defaultInterfaceParam: HashMap<String, String>?,
        defaultMode: Boolean
    ) {
        // true replaces the default parameters, false adds to the existing ones
        try {
            val properties = mPWCUtils.filePersistor.loadPlatwareProperties()
            if (defaultMode) {
                if (properties != null) {
                    // Replace mode overwrites both maps, so a null argument clears the stored map.
                    properties!!.defaultHeaderParam = defaultHeaderParams
                }
                if (properties != null) {
                    properties!!.defaultInterfaceParam = defaultInterfaceParam
                }
            } else {
                if (defaultHeaderParams != null && properties != null) {
                    // Merge mode changes nothing when the stored map is null, because putAll is
                    // reached through a safe call.
                    properties!!.defaultHeaderParam?.putAll(defaultHeaderParams)
                }
                if (defaultInterfaceParam != null && properties != null) {
                    properties!!.defaultInterfaceParam?.putAll(defaultInterfaceParam)
                }

            }
            // Saved in both modes, even when no properties were loaded.
            mPWCUtils.filePersistor.savePlatwareProperties(properties)

        } catch (e: Exception) {
            // Any exception is only logged, and the caller gets no signal.
            Logger2.log(TAG, e.message)
        }
    }

}
