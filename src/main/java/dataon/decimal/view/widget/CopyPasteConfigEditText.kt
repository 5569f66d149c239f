package dataon.decimal.view.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

/**
 * The forms' text field. A control whose config says DISABLE_COPY = "Y" calls disableCopyPaste:
 * from then on the field offers no long-press or selection menu and refuses cut, copy and paste.
 */
open class CopyPasteConfigEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var copyPasteDisabled = false

    fun disableCopyPaste() {
        copyPasteDisabled = true
        removeCopyPasteMenus()
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (copyPasteDisabled && isCopyPasteItem(id)) return false
        return super.onTextContextMenuItem(id)
    }
}

/** Takes away a field's long-press, selection and insertion menus (CustomAutoCompleteView too). */
internal fun TextView.removeCopyPasteMenus() {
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

/** Whether a text context menu item is cut, copy or paste. */
internal fun isCopyPasteItem(id: Int) = id == android.R.id.cut || id == android.R.id.copy ||
        id == android.R.id.paste || id == android.R.id.pasteAsPlainText
