package dalteza

import android.graphics.Bitmap
import android.util.Base64
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/** Null, blank or "null" (any case); see AppUtils2.isBlankValue. */
fun CharSequence?.isBlankValue(): Boolean = AppUtils2.isBlankValue(this)

/** Null, blank, "null" (any case), "[]" or "{}"; see AppUtils2.isNullOrEmptyValue. */
fun CharSequence?.isEmptyValue(): Boolean = AppUtils2.isNullOrEmptyValue(this)

/** "Y", "YES" or "true" (any case); a missing or JSON null key gives defaultValue. */
fun JSONObject.optBooleanValue(key: String, defaultValue: Boolean = false): Boolean =
    JsonFetcher.fetchBoolean(this, key, defaultValue)

/** A missing or JSON null key, or a value that is no number, gives defaultValue. */
fun JSONObject.optLongValue(key: String, defaultValue: Long = 0L): Long =
    if (has(key) && !isNull(key)) optLong(key, defaultValue) else defaultValue

/** Decodes this Base64 text (Base64.DEFAULT) into file, replacing its content. */
fun String.writeBase64ToFile(file: File) {
    file.writeBytes(Base64.decode(this, Base64.DEFAULT))
}

/** Writes this bitmap into file as PNG. */
fun Bitmap.writeToFile(file: File) {
    FileOutputStream(file).use { compress(Bitmap.CompressFormat.PNG, 100, it) }
}
