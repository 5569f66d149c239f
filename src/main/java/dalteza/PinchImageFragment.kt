/*
 * Dialog fragment that shows a bitmap in an enhanced image view. onCreate decodes the bitmap from
 * the "drawableArray" bytes of the saved state, and onViewCreated binds whatever bitmap exists.
 * The image therefore appears whichever of the two steps finds both the bitmap and the view ready.
 * The bitmap is recycled in onDestroy, and the cache map is cleared when the view is destroyed.
 */
package dalteza

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.EnhancedImageView

class PinchImageFragment : BaseDialogFragment2() {

    lateinit var imageView: EnhancedImageView
    lateinit var bitmap: Bitmap
    private var cache: HashMap<*, *>? = null

    override fun onDestroy() {
        super.onDestroy()
        // The lateinit bitmap is only set when there was saved state, and reading it unset would
        // throw, hence the check.
        if (::bitmap.isInitialized) {
            bitmap.recycle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.frgament_pinch,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val byteArray = savedInstanceState.getByteArray("drawableArray")
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray?.size ?: 0)
            // onCreate runs before onCreateView, so the view is normally not set yet;
            // onViewCreated then binds the decoded bitmap.
            if (::imageView.isInitialized) {
                imageView.setImageBitmap(bitmap)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(dataon.decimal.R.id.pop_up_image_view)
        if (::bitmap.isInitialized) {
            imageView.setImageBitmap(bitmap)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * True only once a bitmap has been decoded from saved state.
     */
    fun isImageLoaded() = ::bitmap.isInitialized

    fun clearCache() {
        cache?.clear()
    }

    companion object Factory {
        fun newInstance(drawable: Drawable): PinchImageFragment {
            return PinchImageFragment()
        }
    }
}
