package dalteza

/**
 * Receives what the session dialog's action ends in.
 */
interface DialogCallback {
    fun onResponse(any: Any)
    fun onFailure(message: String)
}
