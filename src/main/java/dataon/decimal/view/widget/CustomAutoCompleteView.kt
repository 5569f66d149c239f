package dataon.decimal.view.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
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
        isLongClickable = false
        val noMenu = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }
        customSelectionActionModeCallback = noMenu
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) customInsertionActionModeCallback = noMenu
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (copyDisabled && (id == android.R.id.cut || id == android.R.id.copy ||
                    id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) return false
        return super.onTextContextMenuItem(id)
    }
}
