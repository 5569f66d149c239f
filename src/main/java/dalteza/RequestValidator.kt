package dalteza

/**
 * Whether requests can go to the server as they are: the device must hold its registration
 * (registration id and the server's RSA key); otherwise PWCClinentImpl registers first.
 */
class RequestValidator {
    fun isValid(requests: ArrayList<RequestItem>, container: AppContainer): Boolean {
        val properties = container.filePersistor.loadPlatwareProperties() ?: return false
        return requests.isNotEmpty() && !container.getRegistrationId().isNullOrEmpty() &&
            !properties.modulus.isNullOrEmpty() && !properties.exponent.isNullOrEmpty()
    }
}
