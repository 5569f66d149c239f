package dalteza

/**
 * Hands a request to the in-app SDK (camera, liveness, video call, viewer, document eKYC, in-app
 * messaging). The request type picks the SDK screen; its result and events come back to the two
 * listeners. CameraHandler sends through it; SdkBridge is the app's messenger.
 */
interface SdkMessenger {
    fun sendRequest(
        requestType: Int,
        resultListener: SdkResultListener,
        eventListener: SdkEventListener,
        params: Map<String, Any?>
    )
}
