// Stand-in for the video recorder library (dataon.decimal.videorecorder / videoutils), which is not
// in this repository and no registry serves. No video can be recorded here: the screen closes at
// once as cancelled.
package dataon.decimal.videoutils

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class VideoRecorderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
