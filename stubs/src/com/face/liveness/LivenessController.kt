// Stand-in for the face liveness SDK (com.face.liveness), which no registry serves; only the members
// LivenessManager calls. The SDK needs a licence that cannot be had here, so every detection is
// refused through onError.
package com.face.liveness

import android.app.Activity

interface OnLivenessListener {
    fun onError(errorCode: Int, message: String, responseMap: HashMap<String, Any>)
    fun onFaceDetected(error: String, capturedImagePath: String, responseMap: HashMap<String, Any>)
}

class LivenessController private constructor(private val activity: Activity, private val licenseKey: String) {

    fun detectLivenessFace(
        challenge: Int, challengeTimeOut: Int, useBackCamera: Boolean, timeoutCount: Int,
        languageCode: String, compression: Boolean, challengeStartCount: Int,
        showInstructions: Boolean, showSelfieCaptureButton: Boolean, listener: OnLivenessListener
    ) {
        listener.onError(LICENSE_ERROR, "Liveness licence is not valid", HashMap())
    }

    companion object {
        const val LICENSE_ERROR = 1

        @JvmStatic
        fun getInstance(activity: Activity, licenseKey: String): LivenessController =
            LivenessController(activity, licenseKey)
    }
}
