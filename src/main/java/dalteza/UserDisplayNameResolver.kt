package dalteza

import android.content.Context
import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps the login id and user name stored on the device encrypted: AES/CBC with a key made from
 * the device id (the IMEI), the random IV in front of the cipher text, all in Base64. So a stored
 * value reads back (resolve) only on the same device. Nothing stored resolves to "".
 */
class UserDisplayNameResolver(context: Context) {

    @Throws(GeneralSecurityException::class, IOException::class)
    fun encrypt(value: String, deviceId: String?): String {
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(deviceId), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    fun resolve(value: String?, deviceId: String?): String {
        if (value.isNullOrEmpty()) return ""
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keyOf(deviceId), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }

    private fun keyOf(deviceId: String?): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256").digest(deviceId.orEmpty().toByteArray(Charsets.UTF_8))
        return SecretKeySpec(digest, "AES")
    }

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    }
}
