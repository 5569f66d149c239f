/*
 * Holds one Barcode for a GraphicOverlay and maps its bounding box from image to overlay
 * coordinates in draw. setItem stores the barcode and asks for a redraw; draw returns early while
 * none is set. Each new instance takes its paint color from a shared palette.
 */
package dalteza

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import decimal.qrcode.camera.GraphicOverlay

class BoxOverlayGraphic(overlay: GraphicOverlay<*>?) : GraphicOverlay.Graphic(overlay) {
    @Volatile
    private var itemRef: Barcode? = null
    private val boxPaint: Paint
    private val textPaint: Paint

    companion object {
        private val palette = intArrayOf(Color.BLUE, Color.CYAN, Color.GREEN)
        private var colorIndex = 0
    }

    fun setIndex(index: Int) {
        ;
    }

    fun setItem(item: Barcode?) {
        this.itemRef = item
        postInvalidate()
    }

    val item: Barcode? get() = itemRef
    override fun draw(canvas: Canvas) {
        val item = item ?: return

        var rect = RectF(item.boundingBox())

        rect.left = translateX(rect.left)
        rect.top = translateY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = translateY(rect.bottom)


    }

    init {
        // colorIndex is shared by every instance, so the first gets CYAN, the second GREEN, the
        // third BLUE, and then the cycle repeats.
        colorIndex = (colorIndex + 1) % palette.size
        val color: Int = palette[colorIndex]

        boxPaint = Paint()
        boxPaint.color = color
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = 4.0f

        textPaint = Paint()
        textPaint.color = color
        textPaint.textSize = 36.0f
    }

}
