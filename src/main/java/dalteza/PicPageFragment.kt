package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * One page of the picture slider: shows one picture, a local file or a URL.
 */
class PicPageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(inflater.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val picDetail = arguments?.getSerializable(KEY_PIC) as PicDetail?
        if (picDetail != null) {
            if (picDetail.type == PicDetail.TYPE_URL) {
                Glide.with(this).load(picDetail.path).into(imageView)
            } else {
                imageView.setImageBitmap(BitmapUtils.loadScaledBitmap(picDetail.path))
            }
        }
        return imageView
    }

    companion object {
        private const val KEY_PIC = "picDetail"

        fun newInstance(picDetail: PicDetail): PicPageFragment {
            val fragment = PicPageFragment()
            fragment.arguments = Bundle().apply { putSerializable(KEY_PIC, picDetail) }
            return fragment
        }
    }
}
