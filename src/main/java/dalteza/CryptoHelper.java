package dalteza;

import org.jetbrains.annotations.NotNull;

/**
 * A text cipher keyed by a passphrase: AesEncryption (AES) and RsaCipher (RSA).
 */
public interface CryptoHelper {
    @NotNull
    String encrypt(@NotNull String passphrase, @NotNull String plainText, @NotNull String encriptionVersion);

    @NotNull
    String decrypt(@NotNull String passphrase, @NotNull String cipherText, @NotNull String encriptionVersion);

    /**
     * Reads back a value kept encrypted at rest (AppContainer's token and registration id).
     */
    @NotNull
    default String process(@NotNull String passphrase, @NotNull String cipherText, @NotNull String encriptionVersion) {
        return decrypt(passphrase, cipherText, encriptionVersion);
    }
}
