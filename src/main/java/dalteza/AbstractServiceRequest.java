/*
 * Builds one network request from a batch of RequestItem entries. The first item supplies the
 * calling type, priority, timeout and processor, while every item adds its name to the tag and its
 * data to the "services" object. getHeaders sends the platform, the joined tag, a request id made
 * once per instance, the transaction key encrypted with RSA from the persisted modulus and
 * exponent, and a client id. getEndpoint joins device and app details with the services JSON and,
 * for ER_PR and ER_ER, encrypts the result with txnKey as the key. Checked exceptions leave
 * through rethrow without being declared.
 */
package dalteza;

import android.content.Context;
import android.location.Location;

import com.dalnelix.pwc.model.CallingType;
import com.dalnelix.pwc.model.DeviceDetails;
import com.dalnelix.pwc.model.InitParams;
import com.dalnelix.pwc.model.PlatwareProperties;
import com.dalnelix.pwc.model.RequestProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractServiceRequest implements ServiceRequest2 {

    @NotNull
    public static final String SEPERETOR = "~";
    @NotNull
    public static final String COLON_SEPRETOR = ":";
    public static final Companion Companion = new Companion();
    @NotNull
    public static final String TAG = AbstractServiceRequest.class.getSimpleName();
    @NotNull
    public final Context context;
    @NotNull
    public final AppContainer pwcUtil;
    /**
     * The constructor stores the caller's list itself, not a copy, and getRequestList, getReqList
     * and getParts all return this same list.
     */
    @NotNull
    public final ArrayList<RequestItem> requests;
    /**
     * Copied once from the first request item in the constructor.
     */
    public CallingType callingType;
    public final RequestPriorityLevel requestParams;
    public int requestTimeout;
    /**
     * A unique id made per instance. It is sent RSA-encrypted in the "txnkey" header, used as the
     * symmetric key in wrapRequest, and returned as-is by getPayload.
     */
    public String txnKey;
    /**
     * Filled by the first call to getTag and reused after that.
     */
    public String tagName;
    public RequestProcessor requestProcessor;

    /**
     * Loaded once in the constructor and may be null, so every reader checks it before use.
     */
    @Nullable
    public PlatwareProperties platwareProperties;

    // Generated on first access and reused afterwards.
    private String requestId;

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final AppContainer getUtil() {
        return this.pwcUtil;
    }

    @Nullable
    public final PlatwareProperties getPlatwareProperties() {
        return platwareProperties;
    }

    @NotNull
    public final ArrayList<RequestItem> getRequestList() {
        return this.requests;
    }

    @NotNull
    public final ArrayList<RequestItem> getReqList() {
        return this.requests;
    }

    @NotNull
    public String getRequestId() {
        return getCachedRequestId();
    }

    @NotNull
    public final synchronized String getCachedRequestId() {
        if (this.requestId == null) {
            this.requestId = generateRequestId();
        }
        return this.requestId;
    }

    /**
     * reqList must not be empty, because get(0) below throws IndexOutOfBoundsException on an empty
     * list.
     */
    public AbstractServiceRequest(@NotNull Context mContext, @NotNull ArrayList<RequestItem> reqList, @NotNull AppContainer mPWCUtil) {
        this.context = mContext;
        this.requests = reqList;
        this.pwcUtil = mPWCUtil;
        // Must run before the getRequestId call below, because generateRequestId reads
        // platwareProperties.
        platwareProperties = mPWCUtil.getFilePersistor().loadPlatwareProperties();
        this.txnKey = this.pwcUtil.generateUniqueId();
        this.callingType = requests.get(0).getCallingType();
        this.requestParams = requests.get(0).getPriority();
        this.requestTimeout = requests.get(0).getTimeout();
        this.requestProcessor = this.requests.get(0).getProcessor();

        Logger2.log(TAG, "calling type : "+callingType);
        Logger2.log(TAG, "requestTimeout : "+requestTimeout);
        // Calling getRequestId here fixes the id when the object is built, not when headers are
        // first requested.
        Logger2.log(TAG, "requestId : "+getRequestId());
    }

    @Override
    @NotNull
    public RequestPriorityLevel getResponseHandler() {
        // Returns the priority level taken from the first request item in the constructor.
        return this.requestParams;
    }

    @Override
    public int getTimeout() {
        return this.requestTimeout;
    }

    @Override
    @NotNull
    public CallingType getCallingType() {
        return this.callingType;
    }

    /**
     * Returns value unchanged when the modulus or exponent is null or empty. The key string joins
     * the two as modulus + "}#{" + exponent. The mode comes from the AppContainer instance's
     * properties, not this.platwareProperties, and a null mode is passed as "". Failures are
     * logged and rethrown unchecked.
     */
    public final String encryptWithRsa(String value) {
        String encryptedValue = value;
        try {
            CryptoHelper rsa = HasherProvider.DEFAULT.getHasher(CipherType.RSA);
            String modulus = platwareProperties != null ? platwareProperties.getModulus() : null;
            String exponent = platwareProperties != null ? platwareProperties.getExponent() : null;

            // Encrypts only when both the modulus and the exponent are non-empty.
            if (!(StringUtil.DEFAULT.isNullOrEmpty(modulus) || StringUtil.DEFAULT.isNullOrEmpty(exponent))) {

                // For example, modulus "AB" and exponent "01" give the key string "AB}#{01".
                String str = modulus + "}#" + "{" + exponent;
                PlatwareProperties properties = AppContainer.Companion.getInstance(this.context).getPlatwareProperties();
                InitParams initParams = properties != null ? properties.getInitParams() : null;
                String encriptionMode = initParams != null ? initParams.getEncriptionMode() : null;
                if (encriptionMode == null) {
                    encriptionMode = "";
                }
                encryptedValue = rsa.encrypt(str, value, encriptionMode);

            }
        } catch (Exception e) {
            Logger2.log(TAG, String.valueOf(e.getMessage()), e);
            // rethrow never returns; the throw keyword here only ends this path for the compiler's
            // flow checks.
            throw rethrow(e);
        }

        return encryptedValue;
    }


    @Override
    @NotNull
    public HashMap<String, String> getHeaders() {
        // A fresh map is built on every call, so encryptWithRsa runs again each time for the
        // txnkey header.
        HashMap<String, String> headers = new HashMap<>();

        String platform = platwareProperties != null ? this.platwareProperties.getPlatform() : null;
        headers.put("platform", platform != null ? platform : "");
        headers.put("servicename", this.getTag());
        // Stays the same across calls because the id is cached.
        headers.put("requestid", this.getRequestId());
        headers.put("txnkey", this.encryptWithRsa(this.txnKey));
        headers.put("clientid", this.buildClientId());
        headers.put("requesttype", this.callingType.name());
        return headers;

    }


    @Override
    @NotNull
    public String getTag() {
        /*  building tag with request separator  */
        if (this.tagName == null) {
            // Item names are joined with "~" between them and not after the last. For example,
            // items "A", "B" and "C" give "A~B~C", and a single item "A" gives "A".
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < this.requests.size(); ++i) {
                sb.append(requests.get(i).getName());
                if (i != this.requests.size() - 1) {
                    sb.append("~");
                }
            }

            // Cached, so later changes to the requests list do not change the tag.
            this.tagName = sb.toString();
            Logger2.log(TAG, "tagName is " + this.tagName);
        }

        if (this.tagName == null) {
            throw new NullPointerException();
        } else {
            return this.tagName;
        }
    }

    @Override
    @NotNull
    public String getPayload() {
        // Returns the unencrypted transaction key; the request body is built by getEndpoint.
        return this.txnKey;
    }

    @Override
    @NotNull
    public ArrayList<RequestItem> getParts() {
        return this.requests;
    }

    @Override
    @NotNull
    public RequestProcessor getProcessor() {
        return this.requestProcessor;
    }

    @Override
    @NotNull
    public String getEndpoint() {
        try {
            // Produces {"interfaces": {...}, "services": {name: data, ...}}. Items with the same
            // name overwrite each other in "services", so the last one wins.
            JSONObject mainRequest = new JSONObject();

            JSONObject services = new JSONObject();
            mainRequest.put("interfaces", this.buildInterfaceJson());

            for (RequestItem obj : this.requests) {
                services.put(obj.getName(), obj.getData());
            }

            mainRequest.put("services", services);

            // The indented form is for the log only; the compact form below is what gets wrapped
            // and returned.
            Logger2.log(TAG, mainRequest.toString(1));
            String value = mainRequest.toString();
            String resp = this.wrapRequest(value);
            return resp;
        } catch (Throwable throwable) {
            // Any failure, including JSONException, reaches the caller unchecked.
            throw rethrow(throwable);
        }
    }

    @Override
    public void addHeader(@NotNull String key, @NotNull String value, @NotNull HashMap<String, String> hashMap) {
        hashMap.put(key, value);
    }

    @Override
    @NotNull
    public AppContainer getDispatcher() {
        return this.pwcUtil;
    }

    public final String wrapRequest(String requestBody) throws JSONException {
        // ER_PR and ER_ER bodies become {"request": <ciphertext>}, encrypted with the container's
        // cipher and txnKey. Every other calling type returns the body unchanged.
        switch (this.callingType) {
            case ER_PR:
            case ER_ER: {
                CryptoHelper helper = this.pwcUtil.getCipher();
                String key = this.txnKey;
                // The encryption mode comes from the AppContainer singleton's properties, not from
                // this.platwareProperties, and a missing mode becomes "".
                PlatwareProperties properties = AppContainer.Companion.getInstance(this.context).getPlatwareProperties();
                InitParams initParams = properties != null ? properties.getInitParams() : null;
                String encriptionMode = initParams != null ? initParams.getEncriptionMode() : null;
                if (encriptionMode == null) {
                    encriptionMode = "";
                }
                String encryptedRequestBody = helper.encrypt(key, requestBody, encriptionMode);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("request", encryptedRequestBody);

                return jsonObject.toString();
            }
            default:
                return requestBody;
        }
    }


    @NotNull
    public final String generateRequestId() {
        PlatwareProperties properties = this.platwareProperties;
        InitParams initParams = properties != null ? properties.getInitParams() : null;
        DeviceDetails deviceDetails = properties != null ? properties.getDeviceDetails() : null;
        // Joins orgId, appId, IMEI, a random number from 0 to 999 with no padding, and a
        // timestamp, with no separators. StringBuilder writes a missing part as "null", so the
        // id's length varies.
        String id = new StringBuilder().append(initParams != null ? initParams.getOrgId() : null).append(initParams != null ? initParams.getAppId() : null).append(deviceDetails != null ? deviceDetails.getImeiNumber() : null).append((int)(Math.random() * 1000)).append(this.pwcUtil.formatDate(System.currentTimeMillis(), "ddMMyyyyHHmmssS")).toString();
        return id;
    }

    @NotNull
    public final String buildClientId() {
        InitParams initParams = this.platwareProperties != null ? this.platwareProperties.getInitParams() : null;
        // Builds orgId~appId; when initParams is null the result is "null~null".
        String cid = new StringBuilder().append(initParams != null ? initParams.getOrgId() : null).append(
                        "~").append(initParams != null ? initParams.getAppId() : null).toString();
        return cid;
    }

    @NotNull
    public JSONObject buildInterfaceJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("APPLICATION_VERSION", this.pwcUtil.getAppVersion());
            jsonObject.put("DEVICE_TIMESTAMP", StringUtil.currentTimestamp$default(StringUtil.DEFAULT, null, 1, null));
            PlatwareProperties properties = this.platwareProperties;
            DeviceDetails deviceDetails = properties != null ? properties.getDeviceDetails() : null;
            // In org.json, putting a null value removes the key, so details that are missing are
            // left out of the object rather than sent as null.
            jsonObject.put("PW_CLIENT_VERSION", properties != null ? properties.getPwClientVersion() : null);
            jsonObject.put("SIM_ID", deviceDetails != null ? deviceDetails.getSimId() : null);
            jsonObject.put("OS_VERSION", deviceDetails != null ? deviceDetails.getAndroidVersion() : null);
            jsonObject.put("IMEI_NO", deviceDetails != null ? deviceDetails.getImeiNumber() : null);
            jsonObject.put("DEVICE_MAKE", deviceDetails != null ? deviceDetails.getDeviceMake() : null);
            jsonObject.put("DEVICE_MODEL", deviceDetails != null ? deviceDetails.getDeviceModel() : null);
            jsonObject.put("PW_VERSION", properties != null ? properties.getPlatwareVersion() : null);
            jsonObject.put("IMEI_NO", deviceDetails != null ? deviceDetails.getImeiNumber() : null);

            Location gpsTracker = this.pwcUtil.getLocationProvider().getLastLocation();
            jsonObject.put("DEVICE_LATITUDE", gpsTracker != null ? Double.valueOf(gpsTracker.getLatitude()) : null);
            Location gpsTracker2 = this.pwcUtil.getLocationProvider().getLastLocation();
            jsonObject.put("DEVICE_LONGITUDE", gpsTracker2 != null ? Double.valueOf(gpsTracker2.getLongitude()) : null);

            /* request interface params */
            if (this.requests.get(0).getExtraParams() != null) {
                Map extraParams = this.requests.get(0).getExtraParams();
                for (Object item : extraParams.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    jsonObject.put((String) entry.getKey(), (String) entry.getValue());
                }
            }

            /* default interface params */
            if ((this.platwareProperties != null ? this.platwareProperties.getDefaultInterfaceParam() : null) != null) {
                Map defaultInterfaceParam = this.platwareProperties != null ? this.platwareProperties.getDefaultInterfaceParam() : null;
                for (Object item : defaultInterfaceParam.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    jsonObject.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
            return jsonObject;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so a checked throwable passes
        // through without a throws clause. The RuntimeException return type lets callers write
        // "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * Exposes TAG through getTag.
     */
    public static final class Companion {
        public Companion() {
        }

        @NotNull
        public final String getTag() {
            return TAG;
        }
    }
}
