package dalteza

/**
 * The digest behind a request's "hash" header, by the name AppSession.hashType gives.
 */
object HashGeneratorProvider {
    fun getGenerator(type: String): PasswordHasher = when (type) {
        AppSession.SHA_512 -> Sha512PasswordHasher()
        else -> throw IllegalArgumentException("Unknown hash type $type")
    }
}
