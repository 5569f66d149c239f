// Stand-in for the Roadzen camera SDK (io.roadzen.rzcameraandroid), which no registry serves; only
// the members CameraLauncher2 calls. No camera SDK runs here: start() answers through the error
// callback.
package io.roadzen.rzcameraandroid.camera

import androidx.appcompat.app.AppCompatActivity
import io.roadzen.rzcameraandroid.model.RzCameraInstanceInfo
import io.roadzen.rzcameraandroid.util.Resolution

class RzCamera private constructor(private val activity: AppCompatActivity) {
    private var instances: List<RzCameraInstanceInfo> = emptyList()
    private var resolution: Resolution = Resolution.MAX
    private var onSuccess: ((Map<String, List<String>>) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    fun cameraInstanceInfoList(list: List<RzCameraInstanceInfo>): RzCamera = apply { instances = list }

    fun setResolution(resolution: Resolution) { this.resolution = resolution }

    /** Called with the captured file paths of each field name. */
    fun setCamSuccessCallback(callback: (Map<String, List<String>>) -> Unit) { onSuccess = callback }

    fun setCamCancelCallback(callback: () -> Unit) { onCancel = callback }

    fun setCamErrorCallback(callback: (String) -> Unit) { onError = callback }

    fun start() {
        onError?.invoke("Roadzen camera is not available")
    }

    companion object {
        @JvmStatic
        fun with(activity: AppCompatActivity): RzCamera = RzCamera(activity)
    }
}
