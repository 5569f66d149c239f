package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import dataon.decimal.Utility.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

/**
 * Read data from object
 */
fun JSONObject.fetchInt(key: String, defaultValue: Int = 0): Int {
    // Non-integer text such as "12.5" leaves defaultValue.
    var fetchedValue = defaultValue
    val stringValue = optString(key)
    if (!stringValue.isNullOrEmpty()) {
        try {
            fetchedValue = stringValue.toInt()
        } catch (e: Exception) {
        }
    }
    return fetchedValue
}
/**
 * optString gives "" for a missing key, so the result is "" there, not defaultValue.
 */
fun JSONObject.fetchString(key: String, defaultValue: String): String {
    var fetchedValue:String = defaultValue
    val stringValue = optString(key)
    try {
        fetchedValue = stringValue
    } catch (_: Exception) {

    }
    return fetchedValue
}

/**
 * Only the exact string "Y" is true; "true", "y" or any other non-empty value gives false. A
 * missing key keeps defaultValue.
 */
fun JSONObject.fetchBoolean(key:String, defaultValue: Boolean = false):Boolean{
    var fetchedValue = defaultValue
    val stringValue = optString(key)
    if (!stringValue.isNullOrEmpty()) {
        try {
            fetchedValue = (stringValue=="Y")
        } catch (_: Exception) {

        }
    }
    return  fetchedValue
}




/**
 * function to write base64 string as bitmap to file
 * @param file to write data
 */
fun String.writeBase64AsBitmap(file: File) {
    try {
        // Decoding the base64image string to bitmap using android base64 library.
        val imageBytes = Base64.decode(this, 0)
        val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        decodedImage.writeToFile(file)
    } catch (e: Exception) {
        Logger.logException(e)
    }
}

/**
 * Write bitmap to a file
 */
fun Bitmap.writeToFile(file: File) {
    val bos = ByteArrayOutputStream()
    val fos = FileOutputStream(file)
    try {
        if (!file.exists()) file.createNewFile()
        // PNG is lossless, so quality 100 has no effect. The whole image is buffered in memory
        // before writing.
        this.compress(Bitmap.CompressFormat.PNG, 100, bos)
        fos.write(bos.toByteArray())
    } catch (e: Exception) {
        Logger.logException(e)
    } finally {
        // Both streams are closed whether or not writing succeeded.
        bos.close();fos.close()
    }
}
