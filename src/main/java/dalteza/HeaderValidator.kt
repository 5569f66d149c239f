package dalteza

/**
 * Header params must have names: an empty header name cannot be sent.
 */
class HeaderValidator : RootValidator() {
    override fun check(requests: ArrayList<RequestItem>, isCharging: Boolean): String? =
        requests.firstOrNull { item -> item.headerParams.keys.any { it.isBlank() } }
            ?.let { "Invalid header in ${it.name}" }
}
