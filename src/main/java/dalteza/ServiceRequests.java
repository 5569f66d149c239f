/*
 * Builds the request objects sent to services: login, generic service, init and JSON requests,
 * plus a logout request that createDefaultRequest returns. Each $default variant replaces an
 * argument with its default when the matching bit is set in mask. The defaults are null maps, or
 * for JSON a fresh array. The shorter overloads call those variants with fixed masks.
 */
package dalteza;

import com.dalnelix.pwc.model.CallingType;
import com.dalnelix.pwc.model.InitParams;
import com.dalnelix.pwc.model.Task;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceRequests {

    /**
     * Shared instance that createDefaultRequest uses to reach the instance method
     * createLogoutRequest.
     */
    public static final ServiceRequests INSTANCE = new ServiceRequests();

    @NotNull
    public static final ServiceRequest createLoginRequest(@NotNull String loginId, @NotNull String password, @Nullable HashMap<String, String> hashMap, @Nullable HashMap<String, String> hashMap2) {
        Intrinsics.checkNotNull(loginId, "loginId");
        Intrinsics.checkNotNull(password, "password");
        // Credentials go in first, so entries in hashMap with the keys LOGIN_ID or password
        // overwrite them.
        HashMap<String, String> params = new HashMap<>();
        params.put("LOGIN_ID", loginId);
        params.put("password", password);
        if (hashMap != null) {
            params.putAll(hashMap);
        }
        // The merged params become the only map in the list, and hashMap2 goes straight to the
        // constructor.
        ServiceRequest serviceRequest = new ServiceRequest("AUTH", CollectionsKt.arrayListOf(new HashMap[]{params}), hashMap2);
        // Only the login request is flagged as authentication and given calling type ER_ER; the
        // other factories here set neither.
        serviceRequest.setAuthentication(true);
        serviceRequest.setCallingType(CallingType.ER_ER);
        return serviceRequest;
    }

    // Bits of mask select which optional arguments fall back to their defaults.
    @NotNull
    public static ServiceRequest createLoginRequest$default(String loginId, String password, HashMap hashMap, HashMap hashMap2, int mask, Object marker) {
        // Bit 4 covers the third argument and bit 8 the fourth, so mask 12 nulls both maps.
        return createLoginRequest(loginId, password, (mask & 4) != 0 ? null : hashMap, (mask & 8) != 0 ? null : hashMap2);
    }

    @NotNull
    public static final ServiceRequest createServiceRequest(@NotNull String str, @NotNull ArrayList<HashMap<String, String>> arrayList) {
        // Mask 4 turns extraParams into null, which it already is.
        return createServiceRequest$default(str, arrayList, (HashMap) null, 4, (Object) null);
    }

    @NotNull
    public static final ServiceRequest createServiceRequest(@NotNull String serviceName, @NotNull ArrayList<HashMap<String, String>> listHashMap, @Nullable HashMap<String, String> extraParams) {
        Intrinsics.checkNotNull(serviceName, "serviceName");
        Intrinsics.checkNotNull(listHashMap, "listHashMap");
        return new ServiceRequest(serviceName, listHashMap, extraParams);
    }

    @NotNull
    public static ServiceRequest createServiceRequest$default(String serviceName, ArrayList listHashMap, HashMap extraParams, int mask, Object marker) {
        return createServiceRequest(serviceName, listHashMap, (mask & 4) != 0 ? null : extraParams);
    }

    @NotNull
    public static final InitRequest createInitRequest(@NotNull InitParams initParams, @Nullable HashMap<String, String> extraParams) {
        Intrinsics.checkNotNull(initParams, "initParams");
        // The service is fixed to Task.INIT, and extraParams may be null.
        return new InitRequest(Task.INIT, initParams, extraParams);
    }

    @NotNull
    public static final InitRequest createInitRequest(@NotNull InitParams initParams) {
        return createInitRequest(initParams, null);
    }

    @NotNull
    public static InitRequest createInitRequest$default(InitParams initParams, HashMap extraParams, int mask, Object marker) {
        // Here bit 2 covers extraParams, the second argument.
        return createInitRequest(initParams, (mask & 2) != 0 ? null : extraParams);
    }

    @NotNull
    public static final JsonRequest createJsonRequest(@NotNull String serviceName, @NotNull JSONArray jsonArray, @Nullable HashMap<String, String> jsonParams) {
        Intrinsics.checkNotNull(serviceName, "serviceName");
        Intrinsics.checkNotNull(jsonArray, "jsonArray");
        return new JsonRequest(serviceName, jsonArray, jsonParams);
    }

    @NotNull
    public static final JsonRequest createJsonRequest(@NotNull String serviceName, @NotNull JSONArray jsonArray) {
        // Mask 4 keeps the given array but nulls jsonParams.
        return createJsonRequest$default(serviceName, jsonArray, null, 4, null);
    }

    @NotNull
    public static final JsonRequest createJsonRequest(@NotNull String serviceName) {
        // Mask 6 sets bits 2 and 4. The null array is swapped for the default before the jsonArray
        // check runs, and jsonParams stays null.
        return createJsonRequest$default(serviceName, null, null, 6, null);
    }

    /**
     * The request the app sends by default from its forms: LOGOUT.
     */
    @NotNull
    public static final JsonRequest createDefaultRequest() {
        return INSTANCE.createLogoutRequest();
    }

    // The default array holds a single empty JSON object.
    @NotNull
    public static JsonRequest createJsonRequest$default(String serviceName, JSONArray jsonArray, HashMap jsonParams, int mask, Object marker) {
        // Only the mask decides, so a non-null array passed with bit 2 set is still replaced.
        if ((mask & 2) != 0) {
            jsonArray = new JSONArray();
            jsonArray.put(new JSONObject());
        }
        return createJsonRequest(serviceName, jsonArray, (mask & 4) != 0 ? null : jsonParams);
    }

    @NotNull
    public final JsonRequest createLogoutRequest() {
        // Mask 6 gives LOGOUT the default one-object array and no params.
        return createJsonRequest$default("LOGOUT", (JSONArray) null, (HashMap) null, 6, (Object) null);
    }
}
