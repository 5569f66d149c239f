/*
 * Retires image records in the local image table and removes the local files of non-URL images.
 * syncImages first handles every flagged entry of the list. It then treats each orphaned name
 * absent from the list as a URL-type image to retire. updateImageRecord picks, per image, between
 * a plain store keyed by IMAGE_NAME and a merged store that marks the row inactive and unsynced.
 * Subclasses supply saving and PicDetail lookup.
 */
package dalteza

import android.content.Context
import dataon.decimal.Utility.Logger

/**
 * Marks image records in the local image table as deleted or inactive.
 */
abstract class ImageFileSaver(imageAssociatedAttributeId: String,
                              maxCount: Int, val context: Context) {

    fun syncImages(listFiles: ArrayList<PicDetail>, keepDeletedImage: String, orphanedImgValues: ArrayList<String>?) {
        listFiles.forEach { item ->
            if (item.isFlag) {
                updateImageRecord(keepDeletedImage, item)
            }
        }
        // Failures in the orphan pass are only logged; the flagged pass above is not wrapped, so
        // its exceptions propagate.
        try {
            orphanedImgValues?.let {
                val imgValues = listFiles.map { it.picName }
                orphanedImgValues.forEach { existingFileName ->
                    if (!imgValues.contains(existingFileName)) {
                        val picDetail = PicDetail(existingFileName, "")
                        // Typing the orphan as URL forces keepDeletedImage to "Y" and skips file
                        // deletion, since no local path exists.
                        picDetail.type = PicDetail.getTypeUrl()
                        updateImageRecord("Y", picDetail)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logDebug("ImageSaver", e.message)
        }
    }

    fun updateImageRecord(keepDeletedImage: String, picDetail: PicDetail) {
        var keepDeletedImage = keepDeletedImage
        val updateMap = HashMap<String, String>()
        updateMap["IMAGE_NAME"] = picDetail.picName
        // URL images never touch disk and always take the merged inactive branch, whatever the
        // caller passed.
        if (picDetail.type == PicDetail.getTypeUrl()) {
            keepDeletedImage = "Y"
        } else {
            BitmapUtils.deleteFile(picDetail.path)
        }
        // Case-insensitive "N" stores only IMAGE_NAME; any other value, including empty, stores
        // IS_ACTIVE, REC_SYNC_STATUS and FILE_DELETED too.
        if ("N".equals(keepDeletedImage, true)) {
            // A null registry means nothing is written and no error is raised.
            val dataSource= LovRegistry.getInstance(context)
            dataSource?.store("tb_image_data_obj", updateMap)
        } else {
            val notUpdateMap = HashMap<String, String>()
            notUpdateMap["IS_ACTIVE"] = "N"
            notUpdateMap["REC_SYNC_STATUS"] = "N"
            notUpdateMap["FILE_DELETED"] = "Y"
            val dataSource= LovRegistry.getInstance(context)
            dataSource?.storeMerged("tb_image_data_obj", updateMap, notUpdateMap)
        }
    }

    abstract fun saveImageData(data: HashMap<String, String>, key: String, value: String?)

    abstract fun getPicDetail(src: String) : PicDetail?
}
