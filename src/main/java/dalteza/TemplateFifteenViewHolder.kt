/*
 * Binds one list row: bindHolder reads the row's JSON at the adapter position, fills one text view
 * from the V_REF_KEY_1 display config, and attaches click handlers. For single click, double click
 * and long press, the handlers scan the configured action list and forward each action whose
 * LV_ACTION_TYPE matches to a CardActionHandler, with the row's JSON. The presenter and handler
 * fields are replaced on every bind, and the listeners read them when an event fires.
 */
package dalteza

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

internal class TemplateFifteenViewHolder(
    view: View, val primaryKey: String?,
    val secondaryKey: String?
) : RecyclerView.ViewHolder(view) {
    private val customView_01: TextView = view.findViewById<View>(R.id.ref_key1) as TextView
    var formPresenter: FormViewPresenter? = null
    /**
     * Recreated on every bindHolder call; listeners read this field at event time, so they use the
     * handler from the most recent bind.
     */
    private var cardActionListener: ActionListener? = null

    fun bindHolder(
        holder: RecyclerView.ViewHolder, mContext: Context,
        jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, formPresenter: FormViewPresenter?
    ) {
        this.formPresenter = formPresenter
        cardActionListener = CardActionHandler(mContext, formPresenter, primaryKey, secondaryKey)
        try {
            // A JSONException here, such as an out-of-range position, is caught below and leaves
            // the row without its new listeners.
            val obj = dbAppData.getJSONObject(holder.getAdapterPosition())
            bindLabel(
                mContext,
                obj,
                jsonObjectHashMap,
                customView_01,
                null,
                "V_REF_KEY_1"
            )
            holder.itemView.setOnClickListener(object : ItemClickListener() {
                override fun onDoubleClick(view: View) {
                    // Every action with a matching type fires, in list order; with no match
                    // nothing happens.
                    for (i in arrActionPerformed.indices) {
                        val obj = arrActionPerformed[i]
                        if (obj.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                            try {
                                // The position is read at click time; an invalid index makes the
                                // array lookup throw JSONException, which is only logged.
                                cardActionListener!!.onDoubleClick(
                                    holder.getAdapterPosition(),
                                    obj,
                                    dbAppData[holder.getAdapterPosition()]
                                )
                            } catch (e: JSONException) {
                                Logger.logException(e)
                            }
                        }
                    }
                }

                override fun onSingleClick(v: View) {
                    for (i in arrActionPerformed.indices) {
                        val obj = arrActionPerformed[i]
                        if (obj.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                            try {
                                cardActionListener!!.onSingleClick(
                                    holder.adapterPosition,
                                    obj,
                                    dbAppData[holder.adapterPosition]
                                )
                            } catch (e: JSONException) {
                                Logger.logException(e)
                            }
                        }
                    }
                }
            })

            holder.itemView.setOnLongClickListener(object :
                View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    for (i in arrActionPerformed.indices) {
                        val obj = arrActionPerformed[i]
                        if (obj.optString("LV_ACTION_TYPE") == "LONG PRESS") {
                            notifyAction(holder.getAdapterPosition(), obj, dbAppData)
                        }
                    }
                    // Returning true consumes the long press even when no action matched, so no
                    // click follows it.
                    return true
                }
            })
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }

    private fun bindLabel(
        context: Context, obj: JSONObject,
        map: HashMap<String, JSONObject>?, view: TextView, view2: ImageView?, componentKey: String
    ) {
        val brObj: JSONObject
        // A missing config key yields an empty object, so every field read from it comes back
        // empty or 0.
        if (map!!.containsKey(componentKey)) {
            brObj = map[componentKey]!!
        } else {
            brObj = JSONObject()
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        val activity = context as Activity
        var attribute =
            brObj.optString("ATTRIBUTE_ID")
        // When the business rule fails, the value is read from FAILURE_ATTRIBUTE_ID instead of
        // ATTRIBUTE_ID.
        if (!ActionFilter.evaluateBusinessRule(
                activity,
                formPresenter?.getSelectedValues(),
                brObj.optInt("BR_VALIDATION_ID")
            )
        ) {
            attribute = brObj.optString("FAILURE_ATTRIBUTE_ID")
        }
        val label = brObj.optString("COMPONENT_LABEL")
        val languages = brObj.opt("COMPONENT_LABEL_LANGUAGES")
        var localizedValue = Utils.getLocalizedValue(label, languages)
        val showLabel = brObj.optString("SHOW_LABEL")
        val value = Utils.getNestedValue(obj, attribute)
        view.text = value
        // SHOW_LABEL "Y", in any case, prefixes the localized label, e.g. label "Ref" and value
        // "42" give "Ref 42".
        if (showLabel.equals("Y", ignoreCase = true)) {
            localizedValue += " $value"
            view.setText(localizedValue)
        }
    }

    private fun notifyAction(pos: Int, actionObject: JSONObject?, dbData: JSONArray) {
        try {
            // Passes the array entry at pos; a JSONException from a bad position is logged and the
            // long press action is skipped.
            cardActionListener!!.onLongPress(pos, actionObject, dbData[pos])
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }
}
