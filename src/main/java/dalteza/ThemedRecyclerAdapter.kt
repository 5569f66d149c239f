/*
 * Base adapter whose companion holds mutable theme colors and a text size; they are process-wide,
 * so assigning one changes it for every subclass reading it.
 */
package dalteza

import androidx.recyclerview.widget.RecyclerView

abstract class ThemedRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    companion object {
        var colorPrimary: Int = -7198823
        var colorAccent: Int = -12929718

        var colorLabel: Int = -14308638
        var colorBorder: Int = -425344
        var colorError: Int = -10038571

        var colorSurface: Int = -1091275
        var colorDivider: Int = -11905697

        var textSize: Float = 12f
    }
}
