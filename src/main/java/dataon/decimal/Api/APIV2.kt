/*
 * Wraps the app's server calls (an init request, login, a two-phase post-login sync, login-detail
 * retrieval, push registration, password reset, Aadhaar property fetch and user registration) as
 * methods that report back only through the lambdas they are given. Login is chosen by
 * BuildConfig.AWS_AUTH_ENABLED: either the oj-based sign-in runs first and passes its ID token
 * into loginWithPwc, or loginWithPwc runs directly. Requests go out through
 * PWCClient.getInstance(context).execute, directly or via callServer, or through SyncRunner for
 * sync processes. Results are persisted through DbMiddleware and SessionPrefs, which the methods
 * share as state, and many paths hide the progress indicator that callers or these methods show.
 */
package dataon.decimal.Api

import android.app.Activity
import android.content.Context
import com.dalnelix.pwc.model.InitParams
import com.dalnelix.pwc.model.PWCClient
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.AadhaarProperty
import dataon.decimal.Model.Pojo.Device_Info_Details
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList
import dalteza.AppUtils
import dalteza.BuildConfig
import dalteza.LogConfig
import dalteza.LoginView
import dalteza.NotifyUtils
import dalteza.LovRegistry
import dalteza.RequestItem
import dalteza.Response2
import dalteza.ResponseCallback3
import dalteza.ServiceRequests
import dalteza.SessionPrefs
import dalteza.SyncCallback
import dalteza.SyncRunner
import dalteza.UserDisplayNameResolver
import dalteza.AppUtils2
import dalteza.bk
import dalteza.ck
import dalteza.dj
import dalteza.oj
import dalteza.optStringCaseInsensitive
import dalteza.rj
import dalteza.vj
import dalteza.wj
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object APIV2 {
    const val TAG = "API"

    /**
     * These getters are declared external, so their values come from native code through JNI;
     * calling any of them before the native library is loaded throws UnsatisfiedLinkError.
     */
    external fun getPwUrl(): String
    external fun getAppSecret(): String
    external fun getAppId(): String
    external fun getOrgId(): String
    external fun getStorageId(): String

    external fun getClientSecret(): String

    /**
     * Sends one init request built from buildInitParams. onResponse does not inspect the list, so
     * onSuccess runs for whatever list the client delivers; only the failure path hides progress
     * before reporting the message.
     */
    @JvmStatic
    fun syncWithServer(context: Context, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val requestBaseBean = ServiceRequests.createInitRequest(buildInitParams())
        PWCClient.getInstance(context).execute(object : ResponseCallback3<ArrayList<Response2>> {
            override fun onFailure(s: String) {
                dalteza.AppUtils.hideProgress()
                onFailure.invoke(s)
            }

            override fun onResponse(responses: java.util.ArrayList<Response2>) {
                onSuccess()
            }
        }, requestBaseBean)
    }

    /**
     * Reported by loginWithPwc when the response list is empty or its first entry carries an
     * error.
     */
    const val LOGIN_ERROR_MESSAGE: String = "Sorry! login details is not correct"

    @JvmStatic
    fun login(
        context: Context, loginID: String, pass: String, authType: String,
        onError: (String) -> Unit,
        onSuccess: () ->
        Unit
    ) {
        // The flag is read on every call, so the route is fixed per build: with it on, sign-in
        // goes through initAuth and then loginWithPwc; with it off, loginWithPwc gets the typed
        // password directly.
        if (BuildConfig.AWS_AUTH_ENABLED)
            initAuth(context, loginID, pass, authType, onError, onSuccess)
        else
            loginWithPwc(context, loginID, pass, authType, onError, onSuccess)
    }


    /**
     * Asks oj.n().a for the current user state and branches on wj.b(): SIGNED_IN signs in directly
     * inside this callback, SIGNED_OUT passes the same sign-in to dj.a wrapped in a Runnable, and
     * any other state calls oj.n().k(). In that last branch neither onError nor onSuccess is
     * invoked, so the caller gets no completion from it.
     */
    fun initAuth(
        context: Context, loginID: String, pass: String, authType: String,
        onError: (String) -> Unit,
        onSuccess: () ->
        Unit
    ) {
        oj.n().a(context, object : rj<wj> {
            override fun a(userStateDetails: wj) {
                Logger.logInfo("INIT", "onResult: " + userStateDetails.b())
                when (userStateDetails.b()) {
                    vj.SIGNED_IN -> {
                        signInWithCognito(context, loginID, pass, authType, onError, onSuccess)
                    }
                    vj.SIGNED_OUT -> {
                            dj.a(Runnable {
                                signInWithCognito(context, loginID, pass, authType, onError, onSuccess)
                            })
                    }
                    else -> {
                        oj.n().k()
                    }
                }
            }

            // Initialization errors are logged and reported through onError.
            override fun a(e: Exception) {
                Logger.logError("INIT", "Initialization error.", e)
                dj.a(Runnable {
                    dalteza.AppUtils.hideProgress()
                    onError(e.message ?: "Something went wrong")
                })
            }
        })
    }

    /**
     * Builds a login request with the authType and the stored X_REQUEST_ID as headers, then sets
     * AUTH_SCHEME to AUTH_VAHANA. pass holds either the typed password or, when called from
     * signInWithCognito, the JWT of the ID token. Success requires a non-empty response list whose
     * first entry has no error; its first record's data is saved under the AUTH key before
     * onSuccess runs.
     */
    fun loginWithPwc(
        context: Context, loginID: String, pass: String, authType: String,
        onError: (String) -> Unit,
        onSuccess: () ->
        Unit
    ) {

        // getString2 may return null, so the Elvis operator keeps the header value a non-null
        // String as the map's type requires.
        val headerMap1 = hashMapOf(
            "authType" to authType,
            "X_REQUEST_ID" to (SessionPrefs.getString2(context, SessionPrefs.instance.xRequestId, "") ?: "")
        )
        var authRequest = ServiceRequests.createLoginRequest(
            loginID, pass,
            headerMap1, null
        )

        // Assigned after the request is built, so this value replaces any AUTH_SCHEME entry the
        // factory put in headerParams.
        authRequest.headerParams["AUTH_SCHEME"] = "AUTH_VAHANA"
        PWCClient.getInstance(context)
            .execute(object : ResponseCallback3<ArrayList<Response2>> {
                override fun onResponse(
                    responses: java.util.ArrayList<Response2>
                ) {
                    // Only the first entry is checked: an empty list or a non-null error on entry
                    // 0 gives LOGIN_ERROR_MESSAGE, while errors on later entries are not examined.
                    // This branch does not hide progress; only onFailure does.
                    if (responses.size > 0 && responses.get(0).error == null)  {
                        // records or data may be absent, in which case the safe calls pass null to
                        // saveJsonArray.
                        DbMiddleware.saveJsonArray(
                            responses[0].records
                                ?.get(0)?.data, context, "AUTH"
                        )
                        onSuccess()
                    } else {
                        onError(LOGIN_ERROR_MESSAGE)
                    }

                }

                override fun onFailure(s: String) {
                    dalteza.AppUtils.hideProgress()
                    onError(s)
                }
            }, authRequest)
    }

    /**
     * Calls oj.n().b with the login ID and password and branches on bk.b(). Only ck.DONE
     * continues: it calls oj.n().a(), reads the session from oj.n().f(), takes idToken.a() as the
     * JWT and passes it as the pass argument to loginWithPwc, so the second login step sends the
     * token instead of the typed password. SMS_MFA, NEW_PASSWORD_REQUIRED and every other state
     * only log, so neither onError nor onSuccess runs for them.
     */
    fun signInWithCognito(
        context: Context,
        loginID: String, pass: String, authType: String,
        onError: (String) -> Unit,
        onSuccess: () ->
        Unit
    ) {
        oj.n().b(loginID, pass, null, object : rj<bk> {
            override fun a(signInResult: bk) {

                Logger.logWarning("Main Activity", "Sign-in callback state: ${signInResult.b()}")

                Logger.logWarning("Main Activity", "Sign-in callback state: ${signInResult.a()?.toString()}")
                if (signInResult.a() == null) {
                    Logger.logWarning("Main Activity", "Sign-in callback state: Params Null")
                }
                when (signInResult.b()) {
                    ck.DONE -> {
                        oj.n().a()


                        val userSession = oj.n().f()

                        // The Runnable given to dj.a only logs and hides progress; the
                        // loginWithPwc call below is made directly in this callback, not inside
                        // that Runnable.
                        dj.a(Runnable {
                            // The ID token is a credential, so only its arrival is logged
                            Logger.logWarning("Tokens: ", "ID token received")
                            dalteza.AppUtils.hideProgress()
                        })

                        val idToken = userSession.a()
                        val jwtToken = idToken.a()
                        loginWithPwc(context, loginID, jwtToken, authType, onError, onSuccess)

                    }

                    ck.SMS_MFA ->
                        Logger.logDebug("AWS Auth", "Please confirm sign-in with SMS.")

                    ck.NEW_PASSWORD_REQUIRED ->
                        Logger.logDebug("AWS Auth", "Please confirm sign-in with new password.")

                    else ->
                        Logger.logDebug(
                            "AWS Auth",
                            "Unsupported sign-in confirmation: ${signInResult.b()}"
                        )
                }
            }

            // Sign-in errors are logged and reported through onError.
            override fun a(e: Exception) {
                Logger.logError("Main Activity", "Sign-in error", e)
                dj.a(Runnable {
                    dalteza.AppUtils.hideProgress()
                    onError(e.message ?: "Something went wrong")
                })
            }
        })
    }

    /**
     * First phase of a two-phase sync: it runs the two version processes through SyncRunner and,
     * on success, chains into fetchComponentConfig with the same callbacks. As a result, the
     * caller's onSuccess runs only when both phases succeed, and an error from either phase
     * reaches the same onError.
     */
    @JvmStatic
    fun checkVersionAndSync(context: Context, onError: (String) -> Unit, onSuccess: () -> Unit) {
        SyncRunner(context).syncProcesses(
            ArrayList<String>(
                listOf(
                    "SPTBGETLOVVERSION",
                    "SPTBGETCOMPONENTVERSION"
                )
            ),
            object : SyncCallback {
                // Component config is fetched only after the version sync completes. The keys in
                // AppUtils2.syncQueries are deleted first, between the two syncs.
                override fun onSuccess() {
                    LovRegistry.getInstance(context)?.deleteKeys(AppUtils2.syncQueries)
                    fetchComponentConfig(context, onError, onSuccess)
                }

                // On failure the component config fetch never starts. Here scheduleJobs runs
                // after onError, while fetchComponentConfig calls it before.
                override fun onError(error: String) {
                    dalteza.AppUtils.hideProgress()
                    onError(error)
                    AppUtils2.scheduleJobs(context)
                }

                // Sync messages are ignored in this phase.
                override fun onMessage(s: String?) {

                }

            }
        )
    }

    /**
     * Second sync phase, reached from checkVersionAndSync. Both outcomes hide progress and
     * schedule jobs, but success passes the application context to scheduleJobs, while error
     * passes the context as given.
     */
    fun fetchComponentConfig(context: Context, onError: (String) -> Unit, onSuccess: () -> Unit) {
        SyncRunner(context).syncProcesses(
            arrayListOf("SPTBSBMLOV", "SPTBGETCOMPONENTCFG"),
            object : SyncCallback {
                override fun onSuccess() {
                    // loadMessageMaster runs after onSuccess. If onSuccess throws, loadMessageMaster
                    // is skipped and the exception is only logged.
                    try {
                        AppUtils.hideProgress()
                        AppUtils2.scheduleJobs(context.applicationContext)
                        onSuccess()
                        AppUtils2.loadMessageMaster(context)
                    } catch (e: Exception) {
                        Logger.logDebug("callServerAsync-onCompleted", e.message)
                    }
                }

                // Jobs are scheduled before onError here, so they are in place even if the error
                // callback throws.
                override fun onError(error: String) {
                    AppUtils.hideProgress()
                    AppUtils2.scheduleJobs(context)
                    onError(error)
                }

                override fun onMessage(s: String?) {

                }
            }
        )
    }

    /**
     * The isNotifRegistered flag makes this return at once after a successful registration; the
     * flag is set only when the server answers with status SUCCESS, so a failed or non-SUCCESS
     * attempt runs again on the next call. The device token is saved under deviceKey before the
     * null check. The request is a PUSHNOTIFICATION JSON request whose single channel object
     * combines the login ID, org and app IDs, the user info from the login response and the
     * payload from buildPushPayload.
     */
    private fun registerNotifications(context: Context, obj: JSONObject?) {
        if (SessionPrefs.instance.getBoolean2(context, "isNotifRegistered", false))
            return

        val instanceID = FirebaseInstanceId.getInstance()
        val deviceKey = instanceID.token
        SessionPrefs.instance.saveString(context, "deviceKey", deviceKey)
        if (deviceKey != null) {
            Logger.logWarning("token", deviceKey)
            val channel = JSONObject().apply {
                put("userId", SessionPrefs.fetchLoginId(context))
                put("orgId", getOrgId())
                put("appId", getAppId())
                // When no user info was parsed, an empty object is sent instead of null.
                put("userInfo", obj ?: JSONObject())
                put("userProfileData", "")
                put("status", "")
                put("category", "")
                put("userData", buildPushPayload(deviceKey))

            }

            val requestBaseBean = ServiceRequests.createJsonRequest(
                "PUSHNOTIFICATION",
                JSONArray().put(channel)
            )

            // The failure lambda is empty, so a transport failure leaves the flag unset with
            // nothing logged.
            callServer(context, {}, {
                try {
                    // An empty response list throws at it[0]; that exception is caught and logged
                    // below, like a missing status key.
                    val json = it[0].records?.get(0)?.data
                    val jsonObj = json?.getJSONObject(0)
                    val status = jsonObj?.getString("status")
                    // status is a String?, and Kotlin's equals with ignoreCase on a null receiver
                    // is true only when the argument is also null, so a missing record leaves the
                    // flag unset. A reply status of "success" matches because case is ignored.
                    if (status.equals("SUCCESS", true)) {
                        SessionPrefs.instance.saveBoolean(
                            context,
                            "isNotifRegistered",
                            true
                        )
                    }
                } catch (e: Exception) {
                    Logger.logError("API", e.message, e)
                }

            }, requestBaseBean)
        }

    }

    /**
     * Builds the userData object. For a token k, the result is {type: ANDROID_PUSH, data:
     * {deviceId: k, sms: User registered}, status: ""}.
     */
    @Throws(JSONException::class)
    private fun buildPushPayload(deviceKey: String): JSONObject {
        val channel = JSONObject()

        val data = JSONObject().apply {
            put("deviceId", deviceKey)
            put("sms", "User registered")
        }

        channel.put("type", "ANDROID_PUSH")
        channel.put("data", data)
        channel.put("status", "")


        return channel
    }

    /**
     * Sends any number of RequestItems as a single list in one execute call, so a batch comes back
     * as one response list whose order and completeness each caller checks itself. No progress
     * handling or error inspection happens here: onSuccess receives the raw list even when entries
     * carry errors.
     */
    @JvmStatic
    fun callServer(
        context: Context, onFailure: (String) -> Unit, onSuccess: (ArrayList<Response2>) -> Unit,

        vararg request: RequestItem
    ) {
        PWCClient.getInstance(context)
            .execute(object : ResponseCallback3<ArrayList<Response2>> {
                override fun onFailure(s: String) {
                    onFailure.invoke(s)
                }

                override fun onResponse(
                    t: java.util.ArrayList<Response2>
                ) {
                    onSuccess(t)
                }
            }, arrayListOf(*request))
    }


    @JvmStatic
    fun fetchLoginDetails(context: Context, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Two requests travel in one batch: the login details query and the SQLite DDL config
        // service. The config request carries X_VERSION_NO from the stored queries version, which
        // is "0" when nothing is stored; handleLoginResponses then decides the outcome.
        val pageQuery = ServiceRequests.createJsonRequest("SPTBGETLOGINDETAILS")
        val headerMap = hashMapOf<String, String>(
            "X_VERSION_NO" to
                (SessionPrefs.getString2(context, SessionPrefs.instance.queriesVersion, "0") ?: "")
        )

        val componentConfigQuerryService =
            ServiceRequests.createServiceRequest("SPTBGETSQLLITEDDLCNF", arrayListOf(headerMap))
        callServer(
            context,
            { AppUtils.hideProgress(); Logger.logDebug("onFailure", it); onFailure(it) },
            {
                handleLoginResponses(context, it, onFailure, onSuccess)
            },
            pageQuery,
            componentConfigQuerryService
        )

    }

    /**
     * Needs at least two responses; fewer fail with a generic message. Responses are matched by
     * serviceName, not position. Every response except the config one is saved under its service
     * name (EXTRA when the name is null), and the login response is also saved under USER, so it
     * is written twice. The saves happen before any error check. Success requires no error at the
     * response level and on the first record of both responses.
     */
    private fun handleLoginResponses(
        context: Context,
        responses: ArrayList<Response2>,
        onFailure: (String) -> Unit,
        onSuccess: () -> Unit
    ) {
        if (responses.size >= 2) {
            val loginResponse = responses.find { it.serviceName == "SPTBGETLOGINDETAILS" }
            val configResponse = responses.find { it.serviceName == "SPTBGETSQLLITEDDLCNF" }
            for (response in responses) {
                if (response.serviceName == "SPTBGETLOGINDETAILS") {
                    DbMiddleware.saveJsonArray(response.records?.get(0)?.data, context, "USER")
                }
                if (response.serviceName != "SPTBGETSQLLITEDDLCNF") {
                    DbMiddleware.saveJsonArray(
                        response.records?.get(0)?.data, context,
                        response.serviceName ?: "EXTRA"
                    )
                }
            }
            // If one of the two services is missing from the list, its find returns null, the safe
            // calls make all its checks null, and control reaches the !! below. That throws inside
            // the try and is reported through onFailure, as "Something went wrong" when the
            // exception has no message.
            if (loginResponse?.error == null && configResponse?.error == null &&
                loginResponse?.records?.get(0)?.error == null &&
                configResponse?.records?.get(0)?.error == null
            ) {
                // succeeded separates exceptions thrown before onSuccess from those thrown by
                // onSuccess or registerNotifications. The latter are logged and hide progress but
                // do not call onFailure after success was already reported.
                var succeeded = false
                try {
                    val userInfo = parseLoginResponse(context, loginResponse!!)
                    // Runs after parseLoginResponse has stored the session values and before
                    // onSuccess, so an exception from the DDL scripts turns the login into a
                    // failure.
                    saveSqliteConfig(context, configResponse!!)
                    succeeded = true
                    onSuccess()
                    registerNotifications(context, userInfo)
                } catch (e: Exception) {
                    AppUtils.hideProgress()
                    Logger.logError(LogConfig.getTag(), e.message, e)
                    if (!succeeded) {
                        onFailure(e.message ?: "Something went wrong")
                    }
                }
                return
            }
            AppUtils.hideProgress()
            // The first non-null message wins, in this order: login response error, config
            // response error, login record error, config record error. An empty string is passed
            // when the error found carries no message.
            val message = loginResponse?.error?.message
                ?: configResponse?.error?.message
                ?: loginResponse?.records?.get(0)?.error?.message
                ?: configResponse?.records?.get(0)?.error?.message
            onFailure(message ?: "")
            return
        }
        AppUtils.hideProgress()
        onFailure("Something went wrong")
    }

    @JvmStatic
    fun reloadImages(context: Context) {
        // Runs the Image_Reload sync group with the flag set to true. No callback is registered,
        // so the caller learns nothing about the outcome.
        SyncRunner(context).syncGroups(
            arrayListOf("Image_Reload"),
            true
        )
    }

    @JvmStatic
    fun fetchAofObjectData(context: Context, refreshUI: () -> Unit) {
        // refreshUI runs on every onMessage from this sync, while onSuccess and onError do
        // nothing, so the UI is refreshed only when the sync posts messages.
        SyncRunner(context).syncProcesses(
            arrayListOf("SPMBGETAOFOBJDATA"), object : SyncCallback {
                override fun onMessage(s: String?) {
                    refreshUI()
                }

                override fun onSuccess() {

                }

                override fun onError(error: String) {

                }
            }
        )
    }

    @JvmStatic
    fun sendDefaultRequest(
        context: Context,
        onFailure: (String) -> Unit,
        onSuccess: (ArrayList<Response2>) -> Unit
    ) {
        // Sends the request from createDefaultRequest and passes both outcomes through unchanged.
        val requestBaseBean = ServiceRequests.createDefaultRequest()
        callServer(context, { onFailure(it) }, { onSuccess(it) }, requestBaseBean)
    }

    /**
     * Encrypts the user name with UserDisplayNameResolver, passing the IMEI from
     * Device_Info_Details as the second argument, and stores the result under SessionPrefs'
     * userName key. On GeneralSecurityException or IOException nothing is saved and any earlier
     * value stays; other exceptions propagate to the caller.
     */
    private fun storeEncryptedUserId(s: String, context: Context) {
        val encryptor = UserDisplayNameResolver(context)
        var s1: String? = null
        try {
            s1 = encryptor.encrypt(
                s,
                Device_Info_Details.getImei(context)
            )
            SessionPrefs.instance.saveString(
                context,
                SessionPrefs.instance.userName,
                s1
            )
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun saveSqliteConfig(context: Context, response: Response2) {
        // The response's JSON objects are wrapped into one array for DbMiddleware.executeDdlScripts.
        val list = response.jsonObjects
        // An exception thrown here propagates to handleLoginResponses' catch before onSuccess
        // runs.
        DbMiddleware.executeDdlScripts(context, JSONArray(list))
    }

    /**
     * Assembles the client init parameters from the native getters and BuildConfig flags, with a
     * fixed database name, background sync on, rooted devices allowed and encryption mode "1". SSL
     * bypass follows BuildConfig.IS_SSL_BYPASS_REQUIRED.
     */
    @JvmStatic
    fun buildInitParams(): InitParams {
        val params = InitParams(
            getOrgId(), getAppId(),
            "dataon.decimal.view.activity.SplashActivity", getPwUrl(), getAppSecret()
        )
        params.setDatabaseName("Cop_EA.sqlite")
        params.setBackgroundSyncEnabled(true)
        params.setRootedDeviceAllowed(true)
        params.setSSLByPassRequired(BuildConfig.IS_SSL_BYPASS_REQUIRED)
        params.setEncriptionMode("1")
        params.setStorageId(getStorageId())
        params.setClientSecret(getClientSecret())
        val certificatePaths = BuildConfig.SSL_CERTIFICATE_PATHS
        // For paths [a, b] where isBlankValue(b) is true, allPathsSet ends false and no paths are
        // set, while two non-blank paths are both applied. A null or empty array skips the check
        // entirely.
        if (certificatePaths != null && certificatePaths.isNotEmpty()) {
            // Certificate paths are applied only when none of them is blank
            var allPathsSet = true
            for (path in BuildConfig.SSL_CERTIFICATE_PATHS) {
                if (AppUtils2.isBlankValue(path)) {
                    allPathsSet = false
                }
            }
            if (allPathsSet) {
                params.setSslCertificatePaths(BuildConfig.SSL_CERTIFICATE_PATHS)
            }
        }
        return params
    }


    /**
     * Converts the first record's data to a string and re-parses it into a JSONArray, then reads
     * USER_NAME, LAST_LOGIN and ROLE from its first object (the keys are upper-cased at runtime).
     * The name is stored encrypted through storeEncryptedUserId and the other two as plain
     * strings. Returns that first object, or null on a response error, missing records, no first
     * object or a JSONException. A null data value throws from !!, which is not a JSONException,
     * so it propagates to the caller.
     */
    fun parseLoginResponse(context: Context, loginResponse: Response2): JSONObject? {
        if (loginResponse.error == null && loginResponse.records != null) {
            try {
                var results = JSONArray(
                    loginResponse.records!![0].data!!.toString()
                )
                results.optJSONObject(0)?.also {
                    val userName = it.optString("user_name".toUpperCase())
                    val lastLogin = it.optString("last_login".toUpperCase())
                    val role = it.optString("role".toUpperCase())




                    storeEncryptedUserId(userName, context)
                    SessionPrefs.instance.saveString(
                        context,
                        SessionPrefs.instance.lastLogin,
                        lastLogin
                    )
                    SessionPrefs.instance.saveString(
                        context,
                        SessionPrefs.instance.userRole, role.toString()
                    )
                }
                return results.optJSONObject(0)
            } catch (e: JSONException) {
                Logger.logException(e)
            }
        } else {
            // Only this branch hides progress. After a parse failure the method returns null with
            // progress still shown, and handleLoginResponses then continues with null user info.
            AppUtils.hideProgress()
        }
        return null
    }

    /**
     * Requires context to be an Activity, since the progress call and the dialogs cast it; the
     * type E branch also requires it to implement LoginView. Reports only through UI: a dialog on
     * transport failure or service error, a toast for RESPONSE_TYPE I, and showMessage(4, ...) for
     * type E with a non-blank message. Other types, or a missing record, end with progress hidden
     * and nothing shown.
     */
    @JvmStatic
    fun forgotPassword(userName: String, context: Context) {
        AppUtils.showProgress(context.getString(R.string.wait), context as Activity)
        val requestArray = JSONArray()
        val requestPojo = JSONObject()
        requestPojo.put("UserId", userName.toString())
        requestArray.put(requestPojo)

        var forgotPasswordRequest = ServiceRequests.createJsonRequest(
            "SPTBFORGOTPASSWORD",
            requestArray
        )
        PWCClient.getInstance(context)
            .execute(object : ResponseCallback3<ArrayList<Response2>> {
                override fun onResponse(
                    t: java.util.ArrayList<Response2>
                ) {
                    AppUtils.hideProgress()
                    var forgotPasswordResponseBean =
                        t.find { it.serviceName == "SPTBFORGOTPASSWORD" }

                    if (forgotPasswordResponseBean?.error != null) {
                        NotifyUtils.showDialog(
                            context as Activity, context.getString(
                                R.string.unableRegister
                            ), {}, true)

                    } else {
                        try {
                            // The ?: return leaves the callback when the response, its first
                            // record or its data is absent; progress was already hidden above.
                            val forgotPasswordObj = forgotPasswordResponseBean?.records
                                ?.get(0)?.data?.getJSONObject(
                                    0
                                ) ?: return

                            if (forgotPasswordObj.optString("RESPONSE_TYPE") == "I") {
                                val errorMessage = forgotPasswordObj.optString("RESPONSE_MESSAGE")

                                NotifyUtils.showToast(errorMessage, context as Activity)
                                return
                            } else if (forgotPasswordObj.optString("RESPONSE_TYPE") == "E") {
                                val msg = (forgotPasswordObj.optString("RESPONSE_MESSAGE"))
                                if (!AppUtils2.isBlankValue(msg)) {
                                    (context as LoginView).showMessage(4, forgotPasswordObj.optString("RESPONSE_MESSAGE"));
                                }
                                return
                            }

                        } catch (e: JSONException) {
                            Logger.logException(e)
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                    }
                }

                override fun onFailure(s: String) {
                    AppUtils.hideProgress()
                    NotifyUtils.showDialog(
                        context as Activity, s,
                        {}, true)
                }

            }, forgotPasswordRequest)

    }

    /**
     * Maps the object onto AadhaarProperty with Gson through its JSON string and appends it to
     * CopManager.aadhaarPropertyList. When that list is null, the add is skipped.
     */
    private fun addAadhaarProperty(obj: JSONObject?) {
        if (obj != null) {
            val aadhaarProperty = GsonBuilder().create().fromJson(obj.toString(), AadhaarProperty::class.java)
            val aadhaarPropertyList = CopManager.aadhaarPropertyList
            aadhaarPropertyList?.add(aadhaarProperty)
        }
    }

    /**
     * Reads the first object from the first record of the first response. onSuccess runs even when
     * no object came back, because addAadhaarProperty ignores null. An empty response list throws
     * at it[0] inside the callback, and this code does not catch that exception.
     */
    @JvmStatic
    fun fetchAadhaarProperty(activity: Activity, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val apcsGetServApprequest = ServiceRequests.createJsonRequest("SPGETAADHAARPROPERTY")

        callServer(
            activity,
            {
                Logger.logDebug("onFailure", it)
                onFailure(it)
            },
            {
                val tlAadhaarProperty = it[0].records?.get(0)?.data
                val tlAadhaarPropertyObj = tlAadhaarProperty?.optJSONObject(0)
                addAadhaarProperty(tlAadhaarPropertyObj)
                onSuccess()
            },
            apcsGetServApprequest
        )

    }

    /**
     * Requires context to be an Activity for the progress call and dialogs. Sends SPTBREGISTERUSER
     * with every field as a string, acceptedTerms as true or false. On a non-error reply it copies
     * the OTP-related fields into SessionPrefs and sets loginWithOtp, then calls onSuccess. A type
     * E reply shows its message through LoginView and stops; service errors and transport failures
     * show a dialog, and onSuccess is not called for any of them.
     */
    @JvmStatic
    fun registerUser(
        number: String, userName: String, alt_number: String, address: String,
        password: String, email: String, acceptedTerms: Boolean, context: Context, onSuccess: () -> Unit
    ) {


        AppUtils.showProgress(context.getString(R.string.getting_data), context as Activity)
        val requestArray = JSONArray()
        val requestPojo = JSONObject()
        requestPojo.put("MobileNo", number)
        requestPojo.put("UserName", userName)
        requestPojo.put("AltMobileNo", alt_number)
        requestPojo.put("Password", password)
        requestPojo.put("EmailId", email)
        requestPojo.put("Address", address)
        requestPojo.put("TermsCond", acceptedTerms.toString())

        requestArray.put(requestPojo)

        var registration_request = ServiceRequests.createJsonRequest(
            "SPTBREGISTERUSER",
            requestArray
        )
        PWCClient.getInstance(context)
            .execute(object : ResponseCallback3<ArrayList<Response2>> {
                override fun onResponse(
                    responses: java.util.ArrayList<Response2>
                ) {
                    AppUtils.hideProgress()
                    val userNameResponseBean =
                        responses.find { it.serviceName == "SPTBREGISTERUSER" }

                    if (userNameResponseBean?.error != null) {
                        NotifyUtils.showDialog(
                            context as Activity, context.getString(
                                R.string.unableRegister
                            ), {}, true)
                    } else {
                        try {
                            val forgotPasswordObj =
                                userNameResponseBean?.records?.get(0)?.data?.getJSONObject(
                                    0
                                ) ?: return
                            // Only type E is treated as a rejection; any other RESPONSE_TYPE
                            // continues to the OTP fields below.
                            if (forgotPasswordObj.optString("RESPONSE_TYPE") == "E") {
                                val msg = (forgotPasswordObj.optString("RESPONSE_MESSAGE"))
                                if (!AppUtils2.isBlankValue(msg)) {
                                    (context as LoginView).showMessage(4, forgotPasswordObj.optString("RESPONSE_MESSAGE"));
                                }
                                return
                            }


                            // Each field is read with optStringCaseInsensitive and stored under
                            // its own SessionPrefs key; the mobile number's key comes from
                            // SessionPrefs.getMobileNo() rather than an instance property.
                            val mobileNumber = forgotPasswordObj.optStringCaseInsensitive("v_mobile_no", true)
                            val requestID = forgotPasswordObj.optStringCaseInsensitive("BE_REQUEST_ID", true)
                            val otpText = forgotPasswordObj.optStringCaseInsensitive("OTP_TEXT", true)
                            val timer = forgotPasswordObj.optStringCaseInsensitive("TIMER", true)
                            val otpHead = forgotPasswordObj.optStringCaseInsensitive("OTP_SCREEN_HEADING", true)
                            val responseMessage = forgotPasswordObj.optStringCaseInsensitive("RESPONSE_MESSAGE", true)
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.getMobileNo()
                                , mobileNumber
                            )
                            Logger.logDebug("REQUEST_ID", "" + requestID);
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.instance.requestId
                                , requestID
                            )
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.instance.otp
                                , otpText
                            )
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.instance.timer, timer
                            )
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.instance.responseMessage
                                , responseMessage
                            )
                            SessionPrefs.instance.saveString(
                                context, SessionPrefs.instance.otpScreenHead
                                , otpHead
                            )
                            // loginWithOtp is set only after all OTP values are stored, and
                            // onSuccess runs right after it.
                            SessionPrefs.instance.saveBoolean(
                                context, SessionPrefs.instance.loginWithOtp
                                , true
                            )
                        onSuccess()
                        } catch (e: JSONException) {
                            // Any exception while reading or saving the fields is logged and
                            // onSuccess is skipped; progress was already hidden at the top of
                            // onResponse.
                            Logger.logException(e)
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                    }
                }

                override fun onFailure(s: String) {
                    AppUtils.hideProgress()
                    NotifyUtils.showDialog(
                        context as Activity, s,
                        {}, true)
                }
            }, registration_request)
    }

}
