/*
 * Advances a ViewPager one page per run, wrapping back to the first page, and reposts itself on
 * the given Handler after each interval.
 */
package dataon.decimal.view.activity

import android.os.Handler

import androidx.viewpager.widget.ViewPager

import dataon.decimal.Utility.Logger

class AutoScrollTask internal constructor(
    private val pager: ViewPager,
    private val handler: Handler,
    private val interval: Long
) : Runnable {

    private var position = 0

    override fun run() {
        try {
            val adapter = pager.adapter
            val count = adapter?.count ?: 0
            // With no adapter or zero pages the modulo throws, the catch logs it, and the task is
            // not reposted, so scrolling stops.
            pager.setCurrentItem((position++) % count, true)
            handler.postDelayed(this, interval)
        }catch (e: Exception){
            Logger.logException(e)
        }

    }
}
