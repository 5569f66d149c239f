/*
 * Freehand signature view: touch events build one Path that onDraw strokes in black. Each stroke
 * starts at ACTION_DOWN and is extended by straight segments through every historical and current
 * point until ACTION_UP. lastX and lastY hold the previous event's point, and bounds holds the box
 * around the latest segment. An optional SignatureListener hears stroke start, stroke end and
 * clear, and the view can be rendered to PNG bytes or a Bitmap.
 */
package dataon.decimal.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.ByteArrayOutputStream

class SignaturePad:View {

    private val paint: Paint = Paint()

    private val path = Path()

    private var lastX = 0f
    private var lastY = 0f

    /**
     * Rebuilt on each move or up event to cover the previous point, the current point and all
     * historical points in between.
     */
    private val bounds = RectF()

    private var listener:SignatureListener? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context,attributeSet)
    {
        paint.apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeWidth = 5f
        }
    }

    /**
     * Grows the box to include a point. A point can move only one edge per axis, which is enough
     * because left <= right and top <= bottom already hold.
     */
    private fun expandBounds(x:Float,y:Float)
    {
        when
        {
            x < bounds.left   -> bounds.left = x
            x > bounds.right  -> bounds.right = x
        }

        when
        {
            y < bounds.top    -> bounds.top = y
            y > bounds.bottom -> bounds.bottom = y
        }
    }

    /**
     * Starts the box as the rectangle spanned by the previous point and the current one.
     */
    private fun resetBounds(x:Float,y:Float)
    {
        bounds.left  = minOf(lastX,x)
        bounds.right = maxOf(lastX, x)
        bounds.top = minOf(lastY,y)
        bounds.bottom = maxOf(lastY, y)
    }

    override fun onDraw(canvas: Canvas)
    {
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN ->{
                // moveTo opens a new subpath, so separate strokes are not joined by a line.
                path.moveTo(x,y)
                lastX = x
                lastY = y
                listener?.onStrokeStart()
                parent.requestDisallowInterceptTouchEvent(true)
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true
            }
            MotionEvent.ACTION_MOVE ->{
                // Resets calculation  on scroll
                resetBounds(x,y)

                // As stated on Android API reference, Historical points are older and should be drawn first
                if(event.historySize > 0)
                {
                    for (i in 0 until event.historySize)
                    {
                        val pointX = event.getHistoricalX(i)
                        val pointY = event.getHistoricalY(i)

                        expandBounds(pointX,pointY)
                        path.lineTo(pointX,pointY)
                    }

                }
                path.lineTo(x,y)
            }
            MotionEvent.ACTION_UP -> {

                resetBounds(x,y)

                if(event.historySize > 0)
                {
                    for (i in 0 until event.historySize)
                    {
                        val pointX = event.getHistoricalX(i)
                        val pointY = event.getHistoricalY(i)

                        expandBounds(pointX,pointY)
                        path.lineTo(pointX,pointY)
                    }

                }
                path.lineTo(x,y)
                listener?.onStrokeEnd()
            }
            else -> {
                log("Ignored touch event: $event")
                // Other actions are dropped without redrawing or updating lastX and lastY.
                return false
            }
        }

        invalidate()

        // Saved after drawing so the next event's bounds start from this point.
        lastX = x
        lastY = y

        return true
    }

    fun setSignatureEvents(sign: SignatureListener)
    {
        listener = sign
    }

    fun clear()
    {
        // Erases all strokes at once; bounds, lastX and lastY are left as they are.
        path.reset()
        invalidate()
        listener?.onCleared()
    }

    private fun log(message:String)
    {
    }

    val signatureByteArray:ByteArray
        get()
        {
            val out = ByteArrayOutputStream()
            // Needs a laid-out view, because createBitmap throws for a zero width or height.
            val bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            this.draw(canvas)

            // PNG is lossless, so the quality argument has no effect; the bitmap is recycled once
            // it is encoded.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out)

            bitmap.recycle()

            return out.toByteArray()
        }

    val bitmap:Bitmap
        get()
        {
            val out = ByteArrayOutputStream()

            val bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
             this.draw(canvas)

            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out)

            // The returned bitmap is not recycled here, so the caller owns it.
            return bitmap
        }

    interface SignatureListener
    {
        fun onStrokeStart()
        fun onStrokeEnd()
        fun onCleared()
    }

    companion object
    {

    }


}
