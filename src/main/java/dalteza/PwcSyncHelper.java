/*
 * Persists server sync data for the app container. JSON lists are written to named files through
 * the container's FilePersistor, while authenticate and register update the stored
 * PlatwareProperties from server responses. Both handlers load the properties, encrypt the
 * Authorization header value with the container's decrypted key through its CryptoHelper, copy the
 * key from the container's in-memory properties, and save the loaded copy back. Failures in those
 * two handlers reach the caller as the original throwable, whereas saveProcessSyncConfig catches
 * everything and reports false.
 */
package dalteza;

import android.content.Context;

import com.dalnelix.pwc.model.PlatwareProperties;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PwcSyncHelper {
    @NotNull
    public final AppContainer pwcUtils;
    @NotNull
    public final Context context;
    public final FilePersistor repository;

    public PwcSyncHelper(@NotNull AppContainer mPWCUtils, @NotNull Context mContext) {
        Intrinsics.checkParameterIsNotNull(mPWCUtils, "mPWCUtils");
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        this.pwcUtils = mPWCUtils;
        this.context = mContext;
        // Saves go through this persistor captured at construction, while authenticate and
        // register call getFilePersistor again for each load.
        this.repository = this.pwcUtils.getFilePersistor();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns true only when the list is non-empty and writeFile reports success; an empty list is
     * logged and gives false, and any exception is printed and also gives false.
     */
    public final boolean saveProcessSyncConfig(@NotNull ArrayList<JSONObject> response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        boolean saved = false;
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (response.size() > 0) {
                FilePersistor filePersistor = this.repository;
                String json = jsonArray.toString();
                Intrinsics.checkExpressionValueIsNotNull((Object) json, "jsonArray.toString()");
                // The whole list is stored as a single JSON array text under this fixed file name.
                saved = filePersistor.writeFile(json, "PROCESS_SYNC_CONFIG_GROUP_TABLE.json");
            } else {
                Logger2.log("setProcessSyncConfig", "Row is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Encrypts the Authorization header (the server's token) with the decrypted key, stores the
     * result as the token on the loaded properties, and saves them.
     */
    public final boolean authenticate(@Nullable Map<String, String> response) {
        try {
            // The properties come from the persistor; the container's own properties, read through
            // getPlatwareProperties below, only supply the key and get their session flag cleared.
            PlatwareProperties platwareProperties = this.pwcUtils.getFilePersistor().loadPlatwareProperties();
            long before = System.currentTimeMillis();
            // Both a null response map and a missing header give a null token, which leads to the
            // exception below.
            String token = response != null ? response.get("Authorization") : null;
            if (this.pwcUtils.getDecryptedKey() == null || token == null) {
                // This checked Exception is caught below and rethrown unchanged through
                // sneakyThrow, so the caller receives it without any wrapping.
                throw new Exception("Either Authentication token is null or decrypted key is null");
            } else {
                CryptoHelper cryptoHelper = this.pwcUtils.getCipher();
                String decryptedKey = this.pwcUtils.getDecryptedKey();

                // The key is read again after the null check above; if it is null this time,
                // Intrinsics.throwNpe raises a null-pointer exception.
                if (decryptedKey != null) {

                    String decryptedToken = cryptoHelper.encrypt(decryptedKey, token, "");
                    // If loading returned null, every property update is skipped, yet
                    // savePlatwareProperties is still called with null and its result is returned.
                    if (platwareProperties != null) {
                        platwareProperties.setToken(decryptedToken);
                    }
                    if (platwareProperties != null) {
                        PlatwareProperties platwareProp = this.pwcUtils.getPlatwareProperties();
                        // The key is copied from the container's in-memory properties, or set to
                        // null when the container has none.
                        platwareProperties.setKey(platwareProp != null ? platwareProp.getKey() : null);
                    }
                    // The expired flag is cleared on both the in-memory properties and the loaded
                    // copy, so the two agree before the save.
                    PlatwareProperties pwProp = this.pwcUtils.getPlatwareProperties();
                    if (pwProp != null) {
                        pwProp.setSessionExpired(false);
                    }
                    if (platwareProperties != null) {
                        platwareProperties.setSessionExpired(false);
                    }
                    // Logs the milliseconds spent since the properties were loaded.
                    Logger2.log("Time in authentication encryption", String.valueOf(System.currentTimeMillis() - before));
                    // The method's result is whatever the persistor reports for saving the updated
                    // loaded properties.
                    return repository.savePlatwareProperties(platwareProperties);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }

            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, including the Exception thrown above, reaches the
            // caller as is.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The RSA exponent and modulus come from the body, and the registration id from the
     * Authorization header, kept encrypted with the decrypted key.
     */
    public final boolean register(@Nullable JSONObject response, @Nullable Map<String, String> headers) {
        try {
            PlatwareProperties property = this.pwcUtils.getFilePersistor().loadPlatwareProperties();
            long start = System.currentTimeMillis();
            // The rsa entry is itself JSON text and is parsed again below; getString throws a
            // JSONException when the body has no rsa key.
            String responseData = response != null ? response.getString("rsa") : null;
            JSONObject result = new JSONObject(responseData);
            // When properties were loaded, a missing public-exponent or public-modules key throws
            // before the Authorization header is even checked.
            if (property != null) {
                property.setExponent(result.getString("public-exponent"));
            }
            if (property != null) {
                property.setModulus(result.getString("public-modules"));
            }
            // A null headers map or a missing Authorization entry both give a null token and end
            // in the exception below.
            String token = headers != null ? headers.get("Authorization") : null;
            if (this.pwcUtils.getDecryptedKey() == null || token == null) {
                throw new Exception("Either Registration token is null or decrypted key is null");
            } else {
                CryptoHelper cryptoHelper = this.pwcUtils.getCipher();
                String decryptedKey = this.pwcUtils.getDecryptedKey();
                if (decryptedKey != null) {
                    // The encrypted header value, not the raw token, is what gets stored as the
                    // registration id.
                    String registrationId = cryptoHelper.encrypt(decryptedKey, token, "");
                    if (property != null) {
                        property.setRegistrationId(registrationId);
                    }
                    if (property != null) {
                        PlatwareProperties pwProperty = this.pwcUtils.getPlatwareProperties();
                        property.setKey(pwProperty != null ? pwProperty.getKey() : null);
                    }
                    // Records the app version at this registration under last_reg_app_version;
                    // this happens before the save, so it is stored even when saving fails.
                    new PreferenceStore(this.context, null, 2, null).putString("last_reg_app_version", this.pwcUtils.getAppVersion());
                    Logger2.log("Time in registration encryption", String.valueOf(System.currentTimeMillis() - start));
                    // Returns the persistor's result for saving the updated properties, or for
                    // saving null when none were loaded.
                    return this.repository.savePlatwareProperties(property);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike saveProcessSyncConfig, an empty list is still written, and a JSONException propagates
     * instead of turning into false; toString(1) indents each nesting level by one space.
     */
    public final boolean savePropertyMaster(@NotNull ArrayList<JSONObject> array) throws JSONException {
        Intrinsics.checkParameterIsNotNull(array, "list");
        FilePersistor filePersistor = this.repository;
        String json = (new JSONArray(array)).toString(1);
        Intrinsics.checkExpressionValueIsNotNull((Object) json, "JSONArray(list).toString(1)");
        return filePersistor.writeFile(json, "PROPERTY_MASTER_FILE.json");
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(thrown).
        throw (T) thrown;
    }
}
