/*
 * Starts CameraActivityOcr with the scan settings as intent extras and keeps the success callback
 * in this singleton. The camera side can fetch that callback through getScanCallback. Each launch
 * replaces the callback, and reading it before any launch throws because the field is lateinit.
 */
package dalteza

import android.content.Context
import android.content.Intent
import decimal.dataon.ocr.CameraActivityOcr
import java.util.HashMap

object CameraLauncher {

  lateinit var onTextScanSuccess: ((HashMap<String,String>) -> Unit)

    fun getScanCallback() = onTextScanSuccess

    fun launch(context: Context, imageRequired: Int, defaultSave: String, sourceType: Int, pathList: HashMap<String, Int>, onTextScanSuccess: ((HashMap<String,String>) -> Unit) ){
        this.onTextScanSuccess = onTextScanSuccess


        val intent = Intent(context,
            CameraActivityOcr::class.java)
        intent.putExtra("Image_Required", imageRequired)
        intent.putExtra("DEFAULT_SAVE", defaultSave)
        intent.putExtra("SOURCE_TYPE", sourceType)
        // The HashMap travels as a Serializable extra.
        intent.putExtra("FILE_DATA", pathList)
        context.startActivity(intent)

    }
}
