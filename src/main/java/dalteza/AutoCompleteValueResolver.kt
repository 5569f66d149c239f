/*
 * Reads the current value of a form control by walking its view tree. resolveById finds the view
 * and its parent JSON, resolveView dispatches on the view type, and the container resolvers
 * recurse into their children, returning the first non-blank value. Spinners and autocomplete text
 * map to LOV codes, checkboxes and radio buttons to their tags, and switches to "Y" or "N". An
 * empty string means no value.
 */
package dalteza

import dalteza.AppUtils2.isNullOrEmptyValue
import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.textfield.TextInputLayout

import dataon.decimal.Model.Pojo.AutoCompleteLov
import dataon.decimal.view.widget.LinearLayoutCheckbox

import org.json.JSONObject

internal object AutoCompleteValueResolver {

    fun resolveById(
        activity: Activity,
        mFormsLayoutll: LinearLayout,
        mParentLayoutHashMap: HashMap<String, JSONObject>,
        viewId: Int,
        lovList: List<AutoCompleteLov>?
    ): String? {
        val viewLayout = mFormsLayoutll.findViewById<View>(viewId)
        // Parent data is keyed by the view id as a string. With no entry, the result is null
        // rather than "".
        val parentData = mParentLayoutHashMap[viewId.toString()]
        return if (parentData is JSONObject) {
            resolveView(activity, viewLayout, parentData, lovList)
        } else null
    }

    fun resolveView(
        activity: Activity,
        view: View,
        parentData: JSONObject,
        lovList: List<AutoCompleteLov>?
    ): String = when (view) {
        is TextInputLayout -> resolveTextInput(view, lovList)
        is LinearLayout -> resolveLinearLayout(activity, view, parentData, lovList)
        is RelativeLayout -> resolveRelativeLayout(activity, view, parentData, lovList)
        else -> ""
    }

    fun resolveTextInput(layout: TextInputLayout, lovList: List<AutoCompleteLov>?): String =
        when (val child = layout.getChildAt(1)) {
            is Spinner -> spinnerValue(child)
            is LinearLayoutCheckbox -> checkboxValue(child)
            is RadioGroup -> radioValue(child)
            is SwitchCompat -> switchValue(child)
            else -> if (layout.editText is AutoCompleteTextView) {
                val autoText = layout.editText as AutoCompleteTextView
                resolveLovCode(autoText.text.toString(), lovList)
            } else ""
        }

    /**
     * The first LOV whose value equals the text and whose code is not blank supplies the code. For
     * example, "Mumbai" with an entry of value "Mumbai" and code "MUM" gives "MUM". With no match
     * the text itself is returned.
     */
    fun resolveLovCode(value: String, lovList: List<AutoCompleteLov>?): String {
        lovList?.forEach { lov ->
            if (value == lov.value && !isBlankValue(lov.code)) return lov.code.orEmpty()
        }
        return if (!isNullOrEmptyValue(value)) value else ""
    }

    fun switchValue(child: SwitchCompat): String = if (child.isChecked) "Y" else "N"

    fun radioValue(child: RadioGroup): String =
        child.findViewById<View>(child.checkedRadioButtonId)?.let { it.tag.toString() } ?: ""

    /**
     * Only the first checked box's tag is returned, so later checked boxes are ignored. A checked
     * box with a null tag throws a NullPointerException.
     */
    fun checkboxValue(child: LinearLayoutCheckbox): String {
        for (j in 0 until child.childCount) {
            val childView = child.getChildAt(j)
            if (childView is CheckBox) {
                val tag = childView.tag
                if (childView.isChecked)
                    return tag!!.toString()
            }
        }
        return ""
    }

    fun spinnerValue(child: Spinner): String {
        val selectedItem = child.selectedItem
        // Only an AutoCompleteLov selection with a non-blank code yields a value.
        return if (selectedItem != null && selectedItem is AutoCompleteLov && !isBlankValue(selectedItem.code)) {
            selectedItem.code.orEmpty()
        } else ""
    }

    fun resolveLinearLayout(
        activity: Activity,
        view: LinearLayout,
        parentData: JSONObject,
        lovList: List<AutoCompleteLov>?
    ): String {
        // Depth-first over the children in order: the first child that yields a non-blank value
        // wins.
        for (j in 0 until view.childCount) {
            val linearLayoutChild = view.getChildAt(j)
            val value = resolveView(activity, linearLayoutChild, parentData, lovList)
            if (!isBlankValue(value)) return value
        }
        return ""
    }

    fun resolveRelativeLayout(
        activity: Activity,
        view: RelativeLayout,
        parentData: JSONObject,
        lovList: List<AutoCompleteLov>?
    ): String {
        // Same first-non-blank scan as resolveLinearLayout, applied to a RelativeLayout's
        // children.
        for (j in 0 until view.childCount) {
            val linearLayoutChild = view.getChildAt(j)
            val value = resolveView(activity, linearLayoutChild, parentData, lovList)
            if (!isBlankValue(value)) return value
        }
        return ""
    }
}
