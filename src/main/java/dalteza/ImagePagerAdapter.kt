/*
 * Shows a list of existing ImageViews as ViewPager pages, wrapping each one in a layout inflated
 * from image_view_fragment. When enablePinch is exactly "Y", tapping an image finds or creates a
 * PinchImageFragment under one shared tag. If that fragment reports no image loaded, the adapter
 * JPEG-encodes the image's bitmap into the fragment's arguments and shows it. The wrapper layout
 * returned by instantiateItem is the page key, so destroyItem and isViewFromObject both work on
 * that layout object.
 */
package dalteza

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import dataon.decimal.jsfconnectorapp.connector_prod.R
import java.io.ByteArrayOutputStream

class ImagePagerAdapter(
    private val mContext: Context,
    private val list: ArrayList<ImageView>,
    private val enablePinch: String
) :
    PagerAdapter() {

    /**
     * A single tag for every page, so a tap on any image finds the fragment already added from
     * another page.
     */
    val fragmentTag = "pinch_fragment"

    override fun instantiateItem(
        collection: ViewGroup,
        position: Int,
    ): Any {
        val inflater = LayoutInflater.from(mContext)
        val layout: ViewGroup = inflater.inflate(
            R.layout.image_view_fragment,
            collection, false
        ) as ViewGroup
        (list[position].parent as? ViewGroup)?.removeView(list[position])
        layout.addView(list[position])
        collection.addView(layout)

        if (enablePinch == "Y") {
            list[position].setOnClickListener(object : View.OnClickListener {
                override fun onClick(p1: View?) {

                    val activity = (p1!!.context as AppCompatActivity)
                    val androidFrag = activity.supportFragmentManager
                    // Reuses the fragment already registered under the tag, so a new instance is
                    // created only when none is found.
                    var fragment = androidFrag.findFragmentByTag(fragmentTag) as PinchImageFragment?
                    if(fragment == null)
                        fragment = PinchImageFragment.newInstance(list[position].drawable)

                    // Once the fragment reports a loaded image, a tap does nothing.
                    if(!fragment.isImageLoaded()) {
                        // The cast needs the drawable to be a BitmapDrawable; any other drawable
                        // type throws ClassCastException here.
                        val bitmap = (list[position].drawable as BitmapDrawable).bitmap

                        bitmap?.let {
                            fragment.show(androidFrag, fragmentTag)
                            val baos = ByteArrayOutputStream()
                            // Quality 100 is the highest JPEG setting. The encoded bytes go into
                            // the arguments under the key "drawableArray".
                            it.compress(Bitmap.CompressFormat.JPEG, 100, baos)

                            val bundle = Bundle()
                            bundle.putByteArray("drawableArray", baos.toByteArray())
                            fragment.arguments = bundle
                        }
                    }
                }
            })
        }
        // This layout is the page object that isViewFromObject later compares by identity.
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // Only the wrapper is removed; the image stays inside it until instantiateItem detaches it
        // again.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check, because the page key is the same layout object that was added to the
        // container.
        return view === `object`
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Kotlin's toString on a nullable value gives "null" when an image has no tag, so the
        // title becomes the text "null".
        return list[position].tag.toString()
    }
}
