package dalteza

import android.content.Context

/**
 * The image store of the FILE and Document destinations. tb_image_data_obj keeps each file's path
 * and FILE_TYPE; ImageSync uploads the "file" rows later and replaces their path by the server's
 * metadata, with FILE_TYPE "url".
 */
class FileImageStore(imageAssociatedAttributeId: String, docId: Int, context: Context) :
    ImageFileSaver(imageAssociatedAttributeId, docId, context) {

    override fun saveImageData(data: HashMap<String, String>, key: String, value: String?) {
        data["FILE_PATH"] = key
        data["FILE_TYPE"] = value ?: PicDetail.localType()
        LovRegistry.getInstance(context)?.update("tb_image_data_obj", data)
    }

    /** Null when the table has no row of that name. */
    override fun getPicDetail(src: String): PicDetail? {
        val store = LovRegistry.getInstance(context) ?: return null
        val path = store.findValue("tb_image_data_obj", "FILE_PATH", "IMAGE_NAME", src) ?: return null
        val detail = PicDetail(src, path)
        store.findValue("tb_image_data_obj", "FILE_TYPE", "IMAGE_NAME", src)?.let { detail.type = it }
        return detail
    }
}
