package dataon.decimal.view.widget.SeekBar

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * The form's option seek bar: a SeekBar from 0 to 100 split into sections, one per gap between
 * options, that snaps to the nearest section when seeking by section, and that names each section
 * by the text array it is given.
 */
class BubbleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    /** Progress callbacks: a while the bar moves, b when the user lets go, c after b. */
    interface f {
        fun a(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
        fun b(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
        fun c(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
    }

    interface CustomSectionTextArray {
        fun onCustomize(sectionCount: Int, array: SparseArray<String>): SparseArray<String>
    }

    private var sectionCount = 10
    private var seekBySection = false
    private var listener: f? = null
    var sectionTexts = SparseArray<String>()
        private set

    val configBuilder: ConfigBuilder
        get() = ConfigBuilder()

    init {
        max = 100
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                listener?.a(this@BubbleSeekBar, progress, progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBySection && sectionCount > 0) {
                    val step = max.toFloat() / sectionCount
                    progress = ((progress / step).roundToInt() * step).roundToInt()
                }
                listener?.b(this@BubbleSeekBar, progress, progress.toFloat())
                listener?.c(this@BubbleSeekBar, progress, progress.toFloat())
            }
        })
    }

    fun setOnProgressChangedListener(listener: f?) {
        this.listener = listener
    }

    fun setCustomSectionTextArray(customSectionTextArray: CustomSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(sectionCount, SparseArray())
    }

    fun setProgress(progress: Float) {
        setProgress(progress.roundToInt())
    }

    /** Collects the bar's settings; build() applies them. */
    inner class ConfigBuilder {
        private var sections = sectionCount
        private var bySection = seekBySection
        private var trackColor: Int? = null
        private var secondTrackColor: Int? = null
        private var thumbColor: Int? = null

        fun sectionCount(count: Int) = apply { sections = count }
        fun trackColor(color: Int) = apply { trackColor = color }
        fun secondTrackColor(color: Int) = apply { secondTrackColor = color }
        fun thumbColor(color: Int) = apply { thumbColor = color }
        fun seekBySection() = apply { bySection = true }

        // The plain SeekBar draws no bubble, section texts or marks, and always seeks by touch:
        // these settings leave it as it is.
        fun trackSize(size: Int) = this
        fun showSectionText() = this
        fun showThumbText() = this
        fun showSectionMark() = this
        fun autoAdjustSectionMark() = this
        fun touchToSeek() = this
        fun sectionTextPosition(position: Int) = this

        fun build() {
            sectionCount = sections
            seekBySection = bySection
            trackColor?.let { progressBackgroundTintList = ColorStateList.valueOf(it) }
            secondTrackColor?.let { progressTintList = ColorStateList.valueOf(it) }
            thumbColor?.let { thumbTintList = ColorStateList.valueOf(it) }
        }
    }
}
