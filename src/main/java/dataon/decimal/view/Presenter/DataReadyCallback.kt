/*
 * When invoked, puts the bundle into the map under DATA, opens the presenter's viewer with that
 * map, then hides the progress indicator.
 */
package dataon.decimal.view.Presenter

import android.os.Bundle
import dalteza.AppUtils
import dalteza.PicDetail as CapturedImage

class DataReadyCallback(
    private val bundle: Bundle,
    private val presenter: FormViewPresenterImpl,
    private val map: HashMap<String, Any?>
) : (ArrayList<CapturedImage>?) -> Unit {
    override fun invoke(p1: ArrayList<CapturedImage>?) {
        this.bundle.apply {
            map["DATA"] = this
        }
        this.presenter.launchViewer(map as HashMap<String, Any>)
        AppUtils.hideProgress()
    }
}
