/*
 * Runs a watermark action task: it reads the image sources and display options from the task
 * definition row, saves some images to storage, and hands the images to the camera library through
 * a CameraConfiguration. The callback runs when no images remain or when any step throws, so the
 * caller moves on in both cases. When the camera library is opened, the callback is not invoked
 * here.
 */
package dalteza

import dataon.decimal.Model.Pojo.Params
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl

import java.util.LinkedHashMap

class ActionTaskRunnable(
    private val params: Params,
    private val impl: FormViewPresenterImpl,
    private val callback: () -> Unit
) : Runnable {
    override fun run() {
        // Without a task definition row, run returns at once and never invokes the callback.
        val actionTaskDefinitionRow = params.mActionTaskDefinitionRow ?: return
        try {
            if (params.activity == null) throw NullPointerException()
            val imagePaths = Utils.getImageSources(params.activity!!, actionTaskDefinitionRow, impl, actionTaskDefinitionRow.optString("SOURCE_PATH"))
            val showPreview = JsonFetcher.fetchBoolean(actionTaskDefinitionRow, "SHOW_PREVIEW", true)
            val textGravity = JsonFetcher.fetchInt(actionTaskDefinitionRow, "TEXT_GRAVITY", 0)
            val textOnImage = actionTaskDefinitionRow.opt("TEXT_ON_IMAGE_DATA")
            val prefix = SessionPrefs.buildLoginId(params.activity!!)
            // The loop iterates the original map and edits only this copy, which avoids a
            // ConcurrentModificationException. Each entry with value 2 is replaced by the saved
            // uri with value 4, so that entry moves to the end of the insertion order.
            val mutableMap = LinkedHashMap(imagePaths)
            for ((key, value) in imagePaths) {
                if (value == 2) {
                    val uri = Utils.saveImageStream(key, params.activity ?: throw NullPointerException(), prefix)
                    mutableMap[uri] = 4
                    mutableMap.remove(key)
                }
            }
            val config = CameraConfiguration().apply {
                setShowPreviewWaterMarkTask(showPreview)
                setBitmapData(mutableMap)
                setCalledFromWaterMarkTask(true)
                setImagePrefixName(prefix)
                setCompressFormat(Utils.getCompressFormat(impl, actionTaskDefinitionRow.optString("SOURCE_PATH")))
            }
            if (mutableMap.isNotEmpty()) {
                Utils.openCameraLibrary(params.activity ?: throw NullPointerException(), config, null, textOnImage, impl, textGravity)
            } else {
                callback.invoke()
            }
        } catch (e: Exception) {
            Logger.logDebug("Tasks", e.message)
            callback.invoke()
        }
    }
}
