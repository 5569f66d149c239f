package dalteza

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/**
 * Keeps values encrypted at rest (the app secret, the device key) with AES under a key bound to
 * this app and device. Null in gives null out, and so does a value that cannot be decrypted.
 */
object KeyCipher {

    fun encrypt(context: Context, value: String?): String? =
        value?.let { Base64Encoder.encryptTextUsingAes(it, deviceKey(context)) }

    fun decrypt(context: Context, value: String?): String? = try {
        value?.let { Base64Encoder.decryptTextUsingAes(it, deviceKey(context)) }
    } catch (e: Exception) {
        Logger2.error("KeyCipher", e.message, e)
        null
    }

    // 32 hex characters of SHA-256(package name + ANDROID_ID)
    private fun deviceKey(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val digest = MessageDigest.getInstance("SHA-256").digest((context.packageName + androidId).toByteArray())
        return Base64Encoder.convertByteArrayToHexString(digest).substring(0, 32)
    }
}
