/*
 * Makes a view visible and animates it moving up by its own height over 500 ms, holding the end
 * position. A null view is ignored.
 */
package dalteza

import android.view.View
import android.view.animation.TranslateAnimation

class ViewSlideAnimator {

    fun slideDown(nestedScrollView: View?) {
        if (nestedScrollView != null) {
            nestedScrollView.visibility = View.VISIBLE
            val animation: TranslateAnimation =
                TranslateAnimation(0.0f, 0.0f, 0.0f, -nestedScrollView.height.toFloat())
            animation.duration = 500
            animation.fillAfter = true
            nestedScrollView.startAnimation(animation)
        }
    }

}
