/*
 * Reads launch settings from a key-value map, starts a capture through CameraLauncher and reports
 * the OCR result to the LibraryRouter under mode 3. The casts require ACTIVITY,
 * KEY_IMAGE_DOC_TYPE, SOURCE_TYPE and DEFAULT_SAVE to be present and of the cast types. Otherwise
 * initData throws before anything launches. Five context entries are copied into saveBundle, which
 * is returned with the OCR map added.
 */
package dalteza

import androidx.appcompat.app.AppCompatActivity

class OcrLauncher(private val sdkMessenger: LibraryRouter) {

    private val mode = 3
    private lateinit var activity: AppCompatActivity
    private var imageDocType: Int = 1
    private var defaultSave: String = ""

    fun initData(initDataMap: HashMap<String, Any>) {
        activity = initDataMap["ACTIVITY"] as AppCompatActivity
        imageDocType = initDataMap["KEY_IMAGE_DOC_TYPE"] as Int
        val sourceTypeInString = initDataMap["SOURCE_TYPE"] as Int
        defaultSave = initDataMap["DEFAULT_SAVE"] as String
        // A missing KEY_FILE_NAME becomes an empty path map.
        val fileNameParams = (initDataMap["KEY_FILE_NAME"] as HashMap<String, Int>?) ?: HashMap()

        val saveBundle = HashMap<String, Any>()
        // Copying stops at the first missing key, because !! throws and the exception is caught.
        // Entries copied before it stay in the bundle, and the launch still goes ahead.
        try {
            saveBundle["ASSOCIATED_ATTRIBUTE_ID"] = initDataMap["ASSOCIATED_ATTRIBUTE_ID"]!!
            saveBundle["FROM"] = initDataMap["FROM"]!!
            saveBundle["TASK_SEQUENCE"] = initDataMap["TASK_SEQUENCE"]!!
            saveBundle["IS_RECURING"] = initDataMap["IS_RECURING"]!!
            saveBundle["CURRENT_DATA"] = initDataMap["CURRENT_DATA"]!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CameraLauncher.launch(
            context = activity,
            imageRequired = imageDocType,
            defaultSave = defaultSave,
            sourceType = sourceTypeInString,
            pathList = fileNameParams) {
            saveBundle["KEY_OCR_RESULT_MAP"] = it
            // Status 0 when the OCR produced any result, 1 when it came back empty
            if (it.isNotEmpty()) sdkMessenger.onResponse(mode, 0, saveBundle)
            else sdkMessenger.onResponse(mode, 1, saveBundle)
        }
    }
}
