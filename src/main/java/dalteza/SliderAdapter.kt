/*
 * Pages a ViewPager through a list of image sources, one inflated page per string. instantiateItem
 * loads each image with Glide, treating strings containing http as URLs and other strings as asset
 * names resolved through AppUtils2.getAssetFileUrl. It adds the page to the container and returns
 * the page itself as the key object, which isViewFromObject compares against.
 */
package dalteza

import com.bumptech.glide.Glide
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R

class SliderAdapter(
    @JvmField val context: Context,
    @JvmField val sliderValue : ArrayList<String>
) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return sliderValue.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast assumes the root of splash_viewpager_item is a LinearLayout, since the key
        // object is the inflated root view.
        container.removeView(`object` as LinearLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater =  LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.splash_viewpager_item,container,false)
        val imageView = view.findViewById<ImageView>(IdResources.img)

        if(sliderValue[position].contains("http")) {
            // thumbnail(0.01f) first shows the same image at one hundredth of its size while the
            // full one loads.
            Glide.with(context).load(sliderValue[position])
                .thumbnail(0.01f)
                .into(imageView)
        }else{

            val assetURL : String? = AppUtils2.getAssetFileUrl(sliderValue[position]);

            Glide.with(context)
                .load(assetURL)
                .thumbnail(0.01f)
                .into(imageView)

        }
        container.addView(view)
        return view
    }
}
