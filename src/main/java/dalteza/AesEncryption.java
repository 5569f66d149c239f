/*
 * Encrypts and decrypts text with a passphrase, choosing the algorithm from a version string:
 * version "3" goes to the GCM routines of Base64Encoder and any other value goes to its AES
 * routines. One shared instance is reached through Companion.getInstance, which reads
 * instanceLazy. The first read runs InstanceInitializer, which calls the marker constructor. That
 * constructor first asks Cipher for AES/CBC/PKCS5Padding, so a platform without it fails when the
 * object is created rather than on first use.
 */
package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AesEncryption implements CryptoHelper {

    static {
        Intrinsics.checkExpressionValueIsNotNull("0123456789ABCDEF".toCharArray(), "(this as java.lang.String).toCharArray()");
    }

    @NotNull
    public static final String INITIAL_VECTOR = "d1553cdbef4d0b8c";

    @NotNull
    public static final String ENCODING_SCHEME = "UTF-8";

    /**
     * Kotlin-style companion whose getInstance is the entry point to the shared instance.
     */
    public static final AesEncryption.Companion Companion = new AesEncryption.Companion((DefaultConstructorMarker) null);
    @NotNull
    public static final Lazy instanceLazy = LazyKt.lazy(InstanceInitializer.INSTANCE);


    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final AesEncryption getInstance() {
            Lazy lazy = AesEncryption.instanceLazy;
            Companion companion = AesEncryption.Companion;
            return (AesEncryption) lazy.getValue();
        }
    }

    @Override
    @NotNull
    public String encrypt(@NotNull String passphrase, @NotNull String plainText, @NotNull String encriptionVersion) {
        Intrinsics.checkParameterIsNotNull(passphrase, "passphrase");
        Intrinsics.checkParameterIsNotNull(plainText, "plainText");
        Intrinsics.checkParameterIsNotNull(encriptionVersion, "encriptionVersion");
        String result;
        // The switch tests the hash first: "3".hashCode() is 51, the char code of '3'. Only
        // strings with that hash reach the equals check, which sends any colliding string on to
        // the AES default.
        switch (encriptionVersion.hashCode()) {
            case 51:
                if (encriptionVersion.equals("3")) {
                    result = Base64Encoder.encryptTextUsingGcm(plainText, passphrase);
                    Intrinsics.checkExpressionValueIsNotNull(result, "CryptoUtil.encryptTextUs…GCM(plainText,passphrase)");
                    return result;
                }
            // Reached by every version other than "3", including the empty string.
            default:
                result = Base64Encoder.encryptTextUsingAes(plainText, passphrase);
                Intrinsics.checkExpressionValueIsNotNull(result, "CryptoUtil.encryptTextUs…AES(plainText,passphrase)");
                return result;
        }

    }


    @Override
    @NotNull
    public String decrypt(@NotNull String passphrase, @NotNull String cipherText, @NotNull String encriptionVersion) {
        Intrinsics.checkParameterIsNotNull(passphrase, "passphrase");
        Intrinsics.checkParameterIsNotNull(cipherText, "cipherText");
        Intrinsics.checkParameterIsNotNull(encriptionVersion, "encriptionVersion");
        String result;
        // Uses the same dispatch as encrypt, so a text must be decrypted with the version it was
        // encrypted with.
        switch (encriptionVersion.hashCode()) {
            case 51:
                if (encriptionVersion.equals("3")) {
                    result = Base64Encoder.decryptTextUsingGcm(cipherText, passphrase);
                    Intrinsics.checkExpressionValueIsNotNull(result, "CryptoUtil.decryptTextUs…CM(cipherText,passphrase)");
                    return result;
                }
            default:
                result = Base64Encoder.decryptTextUsingAes(cipherText, passphrase);
                Intrinsics.checkExpressionValueIsNotNull(result, "CryptoUtil.decryptTextUs…ES(cipherText,passphrase)");
                return result;
        }

    }


    public AesEncryption() {
        try {
            // The result is discarded because the call only checks that the transformation is
            // available; a failure reaches the caller as an IllegalStateException from
            // wrapException.
            Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch(NoSuchAlgorithmException e) {
            throw wrapException(e);
        } catch(NoSuchPaddingException e) {
            throw wrapException(e);
        }


    }

    public AesEncryption(DefaultConstructorMarker marker) {
        this();
    }

    public final IllegalStateException wrapException(Exception e) {
        return new IllegalStateException(e);
    }

}
