/*
 * Pinch-zoom image view: every touch goes to a ScaleGestureDetector, and its listener multiplies a
 * running scale by each step's factor and writes the result to the view's scaleX and scaleY.
 */
package dataon.decimal.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min

class EnhancedImageView :AppCompatImageView
{
    private var scale = 1f
    var scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, ScaleListener(this))

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet)
    constructor(context: Context):super(context)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr:Int):super(context,attributeSet,defStyleAttr)

    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        // Returning true claims the whole gesture, so the view keeps getting later events even
        // when the detector does not act on them.
        scaleGestureDetector.onTouchEvent(event)
        return true
    }

    inner class ScaleListener(val imageView:ImageView) :ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        override fun onScale(detector: ScaleGestureDetector): Boolean
        {
            // Reads the outer detector, which is the same one passed in as detector; for example,
            // scale 8 times factor 1.5 gives 12, which the next line clamps to 10.
            scale *= scaleGestureDetector.scaleFactor
            // Keep the zoom between 0.1x and 10x
            scale = max(0.1f,min(scale,10.0f))

            imageView.scaleX = scale
            imageView.scaleY = scale
            return true
        }
    }
}
