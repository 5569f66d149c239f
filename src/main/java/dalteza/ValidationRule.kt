package dalteza

/**
 * The last link: a request needs a positive timeout, which Volley's retry policy takes.
 */
class ValidationRule : RootValidator() {
    override fun check(requests: ArrayList<RequestItem>, isCharging: Boolean): String? =
        requests.firstOrNull { it.timeout <= 0 }?.let { "Invalid timeout in ${it.name}" }
}
