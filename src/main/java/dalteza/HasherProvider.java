package dalteza;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the shared cipher of a type: AES for bodies and stored values, RSA for the txnkey.
 */
public final class HasherProvider {

    public static final HasherProvider DEFAULT = new HasherProvider();

    @NotNull
    public static CryptoHelper create(@NotNull CipherType type) {
        switch (type) {
            case RSA:
                return RsaCipher.Companion.getInstance();
            default:
                return AesEncryption.Companion.getInstance();
        }
    }

    @NotNull
    public CryptoHelper getHasher(@NotNull CipherType type) {
        return create(type);
    }
}
