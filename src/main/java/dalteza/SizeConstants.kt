package dalteza

import android.util.Size

/**
 * The camera screens' constants: the lens modes of CameraConfiguration.defaultCamera, the focus
 * templates of CAMERA_TEMPLATE_ID, the preview size used before one is chosen, and the keys of the
 * camera's intent extras and fragment arguments.
 */
object SizeConstants {
    const val FRONT_CAMERA = "FRONT"
    const val BACK_CAMERA = "BACK"
    const val FRONT_CAMERA_ONLY = "FRONT_ONLY"
    const val BACK_CAMERA_ONLY = "BACK_ONLY"

    const val CIRCLE_TEMPLATE_ID = 1
    const val SQUARE_TEMPLATE_ID = 2
    const val HORIZONTAL_TEMPLATE_ID = 3

    const val REQUEST_CAMERA_PERMISSION = 1
    @JvmField
    val DEFAULT_PREVIEW_SIZE = Size(640, 480)

    const val cameraConfigurationKey = "cameraConfiguration"
    const val directoryNameKey = "directoryName"
    const val qualityKey = "quality"

    fun configurationKey() = "configuration"
    fun sourceTagKey() = "sourceTag"
    fun maxCountKey() = "maxCount"
}
