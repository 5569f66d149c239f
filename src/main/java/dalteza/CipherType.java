package dalteza;

/**
 * The ciphers HasherProvider hands out.
 */
public enum CipherType {
    AES,
    RSA
}
