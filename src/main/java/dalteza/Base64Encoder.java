package dalteza;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text ciphers and encodings of the server client (stubs/server/PROTOCOL.md): AES/CBC with
 * AesEncryption.INITIAL_VECTOR or AES/GCM, keyed by the passphrase's UTF-8 bytes (16 or 32),
 * cipher text in Base64; hex for RSA output.
 */
public final class Base64Encoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final int GCM_IV_LENGTH = 12;

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encryptTextUsingAes(String plainText, String passphrase) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(passphrase), cbcIv());
            return encode(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptTextUsingAes(String cipherText, String passphrase) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(passphrase), cbcIv());
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of the 12 random IV bytes followed by the cipher text and its 128-bit tag.
     */
    public static String encryptTextUsingGcm(String plainText, String passphrase) {
        try {
            byte[] iv = new byte[GCM_IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(passphrase), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return encode(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptTextUsingGcm(String cipherText, String passphrase) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(passphrase), new GCMParameterSpec(128, in, 0, GCM_IV_LENGTH));
            return new String(cipher.doFinal(in, GCM_IV_LENGTH, in.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String convertByteArrayToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Hex digits, two per byte, to bytes.
     */
    public static byte[] charsToBytes(char[] hex) {
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(hex[2 * i], 16) << 4) | Character.digit(hex[2 * i + 1], 16));
        }
        return out;
    }

    private static SecretKeySpec key(String passphrase) {
        return new SecretKeySpec(passphrase.getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static IvParameterSpec cbcIv() {
        return new IvParameterSpec(AesEncryption.INITIAL_VECTOR.getBytes(StandardCharsets.UTF_8));
    }
}
