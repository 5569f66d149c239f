package dalteza

/**
 * Each service needs a name: it is the key of its data in the body.
 */
class FieldValidator : RootValidator() {
    override fun check(requests: ArrayList<RequestItem>, isCharging: Boolean): String? =
        if (requests.any { it.name.isBlank() }) "Invalid Process" else null
}
