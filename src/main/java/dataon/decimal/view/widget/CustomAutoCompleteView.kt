package dataon.decimal.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * The forms' auto-complete field. A control whose config says DISABLE_COPY = "Y" calls
 * disableCopy: from then on the field offers no selection menu and refuses cut, copy and paste.
 */
class CustomAutoCompleteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    private var copyDisabled = false

    fun disableCopy() {
        copyDisabled = true
        removeCopyPasteMenus()
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (copyDisabled && isCopyPasteItem(id)) return false
        return super.onTextContextMenuItem(id)
    }
}
