/*
 * Draws a square ring gauge: a colored arc for value out of maxValue starting at the top, the rest
 * of the circle in secondaryColor after it, and a bold "value/maxValue" line above a smaller body
 * line in the middle. Every public property setter calls invalidate, so onDraw recomputes
 * everything from the current fields. XML attributes are read once in the constructors through
 * loadAttributes, with the code defaults as fallbacks.
 */
package dataon.decimal.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import dataon.decimal.R
import kotlin.math.min

class ScoreProgressView :View
{
    private val colors = arrayOf(Color.parseColor("#4527a0"), Color.parseColor("#00695c"), Color.parseColor("#fbc02d"), Color.parseColor("#e64a19"))
    // In Canvas angles, 270 degrees points straight up, so the arc grows clockwise from twelve
    // o'clock.
    private val startAngle:Float = 270.0f

    /**
     * Width of the perimeter of the arc
     */
    var strokeWidth:Float = dpToPx(13.0f)
        set(value)
        {
            field = value
            invalidate()
        }
    private val paint:Paint = Paint()
    private val textPaint:TextPaint = TextPaint()
    // Gap between the view edge (plus padding) and the arc bounds.
    private val inset:Float = dpToPx(15.0f)
    var maxValue:Int = 100
        set(value)
        {
            field = value
            invalidate()
        }
    var value:Int = 40
        set(value)
        {
            field = value
            invalidate()
        }
    // Picked at random from colors for each instance unless XML or code sets it.
    var progressColor:Int = colors.random()
        set(value)
        {
            field = value
            invalidate()
        }
    var body:String? = ""
        set(value)
        {
            field = value
            invalidate()
        }
    var secondaryColor:Int = Color.LTGRAY
        set(value)
        {
            field = value
            invalidate()
        }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, set: AttributeSet?) : super(context, set)
    {
        loadAttributes(context, set)
    }

    constructor(context: Context?, set: AttributeSet?, defStyleAttr: Int) : super(context, set, defStyleAttr)
    {
        loadAttributes(context, set, defStyleAttr)
    }

    constructor(context: Context?, set: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, set, defStyleAttr, defStyleRes)
    {
        loadAttributes(context, set, defStyleAttr, defStyleRes)
    }

    // An unparseable color string leaves progressColor unchanged.
    fun setProgressColor(string: String)
    {
        try
        {
            progressColor = Color.parseColor(string)
            invalidate()
        }
        catch (e: IllegalArgumentException)
        {
            return
        }
    }

    override fun onDraw(canvas: Canvas?)
    {
        // Uses the shorter side so the ring stays circular and sits in the top-left square of the
        // view.
        val height = min(width, height)
        val arcBounds = RectF(
                inset + paddingLeft,
                inset + paddingTop,
                height - inset - paddingRight,
                height - inset - paddingBottom)
        // Integer math truncates at each step: value 40 of 100 gives 4000/100=40, then
        // 40*360/100=144 degrees; 1 of 3 gives 33, then 118 degrees.
        val progress = ((value * 100 / maxValue) * 360) / 100

        paint.apply {
            strokeWidth = this@ScoreProgressView.strokeWidth
            style = Paint.Style.STROKE
            color = progressColor
        }
        canvas?.drawArc(arcBounds, startAngle, progress.toFloat(), false, paint)

        paint.color = secondaryColor
        val remainingAngle = 360 - progress

        // The track starts where the progress arc ends, so the two arcs together make a full
        // circle.
        canvas?.drawArc(arcBounds, startAngle + progress, remainingAngle.toFloat(), false, paint)
        drawLabels(value,maxValue,canvas,arcBounds)
    }

    private fun loadAttributes(context: Context?, set: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    {
        // Attributes not set in XML fall back to the current field values; recycle in finally
        // releases the TypedArray even if reading throws.
        context?.obtainStyledAttributes(set, R.styleable.ScoreProgressView, defStyleAttr, defStyleRes)?.apply {
            try
            {
                // These assignments go through the setters, so each one also calls invalidate.
                strokeWidth = getDimensionPixelSize(R.styleable.ScoreProgressView_progress_stroke_width, strokeWidth.toInt()).toFloat()
                progressColor = getColor(R.styleable.ScoreProgressView_progress_color, this@ScoreProgressView.progressColor)
                value = getInt(R.styleable.ScoreProgressView_progress_value,value)
                maxValue = getInt(R.styleable.ScoreProgressView_progress_max_value,maxValue)
                body = getString(R.styleable.ScoreProgressView_progress_item_body) ?: ""
                secondaryColor = getColor(R.styleable.ScoreProgressView_progress_secondary_color,secondaryColor)
            }
            finally
            {
                recycle()
            }
        }
    }

    private fun dpToPx(dp: Float): Float
    {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.displayMetrics)
    }

    private fun drawLabels(value:Int, maxValue:Int, canvas: Canvas?, arcBounds:RectF)
    {
        // The text area is the arc width minus one stroke on each side, floored at zero so
        // StaticLayout never gets a negative width.
        val staticLayoutWidth = (arcBounds.width() - strokeWidth * 2).toInt().let { if(it < 0) 0 else it }
        val scoreText = StringBuilder().append(value).append("/").append(maxValue).toString()
        val layoutConstraint = arcBounds.width() - strokeWidth * 2
        val size = min(height,width)

        textPaint.apply {
            color = progressColor
            // Score text is a seventh of the shorter side, and the body text is a tenth.
            textSize = (size/7).toFloat()
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        }

        val ellipticScoreText = TextUtils.ellipsize(scoreText, textPaint, layoutConstraint, TextUtils.TruncateAt.END)
        val scoreLayout = createLayout(ellipticScoreText, staticLayoutWidth)
        val scoreTextWidth = textPaint.measureText(ellipticScoreText.toString())
        // Reduces to left + (width - textWidth)/2: with left 20, width 200 and text 60 wide, the
        // text starts at 90, centered on 120.
        val scoreXOffset = arcBounds.left + strokeWidth + (arcBounds.width() - (scoreTextWidth + strokeWidth * 2)) / 2
        // The score's bottom sits on the vertical center, and the body starts right below it.
        val scoreYOffset = (arcBounds.centerY()) - scoreLayout.height
        canvas?.apply {
            save()
            translate(scoreXOffset, scoreYOffset)
            scoreLayout.draw(this)
            restore()
        }

        textPaint.textSize = (size/10).toFloat()
        val ellipticText = TextUtils.ellipsize(body ?: "", textPaint, layoutConstraint, TextUtils.TruncateAt.END)
        val bodyLayout = createLayout(ellipticText, staticLayoutWidth)
        val bodyTextWidth = textPaint.measureText(ellipticText.toString())
        val bodyXOffset = arcBounds.left + strokeWidth + (arcBounds.width() - (bodyTextWidth + strokeWidth * 2)) / 2
        val bodyYOffset = scoreYOffset + scoreLayout.height
        canvas?.apply {
            save()
            translate(bodyXOffset, bodyYOffset)
            bodyLayout.draw(this)
            restore()
        }

    }

    private fun createLayout(text: CharSequence, width: Int): StaticLayout
    {
        val layout: StaticLayout
        // Below API 23 the older constructor is used, because StaticLayout.Builder only exists
        // from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            layout = StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false)
        }
        else
        {
            val builder = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL)
            layout = builder.build()
        }
        return layout
    }
}
