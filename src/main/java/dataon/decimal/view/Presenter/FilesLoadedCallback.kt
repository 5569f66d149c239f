/*
 * When invoked with an image list, asks the presenter to show the stored audio recorder fragment
 * with the stored bundle, whatever the list holds.
 */
package dataon.decimal.view.Presenter

import android.os.Bundle
import dalteza.AudioRecorderFragment
import dalteza.PicDetail as CapturedImage

class FilesLoadedCallback(
        private val bundle: Bundle,
        private val presenter: FormViewPresenterImpl,
        private val recorder: AudioRecorderFragment
) : (ArrayList<CapturedImage>?) -> Unit {
    override fun invoke(p1: ArrayList<CapturedImage>?) {
        this.presenter.showRecorder(this.recorder, this.bundle)
    }
}
