package dataon.decimal.Logs.business_logs

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Shows a JSON text as an indented tree, one line a row (BusinessLogFragment). A text that is not
 * JSON is shown as it is. With scaling enabled, a two-finger pinch changes the text size.
 */
class JsonRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val lines = ArrayList<String>()
    private var textSizeSp = 14f
    private var scaleEnabled = false
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setTextSize((textSizeSp * detector.scaleFactor).coerceIn(MIN_TEXT_SIZE, MAX_TEXT_SIZE))
            return true
        }
    })

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = LineAdapter()
    }

    fun bindJson(json: String) {
        lines.clear()
        try {
            val tokener = JSONTokener(json)
            val value = tokener.nextValue()
            if (tokener.nextClean() != 0.toChar() || (value is String && !json.trimStart().startsWith("\""))) {
                throw JSONException("Not a single JSON value")
            }
            appendValue(value, "", "", "")
        } catch (e: JSONException) {
            lines.clear()
            lines.add(json)
        }
        adapter?.notifyDataSetChanged()
    }

    /** The text size of the rows, in sp. */
    fun setTextSize(size: Float) {
        textSizeSp = size
        adapter?.notifyDataSetChanged()
    }

    fun setScaleEnable(enable: Boolean) {
        scaleEnabled = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (scaleEnabled) scaleDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun appendValue(value: Any?, indent: String, prefix: String, suffix: String) {
        when (value) {
            is JSONObject -> {
                lines.add("$indent$prefix{")
                val keys = value.keys().asSequence().toList()
                keys.forEachIndexed { i, key ->
                    appendValue(value.opt(key), "$indent  ", "${JSONObject.quote(key)}: ", if (i < keys.size - 1) "," else "")
                }
                lines.add("$indent}$suffix")
            }
            is JSONArray -> {
                lines.add("$indent$prefix[")
                for (i in 0 until value.length()) {
                    appendValue(value.opt(i), "$indent  ", "", if (i < value.length() - 1) "," else "")
                }
                lines.add("$indent]$suffix")
            }
            is String -> lines.add("$indent$prefix${JSONObject.quote(value)}$suffix")
            else -> lines.add("$indent$prefix$value$suffix")
        }
    }

    private inner class LineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { typeface = Typeface.MONOSPACE }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as TextView
            row.text = lines[position]
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        }

        override fun getItemCount(): Int = lines.size
    }

    companion object {
        private const val MIN_TEXT_SIZE = 8f
        private const val MAX_TEXT_SIZE = 40f
    }
}
