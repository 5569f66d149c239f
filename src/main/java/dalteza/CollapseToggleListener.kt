/*
 * Each click flips the detail text between shown and gone. The icon becomes minus when the text is
 * shown and plus when it is hidden. An INVISIBLE text counts as not visible, so the click shows
 * it.
 */
package dalteza

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dataon.decimal.jsfconnectorapp.connector_prod.R

class CollapseToggleListener(
    private val detailText: TextView,
    private val collapseIcon: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (detailText.visibility == View.VISIBLE) {
            detailText.visibility = View.GONE
            collapseIcon.setImageResource(R.drawable.plus_collapse)
        } else {
            detailText.visibility = View.VISIBLE
            collapseIcon.setImageResource(R.drawable.minus_collapse)
        }
    }
}
