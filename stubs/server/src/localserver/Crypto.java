// Stand-in for the app's server (stubs/server): its crypto, as the client's from the server's side.
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto that the client uses, from the server's side. AES/CBC/PKCS5Padding with the
 * passphrase's UTF-8 bytes as the key and the client's fixed IV, Base64 text;
 * RSA/ECB/PKCS1Padding with the server's own key pair, hex text.
 */
public final class Crypto {
    static final String IV = "d1553cdbef4d0b8c";

    private final KeyPair rsa;

    public Crypto() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public modulus, decimal, as REGISTERAPP hands it out ("public-modules"). */
    public String modulus() {
        return ((RSAPublicKey) rsa.getPublic()).getModulus().toString();
    }

    /** The public exponent, decimal ("public-exponent"). */
    public String exponent() {
        return ((RSAPublicKey) rsa.getPublic()).getPublicExponent().toString();
    }

    /** Decrypts hex text that the client encrypted with the public key; null if it is not that. */
    public String rsaDecrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String aesEncrypt(String passphrase, String plainText) {
        try {
            byte[] out = aes(Cipher.ENCRYPT_MODE, passphrase).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e.getMessage(), e);
        }
    }

    public static String aesDecrypt(String passphrase, String cipherText) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(cipherText);
            return new String(aes(Cipher.DECRYPT_MODE, passphrase).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e.getMessage(), e);
        }
    }

    private static Cipher aes(int mode, String passphrase) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(passphrase.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int k = 0; k < out.length; k++) {
            out[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        return out;
    }
}
