package dalteza

/**
 * Session-wide settings of the server client.
 */
object AppSession {
    const val SHA_512 = "SHA-512"

    fun hashType(): String = SHA_512
}
