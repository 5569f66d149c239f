package dataon.decimal.view.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The OTP / PIN field. It takes at most maxLength characters (android:maxLength in the layout, 6
 * when the layout gives none, or the OTP length that the config sets through setMaxLength); the
 * watchers act when the entry reaches that length. prepareForOtp readies it for a new OTP.
 */
class PinEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var maxLength = attrs?.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH) ?: DEFAULT_LENGTH

    init {
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    fun setMaxLength(length: Int) {
        maxLength = length
        filters = arrayOf(InputFilter.LengthFilter(length))
    }

    fun getMaxLength(): Int = maxLength

    /** Clears any earlier entry and puts the cursor in the field. */
    fun prepareForOtp() {
        setText("")
        isEnabled = true
        requestFocus()
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        const val DEFAULT_LENGTH = 6
    }
}
