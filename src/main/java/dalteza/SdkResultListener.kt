package dalteza

/** Receives the result of an SDK the form launched (liveness, document, eKYC, in-app messaging). */
interface SdkResultListener {
    fun onSdkResult(requestType: Int, resultCode: Int, resultDataMap: HashMap<String, Any>)
}
