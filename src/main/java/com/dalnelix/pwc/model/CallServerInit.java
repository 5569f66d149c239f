/*
 * Prepares the client's stored configuration during construction and builds the system requests
 * sent to the server at start-up. The constructor loads or creates the PlatwareProperties,
 * encrypts and saves the app secret when needed, and clears the secret from the InitParams. It
 * then attaches device details and writes the properties back; on any exception it reports to the
 * callback and leaves the properties null. The request builders read those properties, and each
 * returns an empty list when they are null.
 */
package com.dalnelix.pwc.model;

import android.content.Context;

import java.util.ArrayList;

import dalteza.CallServerImpl;
import dalteza.JsonRequest;
import dalteza.KeyCipher;
import dalteza.Logger2;
import dalteza.AppContainer;
import dalteza.RequestItem;
import dalteza.Response2;
import dalteza.ResponseCallback3;
import dalteza.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CallServerInit extends CallServerImpl {

    /**
     * Null when initialization threw or the properties could not be saved.
     */
    @Nullable
    public final PlatwareProperties platwareProperties;
    public final AppContainer mPWCUtil;
    public static final Companion Companion;
    @NotNull
    public static final String TAG;

    /**
     * Initialization runs inside the constructor, after the base class has received the context
     * and callback, so a failure is reported before the object is returned.
     */
    public CallServerInit(@NotNull final Context context, @NotNull final InitParams initParams, @NotNull final ResponseCallback3<? super ArrayList<Response2>> mCallback) {
        super(context, mCallback);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(initParams, "initParams");
        Intrinsics.checkParameterIsNotNull(mCallback, "mCallback");
        this.mPWCUtil = AppContainer.Companion.getInstance(context);
        this.platwareProperties = this.initialzePlatwareProperties(initParams);
    }

    private final PlatwareProperties initialzePlatwareProperties(final InitParams platwareInitParams) {
        try {
            PlatwareProperties platwareProperties = this.mPWCUtil.getFilePersistor().loadPlatwareProperties();
            // No stored properties yet, so start fresh with config version "1.0", client version
            // "2.0" and the current time as the installation stamp.
            if (platwareProperties == null) {
                platwareProperties = new PlatwareProperties();
                platwareProperties.setPlatwareConfigVersion("1.0");
                platwareProperties.setInstallationTimeStamp(StringUtil.getCurrentTimeStamp$default(StringUtil.INSTANCE, null, 1, null));
                platwareProperties.setPwClientVersion("2.0");
            }
            // Start of the timing that is logged below for the secret step.
            final long currentTimeMillis = System.currentTimeMillis();
            //encrypted string
            final PWcData storedData = this.mPWCUtil.getFilePersistor().loadPwcData();
            final CharSequence storedSecret = storedData != null ? storedData.getAppSecret() : null;
            final CharSequence newSecret = platwareInitParams.getAppSecret();
            // store a freshly encrypted secret when none is stored yet or it differs from the current one
            if (((storedSecret == null || storedSecret.length() == 0) && !(newSecret == null || newSecret.length() == 0))
                    || !Intrinsics.areEqual(this.mPWCUtil.getAppSecret(), platwareInitParams.getAppSecret())) {
                // Reached when nothing is stored and a secret is given, or when the container's
                // secret differs from the given one. If encryption returns null, nothing is saved
                // and the old stored data stays.
                String encryptedSecret = KeyCipher.INSTANCE.encrypt(this.getMContext(), platwareInitParams.getAppSecret());
                final PWcData finalEnc = encryptedSecret != null ? new PWcData(encryptedSecret) : null;
                if (finalEnc != null) {
                    this.mPWCUtil.getFilePersistor().savePwcData(finalEnc);
                }
            }
            final long elapsedTime = System.currentTimeMillis() - currentTimeMillis;
            //clear appsecret
            platwareInitParams.setAppSecret("");
            Logger2.logDebug("Time in appsecret encry", String.valueOf(elapsedTime));
            //set platwareinit params
            platwareProperties.setInitParams(platwareInitParams);
            //set device details
            platwareProperties.setDeviceDetails(this.mPWCUtil.getDeviceDetails());
            //write status to file
            final boolean saved = this.mPWCUtil.getFilePersistor().savePlatwareProperties(platwareProperties);

            // The container receives the properties even when saving failed. The method then
            // returns null, so the field is null and both request builders return empty lists.
            mPWCUtil.setPlatwareProperties(platwareProperties);
            return saved ? platwareProperties : null;
        }
        catch (Exception e) {
            // Any exception from loading, encrypting or saving becomes one onFailure call,
            // carrying the exception message or a fixed fallback text.
            final ResponseCallback3<ArrayList<Response2>> mCallback = this.getMCallback();
            if (mCallback != null) {
                String message = e.getMessage();
                if (message == null) {
                    message = "Something went wrong on initialization";
                }
                mCallback.onFailure(message);
            }
            // Clears the base class's callback after reporting.
            this.setMCallback(null);
            return null;
        }
    }

    @NotNull
    public final ArrayList<RequestItem> getInitRequestObject() {
        try {
            // Without properties, it logs and returns an empty list.
            if (this.platwareProperties == null) {
                Logger2.logError$default(CallServerInit.TAG, "Platware property could not initialized", null, 4, null);
                return new ArrayList<RequestItem>();
            }
            final ArrayList<RequestItem> list = new ArrayList<>();
            final JSONObject obj = new JSONObject();
            final InitParams initParams = this.platwareProperties.getInitParams();
            // org.json's put with a null value removes the key, so org_id and app_id are left out
            // when no InitParams are stored.
            obj.put("org_id", (initParams != null) ? initParams.getOrgId() : null);
            final InitParams initParams2 = this.platwareProperties.getInitParams();
            obj.put("app_id", (initParams2 != null) ? initParams2.getAppId() : null);
            obj.put("platform", "Android");
            final JSONArray arr = new JSONArray();
            arr.put(obj);
            final InitParams initParams3 = this.platwareProperties.getInitParams();
            // The result holds one PWSYNCCONFIG system request only when background sync is
            // enabled; otherwise the list is empty.
            if (initParams3 != null && initParams3.isBackgroundSyncEnabled()) {
                final RequestItem request = new JsonRequest("PWSYNCCONFIG", arr, null, 4, null);
                request.setSystemRequest(true);
                list.add(request);
            }
            return list;
        }
        catch (Throwable thrown) {
            // Any throwable, including the checked JSONException that put can throw, is rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public final PlatwareProperties getPlatwareProperties() {
        return this.platwareProperties;
    }

    @NotNull
    public final ArrayList<RequestItem> getRegisterRequest() {
        // Returns one REGISTERAPP system request with an empty JSON array and calling type PR_PR,
        // or an empty list when the properties are null.
        final ArrayList<RequestItem> list = new ArrayList<RequestItem>();
        if (this.platwareProperties == null) {
            Logger2.logError$default(CallServerInit.TAG, "Platware property could not initialized", null, 4, null);
            return list;
        }
        final JSONArray arr = new JSONArray();
        final JSONObject obj = new JSONObject();
        final RequestItem request = new JsonRequest("REGISTERAPP", arr, null, 4, null);
        request.setSystemRequest(true);
        request.setCallingType(CallingType.PR_PR);
        list.add(request);
        return list;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        Companion = new Companion((DefaultConstructorMarker)null);
        // TAG is the simple class name, used for the error logs above.
        final String simpleName = CallServerInit.class.getSimpleName();
        if (simpleName == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "CallServerInit::class.java.simpleName!!");
        TAG = simpleName;
    }

    public static final class Companion
    {
        @NotNull
        public final String getTAG() {
            return CallServerInit.TAG;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
