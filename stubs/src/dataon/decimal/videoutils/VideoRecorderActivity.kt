// Stand-in for the video recorder library (dataon.decimal.videorecorder / videoutils), which is not
// in this repository and no registry serves. The camera is the device: the screen records at once
// and hands back RESULT_OK with the clip's path, where the device writes the recording. The clip
// is named as the app's own recorder names its files: the login id, the time and the extension.
package dataon.decimal.videoutils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.dataonsdkinterface.R
import dataon.decimal.videorecorder.VideoConfiguration
import java.io.File

class VideoRecorderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = intent.getSerializableExtra(getString(R.Strings.configuration)) as VideoConfiguration
        // VideoRecorderLauncher hands the app's settings on by position: the first, which it
        // names requestId, is the control's FILE_EXTENSION.
        val clip = File(filesDir, intent.getStringExtra(getString(R.Strings.loginId)) + System.currentTimeMillis() + "." + configuration.requestId)
        setResult(Activity.RESULT_OK, Intent().putExtra(getString(R.Strings.result_data), clip.path))
        finish()
    }
}
