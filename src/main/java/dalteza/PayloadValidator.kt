package dalteza

import org.json.JSONArray

/**
 * Each service's data must be a JSON array, as the server reads it.
 */
class PayloadValidator : RootValidator() {
    override fun check(requests: ArrayList<RequestItem>, isCharging: Boolean): String? =
        requests.firstOrNull { it.data !is JSONArray }?.let { "Invalid payload in ${it.name}" }
}
