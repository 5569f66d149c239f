/*
 * Builds a single-shot RzCamera session from an untyped settings map and reports its outcome
 * through LibraryRouter.instance.onResponse under request code 2. The status argument is 0 when
 * the success callback finds an image list for the configured field. It is 1 when that list is
 * absent or the user cancels, and 2 when the camera reports an error. One map is shared by all
 * three callbacks and is filled only on success, so the other statuses send it empty.
 */
package dalteza

import androidx.appcompat.app.AppCompatActivity
import com.example.dataonsdkinterface.R
import io.roadzen.rzcameraandroid.camera.RzCamera
import io.roadzen.rzcameraandroid.model.RzCameraInstanceInfo
import io.roadzen.rzcameraandroid.util.Resolution

class CameraLauncher2(sdkMessenger: LibraryRouter) {
    private val requestCode = 2
    private lateinit var activity: AppCompatActivity
    fun startCamera(initDataMap: HashMap<String, Any>) {
        // Every key read below must be present with exactly the cast type; a missing key or a
        // value of another type makes the cast throw before any camera is created.
        activity = initDataMap.get("ACTIVITY") as AppCompatActivity
        val key_field_name: String = initDataMap.get("KEY_FIELD_NAME") as String
        val key_overlay_res_id: Int = initDataMap.get("KEY_OVERLAY_RES_ID") as Int
        val key_overlay_label: String = initDataMap.get("KEY_OVERLAY_LABEL") as String
        val key_file_name: String = initDataMap.get("KEY_FILE_NAME") as String
        val key_login_id: String = initDataMap.get("KEY_LOGIN_ID") as String
        val key_file_exe: String = initDataMap.get("KEY_FILE_EXTENSION") as String
        val key_resolution: String = initDataMap.get("KEY_RESOLUTION") as String
        var imagePathMap = HashMap<String, Any>()
        // The saved file name concatenates the base name, the login id and the current epoch
        // millis, so name "img", id "u7" and time 1234 give "imgu71234".
        val camera = RzCamera.with(activity).cameraInstanceInfoList(
            listOf(
                RzCameraInstanceInfo(
                    key_overlay_res_id,
                    null,
                    key_overlay_label,
                    key_field_name,
                    key_file_name + key_login_id + System.currentTimeMillis(),
                    key_file_exe,
                    null
                )
            )
        )
        camera.setResolution(toResolution(key_resolution))
        camera.setCamSuccessCallback { map ->
            val imageList = map[key_field_name]
            if (imageList != null) {
                val filePath: String = imageList[0]
                // The whole list is stored under "KEY_IMAGE_PATH", not only its first path.
                imagePathMap.put("KEY_IMAGE_PATH", imageList)
                LibraryRouter.instance.onResponse(
                    requestCode,
                    0, imagePathMap
                )
            } else {
                val error = activity.getString(R.Strings.error_null_imagelist)
                LibraryRouter.instance.onResponse(
                    requestCode,
                    1,
                   imagePathMap
                )
            }
        }
        camera.setCamCancelCallback {
            val error = activity.getString(R.Strings.error_camera_cancel)
            LibraryRouter.instance.onResponse(requestCode, 1, imagePathMap)
        }
        camera.setCamErrorCallback { errorMsg ->
            LibraryRouter.instance.onResponse(requestCode, 2,imagePathMap)
        }
        camera.start()
    }

    /**
     * Maps the digit codes "0" to "6" onto resolutions; any other string, such as "9", falls back
     * to MAX, the same as "5".
     */
    fun toResolution(resolution: String): Resolution {
        return when (resolution) {
            "0" -> Resolution.R720x480
            "1" -> Resolution.R1280x720
            "2" -> Resolution.R1920x1080
            "3" -> Resolution.R2560x1440
            "4" -> Resolution.R3840x2160
            "5" -> Resolution.MAX
            "6" -> Resolution.MIN
            else -> Resolution.MAX
        }
    }
}
