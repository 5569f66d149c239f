/*
 * Wraps an Android Context for small file tasks: building a File in the app's private files
 * directory, reading a content Uri's display name and size, and copying streams. The methods share
 * only the context and need no call order.
 */
package dalteza

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class FileHandler(val context: Context) {

    companion object {
        const val TAG = "FileHandler"
    }

    fun getFile(
        basePath: String,
        fileName: String
    ): File? {
        return try {
            var folder: File
            // A non-empty basePath only selects the temp folder under filesDir, created if
            // missing; its text never enters the path.
            if (!TextUtils.isEmpty(basePath)) {
                folder = File(context.filesDir, "/temp")
                folder.mkdirs()
            } else {
                folder = context.filesDir!!
            }
            File(folder, fileName)
        } catch (e: Exception) {
            e.message
            null
        }
    }

    fun getFileInfo(uri: Uri): Pair<String, String>? {
        val cursor: Cursor = context.contentResolver
            .query(uri, null, null, null, null, null)
            ?: return null
        return cursor.use {
            if (it.moveToFirst()) {
                var origFileName =
                    it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) ?: ""
                // Keeps the last 30 characters so the extension survives: a 42-character name
                // loses its first 12, then spaces are removed.
                if (origFileName.length > 30) {
                    origFileName = origFileName.substring(origFileName.length - 30)
                }
                origFileName = origFileName.replace(" ", "")
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                // A null size column becomes Unknown; otherwise the size is returned as text.
                val size = if (!it.isNull(sizeIndex)) {
                    it.getString(sizeIndex)
                } else "Unknown"
                "Size: $size"
                Pair(origFileName, size)
            } else null
        }
    }

    @Throws(IOException::class)
    fun copyStream(`in`: InputStream, out: OutputStream) {
        // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the
        // caller owns both.
        val buffer = ByteArray(1024)
        var n = -1
        while (`in`.read(buffer).also {
                n = it
            } != -1) {
            out.write(buffer, 0, n)
        }
    }

}
