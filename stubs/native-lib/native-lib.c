/*
 * Stand-in for the app's native library "native-lib" (System.loadLibrary("native-lib")), which the
 * repository does not hold. Each function returns a setting of this machine: the Java system
 * property named below, else the environment variable of the same name in upper case with '_'
 * for '.', else the default. The defaults point at the stand-in server (stubs/server) on this
 * machine. getLicenseKey and getMapsLicenseKey return no key.
 * Built by the pom (gcc) into target/native/libnative-lib.so.
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name));
    if (value != NULL) return value;
    char var[64];
    size_t i;
    for (i = 0; name[i] && i < sizeof var - 1; i++) var[i] = name[i] == '.' ? '_' : toupper((unsigned char) name[i]);
    var[i] = 0;
    const char *env_value = getenv(var);
    return (*env)->NewStringUTF(env, env_value ? env_value : fallback);
}

#define SETTING(cls, fn, name, fallback) \
    JNIEXPORT jstring JNICALL Java_##cls##_##fn(JNIEnv *env, jobject self) { \
        return setting(env, name, fallback); }

#define URL "http://localhost:8089/pw"
#define ORG_ID "DECIMAL"
#define APP_ID "COPEA"
#define STORAGE_ID "COPEA_STORE"
#define APP_SECRET "cop-ea-local-app-secret-0123456789abcdef"
#define CLIENT_SECRET "cop-ea-local-client-secret"

SETTING(dataon_decimal_Api_APIV2, getPwUrl, "cop.pwUrl", URL)
SETTING(dataon_decimal_Api_APIV2, getAppSecret, "cop.appSecret", APP_SECRET)
SETTING(dataon_decimal_Api_APIV2, getAppId, "cop.appId", APP_ID)
SETTING(dataon_decimal_Api_APIV2, getOrgId, "cop.orgId", ORG_ID)
SETTING(dataon_decimal_Api_APIV2, getStorageId, "cop.storageId", STORAGE_ID)
SETTING(dataon_decimal_Api_APIV2, getClientSecret, "cop.clientSecret", CLIENT_SECRET)
SETTING(dataon_decimal_Forms_CameraV2_CameraHandler, getStorageId, "cop.storageId", STORAGE_ID)
SETTING(dataon_decimal_Forms_CameraV2_CameraHandler, getOrgId, "cop.orgId", ORG_ID)
SETTING(dataon_decimal_Forms_CameraV2_CameraHandler, getAppId, "cop.appId", APP_ID)
SETTING(dataon_decimal_Forms_CameraV2_CameraHandler, getClientSecret, "cop.clientSecret", CLIENT_SECRET)
SETTING(dataon_decimal_Managers_IdGenerator, getOrgIdIdGenerator, "cop.orgId", ORG_ID)

/* No licence key: the liveness SDK and the maps key stay locked. */
JNIEXPORT jstring JNICALL Java_dataon_decimal_view_Presenter_FormViewPresenterImpl_getLicenseKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring JNICALL Java_dataon_decimal_view_Presenter_FormViewPresenterImpl_getMapsLicenseKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
