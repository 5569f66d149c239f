package dalteza

import org.json.JSONObject

/**
 * What a list row does with one of its DO_LV_ACTION_DFN rows, by the gesture that fired it.
 * position is the row's adapter position and item the row's data.
 */
interface ActionListener {
    fun onSingleClick(position: Int, action: JSONObject?, item: Any?)

    fun onDoubleClick(position: Int, action: JSONObject?, item: Any?)

    fun onLongPress(position: Int, action: JSONObject?, item: Any?)
}
