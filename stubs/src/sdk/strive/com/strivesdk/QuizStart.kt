// Stand-in for the quiz SDK (sdk.strive.com.strivesdk), which is not in this repository and no
// registry serves; the screen that ActionTaskHandler2.startQuiz starts. No quiz can be fetched
// here, so the quiz ends at once with no question asked: it hands back that result (quizResult,
// JSON) with the response path it was given (respPath), as the app's result code reads them.
package sdk.strive.com.strivesdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

class QuizStart : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = JSONObject().put("QUESTIONS", 0).put("ANSWERED", 0).put("SCORE", 0)
        setResult(Activity.RESULT_OK, Intent().putExtra("quizResult", result.toString())
            .putExtra("respPath", intent.getStringExtra("respPath")))
        finish()
    }
}
