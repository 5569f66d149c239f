package decimal.qrcode.camera

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * A view over the camera preview that draws its graphics (BoxOverlayGraphic), their frame
 * coordinates scaled by widthScaleFactor and heightScaleFactor.
 */
open class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val graphics = LinkedHashSet<T>()
    var widthScaleFactor = 1.0f
    var heightScaleFactor = 1.0f

    abstract class Graphic(private val overlay: GraphicOverlay<*>?) {
        abstract fun draw(canvas: Canvas)

        fun translateX(x: Float): Float = x * (overlay?.widthScaleFactor ?: 1.0f)

        fun translateY(y: Float): Float = y * (overlay?.heightScaleFactor ?: 1.0f)

        fun postInvalidate() {
            overlay?.postInvalidate()
        }
    }

    fun add(graphic: T) {
        synchronized(graphics) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(graphics) { graphics.remove(graphic) }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
