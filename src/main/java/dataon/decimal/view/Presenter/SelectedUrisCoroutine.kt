/*
 * Copies each file an intent points to into the shared list through the presenter, using the
 * camera handler's default extension.
 */
package dataon.decimal.view.Presenter

import android.content.Intent
import dalteza.PicDetail as CapturedImage
import dalteza.FileHandler

class SelectedUrisCoroutine(private val presenter: FormViewPresenterImpl, private val intent: Intent, private val fileHandler: FileHandler, private val list: ArrayList<CapturedImage>) {
    fun run() {
        // Multiple picks arrive in clipData, and the single data URI is used only when clipData is
        // absent; a null data URI copies nothing.
        intent.clipData?.let {
            for (i in 0 until it.itemCount) {
                val item = it.getItemAt(i)
                val uri = item.uri
                presenter.copyFileFromUri(uri, fileHandler, list, presenter.cameraHandler.defaultExtension)
            }
        } ?: run {
            val uri = intent.data
            uri?.let {
                presenter.copyFileFromUri(it, fileHandler, list, presenter.cameraHandler.defaultExtension)
            }
        }
    }
}
