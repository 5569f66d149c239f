package dalteza

import android.app.Activity
import android.content.Context
import dataon.decimal.Model.Manager.CopManager
import org.json.JSONObject

/**
 * Runs a list row's actions. The row's primary key value becomes the selection under its
 * attribute name, so the action's tasks read the row that was tapped, and a row of a business object
 * (OBJECT_TYPE, PRIMARY_KEY_1) becomes the current object that the forms read; then the action's
 * task group (ACTION_GRP_TASK_DFN) runs through the presenter.
 */
class CardActionHandler(
    private val context: Context,
    private val presenter: FormViewPresenter?,
    private var objectType: String?,
    private var primaryKey: String?
) : ActionListener {
    private var item: Any? = null
    private var position = -1

    /** The row this holder shows now; a gesture without a row of its own acts on it. */
    fun setData(primaryKey: String?, objectType: String?, item: Any?, position: Int) {
        this.primaryKey = primaryKey
        this.objectType = objectType
        this.item = item
        this.position = position
    }

    /** The row was changed in place: it becomes the selection, and the action (if any) runs. */
    fun refresh(position: Int, action: JSONObject, item: JSONObject) = perform(position, action, item)

    override fun onSingleClick(position: Int, action: JSONObject?, item: Any?) = perform(position, action, item)

    override fun onDoubleClick(position: Int, action: JSONObject?, item: Any?) = perform(position, action, item)

    override fun onLongPress(position: Int, action: JSONObject?, item: Any?) = perform(position, action, item)

    private fun perform(position: Int, action: JSONObject?, item: Any?) {
        val row = (item ?: this.item) as? JSONObject
        val key = primaryKey
        if (row != null && presenter != null && !AppUtils2.isBlankValue(key)) {
            presenter.getSelectedValues()[key!!] = arrayListOf(Utils.getNestedValue(row, key))
        }
        if (row != null && !AppUtils2.isBlankValue(row.optString("OBJECT_TYPE"))) {
            // The tapped row becomes the current object, as LOAD_NEW_OBJECT makes a new root one current
            CopManager.objectType = row.optString("OBJECT_TYPE")
            ActivityLogger.saveObject(CopManager.objectType, row.optString("PRIMARY_KEY_1"), ActivityLogger.getPrimaryAttribute(CopManager.objectType), context as Activity)
        }
        this.position = if (position >= 0) position else this.position
        if (action != null && action.has("ACTION_GRP_TASK_DFN")) {
            presenter?.showOptionsWithFlag(0, action, null, null, javaClass.simpleName, "", false)
        }
    }
}
