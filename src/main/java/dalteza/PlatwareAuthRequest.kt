/*
 * Builds the registration request sent to the platform, signed with a per-request nonce. The URL
 * comes from the first request item or falls back to the platform base URL plus "/register". When
 * a location permission is granted, the payload briefly waits for a device location to add. The
 * headers carry a Basic credential: the device identity and nonce, encrypted with a key made from
 * the nonce and the app secret. The same nonce value, fixed when the object is created, feeds the
 * credential, the signature key and the nonce header.
 */
package dalteza

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat
import org.json.JSONObject
import kotlin.text.Charsets.UTF_8

class PlatwareAuthRequest(
    mContext: Context,
    reqList: ArrayList<RequestItem>,
    pwcUtils: AppContainer
) : AbstractServiceRequest(mContext, reqList, pwcUtils) {


    override fun getUrl(): String {
        // Only the first request item is consulted, for the URL here and for the extra headers.
        var targetURL = reqList.get(0).getRequestUrl()
        // Without a request URL the platform's register endpoint is used
        if (StringUtil.Companion.isEmpty(targetURL)) {
            val platwareProperties = getPlatwareProperties()
            val platwareBaseURL = platwareProperties?.initParams?.platwareURL
            val AUTH_URL_SUFFIX = "/register"
            targetURL = platwareBaseURL + AUTH_URL_SUFFIX
        }
        Logger2.log(TAG, targetURL)
        return targetURL ?: ""
    }

    @SuppressLint("MissingPermission")
    override fun buildInterfaceJson(): JSONObject {
        val reqPayload = super.buildInterfaceJson()
        // Either fine or coarse location permission is enough to try adding the device position.
        if (ContextCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PERMISSION_GRANTED
        ) {

            // With 3000 ms the lookup polls up to 30 times at 100 ms intervals before giving up.
            val timeout = 3000L
            addLocation(reqPayload, timeout)
        }
        return reqPayload
    }

    // Waits in 100 ms steps until a location is known or the wait time is used up
    fun addLocation(jsonObject: JSONObject, waitFor: Long) {
        try {
            // Each step sleeps the calling thread and recurses with 100 ms less, so a wait of 3000
            // sleeps at 3000, 2900 and so on down to 100, then writes at 0. If no location has
            // arrived by then, the null coordinates are put and org.json drops those keys.
            if (getUtil().locationProvider.getLocation() == null && waitFor >= 100) {
                val WAIT_BY = 100L
                Thread.sleep(WAIT_BY)
                addLocation(jsonObject, waitFor - WAIT_BY)
            } else {
                jsonObject.put("DEVICE_LATITUDE", getUtil().locationProvider.getLocation()?.latitude)
                jsonObject.put("DEVICE_LONGITUDE", getUtil().locationProvider.getLocation()?.longitude)
            }
        } catch (e: Throwable) {
            throw e
        }
    }

    override fun getHeaders(): HashMap<String, String> {
        val header = super.getHeaders()
        val authHeader = buildAuthHeader()
        // The encrypted credential is sent as a Basic authorization value.
        header.put("Authorization", "Basic ${authHeader}")
        val NOUNCE_HEADER_KEY = "nounce"
        // The header key is spelled "nounce" as sent, and it holds the Base64 of the nonce's
        // decimal digits.
        header.put(NOUNCE_HEADER_KEY, Base64Encoder.encode(nonce.toString().toByteArray(UTF_8)))
        val ENCRYPTION_MODE_HEADER_KEY = HeaderKeys.Companion.getEncryptionModeKey()
        val encriptionMode = AppContainer.getInstance(getContext()).platwareProperties?.initParams?.encriptionMode ?: ""
        header.put(ENCRYPTION_MODE_HEADER_KEY, encriptionMode)
        // The putAll calls run last, so request item headers replace the computed ones with the
        // same key, and the default header parameters replace those in turn.
        header.putAll(reqList.get(0).getHeaderParams())
        getPlatwareProperties()?.defaultHeaderParam?.let { header.putAll(it) }
        return header
    }

    fun buildAuthHeader(): String {
        val deviceIdenty = buildDeviceIdentity()
        // The plaintext has the form orgId~appId~imei:app:nonce.
        val tobeEncrypt = "$deviceIdenty:app:${nonce}"
        val encKey = buildSignatureKey()
        val encriptionMode = AppContainer.getInstance(getContext()).platwareProperties?.initParams?.encriptionMode ?: ""
        return getUtil().cipher.encrypt(encKey, tobeEncrypt, encriptionMode)
    }

    fun buildSignatureKey(): String {

        try {
            // A missing secret counts as length 0, and the same exception type is rethrown to the
            // caller.
            if ((getUtil().getAppSecret()?.length ?: 0) < 32) {
                throw Exception("Client secret is not valid.")
            }
            // The key is the first 32 characters of the nonce digits followed by the secret. For
            // example, a 13-digit nonce leaves room for the first 19 characters of the secret.
            val key = "${nonce}${getUtil().getAppSecret()}".substring(0, 32)
            return key
        } catch (e: Throwable) {
            throw e
        }
    }

    fun buildDeviceIdentity(): String {
        val keyHolder = StringBuilder()
        keyHolder.append(getPlatwareProperties()?.initParams?.orgId)
        keyHolder.append("~")
        keyHolder.append(getPlatwareProperties()?.initParams?.appId)
        keyHolder.append("~")
        keyHolder.append(getPlatwareProperties()?.deviceDetails?.imeiNumber)
        return keyHolder.toString();
    }


    /**
     * The nonce is taken once when the object is created, so repeated header builds on the same
     * request reuse the same value.
     */
    val nonce: Long = System.currentTimeMillis()
}
