package dalteza

import android.os.SystemClock
import android.view.View

/**
 * A list row's click listener (the dashboard and list view card holders): a click is a single
 * click, and a second click on the same row within DOUBLE_CLICK_MS is also a double click.
 */
abstract class ItemClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            onDoubleClick(v)
        } else {
            onSingleClick(v)
        }
        lastClickTime = now
    }

    abstract fun onSingleClick(v: View)

    abstract fun onDoubleClick(v: View)

    companion object {
        const val DOUBLE_CLICK_MS = 300L
    }
}
