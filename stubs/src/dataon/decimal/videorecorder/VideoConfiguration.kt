// Stand-in for the video recorder library (dataon.decimal.videorecorder / videoutils), which is not
// in this repository and no registry serves: the settings of one recording, as
// VideoRecorderLauncher builds them.
package dataon.decimal.videorecorder

import java.io.Serializable

data class VideoConfiguration(
    val title: String,
    val requestId: String,
    val startAt: Long,
    val endAt: Long,
    val outputFilePath: String,
    val fileName: String,
    val enableAudio: Boolean,
    val description: String
) : Serializable
