/*
 * Copies the files named by an activity result into a new image list, then saves them through the
 * camera handler and calls the result callback with null.
 */
package dataon.decimal.view.Presenter

import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import dalteza.PicDetail as CapturedImage
import dalteza.FileHandler

class ActivityResultCoroutine(private val presenter: FormViewPresenterImpl, private val intent: Intent, private val fileHandler: FileHandler) {

    suspend fun run() {
        val imageList = ArrayList<CapturedImage>()
        val job = GlobalScope.async { SelectedUrisCoroutine(presenter, intent, fileHandler, imageList).run() }
        // Waiting here ensures the list is filled before saving.
        job.await()
        presenter.cameraHandler.saveImages(imageList,false,CameraDismissCallback(presenter))
        presenter.onResultCallback?.invoke(null)
    }

}
