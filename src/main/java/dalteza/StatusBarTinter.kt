/*
 * Paints an image view's background and the activity's status bar the same fixed colour, holding
 * both through weak references.
 */
package dalteza

import android.app.Activity
import android.graphics.Color
import android.widget.ImageView
import java.lang.ref.WeakReference

class StatusBarTinter {
    fun tintStatusBar(imageView: WeakReference<ImageView>, activity: WeakReference<Activity>) {
        // If the activity has been collected, the image view is left untouched too.
        activity.get()?.let {
            val color = Color.parseColor("#603085")
            imageView.get()?.setBackgroundColor(color)
            it.window.statusBarColor = color
        }
    }
}
