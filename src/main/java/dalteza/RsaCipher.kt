/*
 * Performs RSA with PKCS#1 v1.5 padding using a key given as decimal modulus and exponent text in
 * the passphrase. encrypt returns the cipher output as hex through Base64Encoder. decrypt converts
 * the text to bytes with Base64Encoder.charsToBytes and decodes the plain bytes as UTF-8. Errors
 * are logged under algorithmName and never thrown. encrypt then yields "", and decrypt yields the
 * input when the key cannot be parsed or "" when decryption fails. A shared instance is available
 * from the companion.
 */
package dalteza

import java.math.BigInteger
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.RSAPrivateKeySpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

class RsaCipher : CryptoHelper {
    val algorithmName: String = "RSA Encryption"
    private val transformation: String = "RSA/ECB/PKCS1Padding"
    override fun encrypt(passphrase: String, plainText: String, encriptionVersion: String): String {
        try {
            // The passphrase holds the modulus and the exponent separated by "}#{"
            val key = passphrase.split("}#{")
            // Both parts are parsed as decimal. If the key has fewer than two parts or cannot be
            // parsed, the result is "".
            return encryptWithKey(plainText, BigInteger(key[0]), BigInteger(key[1]))
        } catch (e: Exception) {
            Logger2.logError(algorithmName, e.toString() + e.message)
        }
        return ""
    }

    /**
     * The two failure results differ: a key that cannot be split or parsed returns cipherText
     * unchanged, but a decryption failure inside decryptWithKey returns "".
     */
    override fun decrypt(passphrase: String, cipherText: String, encriptionVersion: String): String {
        try {
            val key = passphrase.split("}#{")
            return decryptWithKey(cipherText, BigInteger(key[0]), BigInteger(key[1]))
        } catch (e: Exception) {
            Logger2.logError(algorithmName, e.toString() + e.message)
        }
        return cipherText
    }

    /**
     * The text is encoded as UTF-8. PKCS#1 padding allows at most the key size in bytes minus 11,
     * so a 2048-bit key takes 245 bytes; longer input throws, and the result stays "".
     */
    private fun encryptWithKey(s: String, modulus: BigInteger, exponent: BigInteger): String {
        var res = ""
        val data = s.toByteArray()
        try {
            val publicKey = buildPublicKey(modulus, exponent)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val outputValue: ByteArray = cipher.doFinal(data)
            res = Base64Encoder.convertByteArrayToHexString(outputValue)
        } catch (ex: Exception) {
            Logger2.logError(algorithmName, ex.toString() + ex.message)
        }
        return res
    }

    private fun buildPublicKey(modulus: BigInteger, exponent: BigInteger): PublicKey {
        val keySpec = RSAPublicKeySpec(modulus, exponent)
        val fact = KeyFactory.getInstance("RSA")
        return fact.generatePublic(keySpec)
    }

    /**
     * The exponent is used as a private exponent here, so a decryption passphrase must carry the
     * private key in the same "}#{" format.
     */
    private fun decryptWithKey(data: String, modulus: BigInteger, exponent: BigInteger): String {
        var res: ByteArray? = null
        // This conversion runs outside the try, so its exceptions reach decrypt's catch, which
        // returns the input unchanged.
        val returnBytes = Base64Encoder.charsToBytes(data.toCharArray())
        try {
            val privateKey = buildPrivateKey(modulus, exponent)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            res = cipher.doFinal(returnBytes)
        } catch (ex: Exception) {
            ex.message
        }
        // When decryption failed, res is still null and the result is "".
        return (res ?: ByteArray(0)).toString(Charsets.UTF_8)
    }

    private fun buildPrivateKey(modulus: BigInteger, exponent: BigInteger): PrivateKey {
        val keySpec = RSAPrivateKeySpec(modulus, exponent)
        return KeyFactory.getInstance("RSA").generatePrivate(keySpec)
    }


    companion object {
        /**
         * Here lazy resolves to the package's own function, so the instance is built through
         * SynchronizedLazy on first access.
         */
        val instance: RsaCipher by lazy { RsaCipher() }
    }

}
