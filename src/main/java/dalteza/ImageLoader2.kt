/*
 * Moves images between files and the "tb_image_data_obj" table of LovRegistry, where each image is
 * kept as Base64 text in IMAGE_STREAM and looked up by IMAGE_NAME. getPicDetail reads the stored
 * stream, decodes it into a file in the app's private "imageDir" directory and returns its name
 * and path. saveImageData works the other way: it encodes a file into the caller's map, writes the
 * map to the table and deletes the source file.
 */
package dalteza

import android.content.Context
import android.util.Base64
import dataon.decimal.Utility.Logger
import java.io.File

class ImageLoader2(imageAssociatedAttributeId: String, attributeType: Int, context: Context, private val mBaseFilePath: String) : ImageFileSaver(imageAssociatedAttributeId, attributeType, context) {
override fun getPicDetail(fileName: String): PicDetail? {
    val data = LovRegistry.getInstance(context)
    val column = "tb_image_data_obj"
    val value = data?.findValue(column, "IMAGE_STREAM", "IMAGE_NAME", fileName)
    // When no stream is stored, the file keeps whatever it already held, or the placeholder
    // written by createImageFile, and its path is still returned.
    val file = createImageFile(mBaseFilePath, fileName)
    if (file != null) {
        if (value != null) {
            val imageBytes = Base64.decode(value, Base64.DEFAULT)
            ImageUtility.Companion.saveToFile(imageBytes, file)
        }
        return PicDetail(fileName, file.absolutePath)
    }
    return null
}

private fun createImageFile(baseFilePath: String, fileName: String): File {

    // Context.getDir creates the directory if it does not exist yet.
    val directory = context.getDir("imageDir", Context.MODE_APPEND)

    val file = File(directory, fileName)
    // A missing file is created with the file name as placeholder content
    if (!file.exists()) {
        try {
            val fos = java.io.FileOutputStream(file)
            fos.write(fileName.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.message
        }
    }
    return file
}


/**
 * The caller's map is changed in place: any IMAGE_STREAM entry already in it is overwritten before
 * the update.
 */
override fun saveImageData(imageTableMap: HashMap<String, String>, filePath: String, extra: String?) {
    try {

        imageTableMap["IMAGE_STREAM"] = Base64.encodeToString(File(filePath).readBytes(), Base64.DEFAULT)

        val insertCvst = LovRegistry.getInstance(context)
        insertCvst?.update("tb_image_data_obj", imageTableMap)
        // The source file is deleted only after the update call returns. A read or encode failure
        // skips the deletion, and the error is only logged.
        BitmapUtils.deleteFile(filePath)
    } catch (e: Exception) {
        Logger.logDebug("ImageSaver64", "error in saving data $e")
    }
}
}
