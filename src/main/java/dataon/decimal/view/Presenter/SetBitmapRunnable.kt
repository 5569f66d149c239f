/*
 * When run, sets the bitmap on the image view, or does nothing if the view is null.
 */
package dataon.decimal.view.Presenter

import android.graphics.Bitmap
import android.widget.ImageView

class SetBitmapRunnable(private val view: ImageView?, private val bitmap: Bitmap?) : Runnable {
    override fun run() {
        view?.setImageBitmap(bitmap)
    }

}
