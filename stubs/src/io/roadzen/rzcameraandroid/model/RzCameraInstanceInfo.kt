// Stand-in for the Roadzen camera SDK (io.roadzen.rzcameraandroid), which no registry serves: one
// capture of a camera session, as CameraLauncher2 builds it.
package io.roadzen.rzcameraandroid.model

import android.graphics.drawable.Drawable

data class RzCameraInstanceInfo(
    val overlayResId: Int,
    val overlayDrawable: Drawable?,
    val overlayLabel: String,
    val fieldName: String,
    val fileName: String,
    val fileExtension: String,
    val description: String?
)
