/*
 * Binds one row of a JSON-backed list. The row is read from dbAppData at the holder's adapter
 * position. Its title and appointment text come from attributes chosen by the V_REF_KEY_1 and
 * V_REF_KEY_2 entries, switched to a failure attribute when the entry's business rule fails, and
 * its arrow icon comes from V_REF_KEY_3. Single click, double click and long press each call a
 * CardActionHandler once for every configured action whose LV_ACTION_TYPE matches. bindItem sets
 * listener and context, so it must run before loadIcon or any click.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TemplateThirteenViewHolder(itemView: View, val primaryTag: String?, val secondaryTag: String?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until bindItem runs; the click handlers dereference it with !!.
     */
    private var listener: @JvmSuppressWildcards ActionListener? = null
    private val arrowIcon: ImageView = itemView.findViewById(R.id.iv_arrow)
    private val appointmentText: TextView = itemView.findViewById<TextView>(R.id.tv_appointment)
    private val detailText: TextView = itemView.findViewById(R.id.tv_item_detail)
    private val titleText: TextView = itemView.findViewById<TextView>(R.id.tv_item_title)
    var context: Context? = null

    fun bindItem(
        holder: RecyclerView.ViewHolder,
        mContext: Context,
        jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray,
        arrActionPerformed: ArrayList<JSONObject>,
        currentPresenter: FormViewPresenter?,
        arrayListHab: HashMap<Int, ArrayList<JSONObject>>,
        arrayListNav: HashMap<Int, ArrayList<JSONObject>>
    ) {
        context = mContext
        // A fresh handler is built on every bind, so clicks use the presenter and tags of the
        // latest bind.
        listener = CardActionHandler(mContext, currentPresenter, primaryTag, secondaryTag)

        // The detail line is always hidden for this template.
        detailText.visibility = View.GONE

        try {
            // An invalid position such as -1 throws here; the catch logs it, and the title,
            // appointment and icon views keep whatever state they had before.
            val item = dbAppData.getJSONObject(holder.adapterPosition)
            // A missing key falls back to an empty object, so the attribute reads as an empty
            // string and the rule id as 0.
            val fieldKey1 = if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject()
            var field1 = fieldKey1?.optString("ATTRIBUTE_ID")
            // If the rule fails the title comes from FAILURE_ATTRIBUTE_ID instead. Example: with
            // ATTRIBUTE_ID "A", FAILURE_ATTRIBUTE_ID "B" and a failing rule, the title is read
            // from "B".
            if (!ActionFilter.evaluateBusinessRule((mContext as Activity),
                    currentPresenter?.getSelectedValues(),
                    fieldKey1?.optInt("BR_VALIDATION_ID"))) {
                field1 = fieldKey1?.optString("FAILURE_ATTRIBUTE_ID")
            }
            val title = Utils.getNestedValue(item, field1!!)
            // A blank value hides the label instead of showing empty text.
            if (!AppUtils2.isBlankValue(title)) {
                titleText.text = title
                titleText.visibility = View.VISIBLE
            } else {
                titleText.visibility = View.GONE
            }

            val fieldKey2 = if (jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject()
            var field2 = fieldKey2?.optString("ATTRIBUTE_ID")
            if (!ActionFilter.evaluateBusinessRule((mContext),
                    currentPresenter?.getSelectedValues(),
                    fieldKey2?.optInt("BR_VALIDATION_ID"))) {
                field2 = fieldKey2?.optString("FAILURE_ATTRIBUTE_ID")
            }

            val appointmentDate = Utils.getNestedValue(item, field2!!)
            if (!AppUtils2.isBlankValue(appointmentDate)) {
                appointmentText.text = appointmentDate
                appointmentText.visibility = View.VISIBLE
            } else {
                appointmentText.visibility = View.GONE
            }

            val fieldKey3 = if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject()
            val arrowIconResId = fieldKey3?.optString("COMPONENT_ICON")
            loadIcon(arrowIconResId, arrowIcon)
        } catch (e: Exception) {
            Logger.logException(e)
        }

        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onDoubleClick(view: View) {
                // Every matching action entry is dispatched, so two DOUBLE CLICK entries call the
                // listener twice for one gesture.
                for (index in arrActionPerformed.indices) {
                    val jsonObj = arrActionPerformed[index]
                    val actionType = jsonObj.optString("LV_ACTION_TYPE")
                    if (actionType == "DOUBLE CLICK") {
                        try {
                            // dbAppData[...] throws JSONException for an out-of-range position;
                            // that is logged and the loop continues.
                            listener!!.onDoubleClick(holder.adapterPosition, jsonObj
                                    , dbAppData[holder.adapterPosition])
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }

            override fun onSingleClick(view: View) {
                for (index in arrActionPerformed.indices) {
                    val jsonObj = arrActionPerformed[index]
                    val actionType = jsonObj.optString("LV_ACTION_TYPE")
                    if (actionType == "SINGLE CLICK") {
                        try {
                            listener!!.onSingleClick(holder.adapterPosition, jsonObj
                                    , dbAppData[holder.adapterPosition])

                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        })

        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                for (index in arrActionPerformed.indices) {
                    val jsonObj = arrActionPerformed[index]
                    val actionType = jsonObj.optString("LV_ACTION_TYPE")
                    if (actionType == "LONG PRESS") {
                        notifyListener(holder.adapterPosition, jsonObj, dbAppData)
                    }
                }
                // Returning true consumes the long press even when no LONG PRESS action is
                // configured.
                return true
            }
        })
    }

    /**
     * A value containing "http" is loaded by Picasso with ic_arrow as both placeholder and error
     * image; any other non-blank value is resolved as a drawable name through context. A blank
     * value hides the view.
     */
    fun loadIcon(icon: String?, view: ImageView) {
        if (!AppUtils2.isBlankValue(icon)) {
            view.visibility = View.VISIBLE
            if (icon!!.contains("http")) {
                Picasso.get().load(icon)
                    .placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow)
                    .error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow).into(view)
            } else {
                view.setImageResource(AppUtils2.getDrawableResourceId(icon, context))
            }
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * The row is read at the given position; an out-of-range position raises JSONException, which
     * is logged instead of reaching the listener.
     */
    private fun notifyListener(position: Int, jsonObj: JSONObject, tabData: JSONArray) {
        try {
            listener!!.onLongPress(position, jsonObj, tabData[position])
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }
}
