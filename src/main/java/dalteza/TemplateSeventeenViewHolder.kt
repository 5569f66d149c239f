package dalteza

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * List template 17: a heading (V_REF_KEY_1) and a detail line (V_REF_KEY_2) read from the row, the
 * row's HAB actions as buttons under them, and its SINGLE/DOUBLE CLICK and LONG PRESS actions on
 * the row.
 */
class TemplateSeventeenViewHolder(itemView: View, val objectType: String?, val primaryKey: String?) :
    RecyclerView.ViewHolder(itemView) {
    private val headingView: TextView = itemView.findViewById(R.id.tv_heading)
    private val detailView: TextView = itemView.findViewById(R.id.tv_detail)
    private val actionsView: RecyclerView = itemView.findViewById(R.id.recycler_listview_hor_ver)

    fun bind(
        holder: RecyclerView.ViewHolder, mContext: Context, jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, formPresenter: FormViewPresenter?,
        arrayListHab: HashMap<Int, ArrayList<JSONObject>>, arrayListNav: HashMap<Int, ArrayList<JSONObject>>
    ) {
        val handler = CardActionHandler(mContext, formPresenter, objectType, primaryKey)
        val position = holder.adapterPosition
        val row = dbAppData.optJSONObject(position) ?: return
        bindField(mContext, formPresenter, row, jsonObjectHashMap["V_REF_KEY_1"], headingView)
        bindField(mContext, formPresenter, row, jsonObjectHashMap["V_REF_KEY_2"], detailView)
        val buttons = arrayListHab[position]
        if (buttons != null) {
            actionsView.visibility = View.VISIBLE
            actionsView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            actionsView.adapter = CardItemAdapter(mContext, buttons, formPresenter, row, objectType, primaryKey, position)
        } else {
            actionsView.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onSingleClick(v: View) = fire("SINGLE CLICK") { a -> handler.onSingleClick(holder.adapterPosition, a, row) }

            override fun onDoubleClick(v: View) = fire("DOUBLE CLICK") { a -> handler.onDoubleClick(holder.adapterPosition, a, row) }

            private fun fire(type: String, run: (JSONObject) -> Unit) =
                arrActionPerformed.filter { it.optString("LV_ACTION_TYPE") == type }.forEach(run)
        })
        holder.itemView.setOnLongClickListener {
            arrActionPerformed.filter { it.optString("LV_ACTION_TYPE") == "LONG PRESS" }
                .forEach { handler.onLongPress(holder.adapterPosition, it, row) }
            true
        }
    }

    /** A failing BR_VALIDATION_ID rule reads FAILURE_ATTRIBUTE_ID; a blank value hides the view. */
    private fun bindField(context: Context, presenter: FormViewPresenter?, row: JSONObject, config: JSONObject?, view: TextView) {
        val field = config ?: JSONObject()
        val valid = ActionFilter.evaluateBusinessRule(context as Activity, presenter?.getSelectedValues(), field.optInt("BR_VALIDATION_ID"))
        val value = Utils.getNestedValue(row, field.optString(if (valid) "ATTRIBUTE_ID" else "FAILURE_ATTRIBUTE_ID"))
        view.text = value
        view.visibility = if (AppUtils2.isBlankValue(value)) View.GONE else View.VISIBLE
    }
}
