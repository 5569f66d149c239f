/*
 * Keeps the post-splash carousel's page dots in step with the pager: on each page selection it
 * asks the activity to rebuild all the indicators, but only when there is more than one image.
 */
package dataon.decimal.view.activity

import androidx.viewpager.widget.ViewPager

import dataon.decimal.R

class PageChangeListener(private val images: ArrayList<String>, private val activity: DashboardActivity): ViewPager.OnPageChangeListener{


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(

        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        if (images.size > 1) {
            activity.createPageIndicators(images.size, activity.getCachedView(R.id.viewPagerPostScreen) as ViewPager)
        }
    }
}
