// Stand-in for the app's bridge to the in-app SDK (the dataon SDK: Roadzen camera and video call,
// Tech5 liveness, media viewer, RBL document eKYC, in-app messaging). No registry serves that SDK
// and it is not on this host, so every request fails as it does on a device without the SDK: with
// NoClassDefFoundError, which the callers catch and answer with the "SDK not found" message.
package dalteza

object SdkBridge : SdkMessenger {

    private const val SDK = "com.example.dataonsdkinterface.InAppSdk"

    /** Starts SDK screen requestType; see the class comment. */
    fun launch(
        requestType: Int,
        resultListener: SdkResultListener,
        eventListener: SdkEventListener,
        params: Map<String, Any?>
    ) {
        throw NoClassDefFoundError(SDK)
    }

    override fun sendRequest(
        requestType: Int,
        resultListener: SdkResultListener,
        eventListener: SdkEventListener,
        params: Map<String, Any?>
    ) = launch(requestType, resultListener, eventListener, params)

    /**
     * Answers an SDK event (0: permissions granted, 20: camera and storage granted). No SDK screen
     * is ever open here, so there is nothing to answer.
     */
    fun onSdkResult(requestType: Int, resultCode: Int) {}
}
