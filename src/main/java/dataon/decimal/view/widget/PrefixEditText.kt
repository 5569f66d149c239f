package dataon.decimal.view.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/**
 * A form text field that shows its tag (the mobile field's country code, "+91 ") as a fixed
 * prefix in front of the entry; the prefix is drawn only, never part of the text. It keeps the
 * copy and paste bar of CopyPasteConfigEditText.
 */
class PrefixEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : CopyPasteConfigEditText(context, attrs, defStyleAttr) {

    private val basePaddingLeft = paddingLeft

    private val prefix: String
        get() = tag?.toString() ?: ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val left = basePaddingLeft + paint.measureText(prefix).toInt()
        if (paddingLeft != left) setPadding(left, paddingTop, paddingRight, paddingBottom)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (prefix.isNotEmpty()) {
            paint.color = currentTextColor
            canvas.drawText(prefix, (scrollX + basePaddingLeft).toFloat(), getLineBounds(0, null).toFloat(), paint)
        }
    }
}
