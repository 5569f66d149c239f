/*
 * Launches VideoRecorderActivity for a result with request code 997, using a host activity and a
 * Bundle taken from an untyped map. Before launching, the bundle's configuration entry, which
 * arrives as a positional list, is replaced with a VideoConfiguration.
 */
package dalteza

import android.content.Intent
import android.os.Bundle
import com.example.dataonsdkinterface.R
import dataon.decimal.videorecorder.VideoConfiguration
import dataon.decimal.videoutils.VideoRecorderActivity
import java.io.Serializable

class VideoRecorderLauncher {
    fun startRecording(initDataMap: HashMap<String, Any>) {
        val hostActivity = initDataMap["ACTIVITY"] as HostActivity
        val intentBundle = initDataMap["DATA"] as Bundle
        val list = intentBundle.get(hostActivity.getString(R.Strings.configuration)) as ArrayList<*>
        intentBundle.putSerializable(
            hostActivity.getString(R.Strings.configuration),
            toVideoConfiguration(list) as Serializable
        )
        val intent = Intent(hostActivity, VideoRecorderActivity::class.java)
        intent.putExtras(intentBundle)
        hostActivity.startActivityForResult(intent, 997)
    }

    /**
     * Reads fixed positions: 0 requestId, 1 startAt, 2 endAt, 3 outputFilePath, 4 fileName, 5
     * enableAudio, 6 title, 7 description. A shorter list or a wrong element type throws.
     */
    fun toVideoConfiguration(item: ArrayList<*>): VideoConfiguration = VideoConfiguration(
        title = item[6] as String,
        requestId = item[0] as String,
        startAt = item[1] as Long,
        endAt = item[2] as Long,
        outputFilePath = item[3] as String,
        fileName = item[4] as String,
        enableAudio = item[5] as Boolean,
        description = item[7] as String
    )
}
