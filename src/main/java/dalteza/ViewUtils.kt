/*
 * Switches an image between active (enabled, clickable, opaque) and inactive (disabled, not
 * clickable, half transparent).
 */
package dalteza

import android.widget.ImageView

fun ImageView.isActive(isEnable: Boolean) {
    if (!isEnable) {
        this.isEnabled = false
        this.isClickable = false
        this.alpha = 0.5f
    } else {
        this.isEnabled = true
        this.isClickable = true
        this.alpha = 1f
    }
}
