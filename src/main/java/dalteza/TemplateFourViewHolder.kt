/*
 * Binds one list row from a JSON array to a heading text and a status icon, then wires tap,
 * double-tap and long-press handling. Field settings come from the V_REF_KEY_1 and V_REF_KEY_2
 * entries of the component map. A fresh CardActionHandler is made on each bind and stored in
 * listener. Taps scan the configured actions and forward each one whose LV_ACTION_TYPE matches to
 * that handler along with the row's record.
 */
package dalteza

import dalteza.Utils.getLocalizedValue
import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * labelKey and statusKey are only passed on to the action handler built in bind.
 */
class TemplateFourViewHolder(itemView: View, val labelKey: String?, val statusKey: String?) : RecyclerView.ViewHolder(itemView) {
    private var listener: ActionListener? = null
    var value = HashMap<String, Any>()
    val label: TextView = itemView.findViewById(dataon.decimal.R.id.tv_heading)
    val statusImage: ImageView = itemView.findViewById(dataon.decimal.R.id.img_status)
    var textContainer = HashMap<String, Any>()


    fun bind(
        holder: RecyclerView.ViewHolder,
        mContext: Context,
        jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray,
        arrActionPerformed: ArrayList<JSONObject>,
        formPresenter: FormViewPresenter?,
        arrayListHab: HashMap<Int, ArrayList<JSONObject>>,
        arrayListNav: HashMap<Int, ArrayList<JSONObject>>
    ) {
        // Replaced on every bind, so a recycled holder dispatches with the latest presenter and
        // context.
        listener = CardActionHandler(mContext, formPresenter, labelKey, statusKey)
        try {

            // holder.adapterPosition picks the row. A JSONException from a bad index or a non-object entry is
            // logged, and the rest of the bind is skipped.
            val jsonObject = dbAppData.getJSONObject(holder.adapterPosition)
            // A missing V_REF_KEY_1 falls back to an empty object, where every optString gives ""
            // and the label shows the bare value.
            val jsonObjectVaof = if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject()
            val defaultComponentLabel = jsonObjectVaof!!.optString("COMPONENT_LABEL")

            val translatedStr = getLocalizedValue(defaultComponentLabel, jsonObjectVaof.opt("COMPONENT_LABEL_LANGUAGES"))
            val showLabel = jsonObjectVaof.optString("SHOW_LABEL")
            val attrId = jsonObjectVaof.optString("ATTRIBUTE_ID")
            val text = Utils.getNestedValue(jsonObject, attrId)
            label.text = text
            // With SHOW_LABEL "Y", the label is prefixed; e.g. translated "Status" and value
            // "Open" give "Status Open".
            if (showLabel.equals("Y", ignoreCase = true)) {
                label.text = "$translatedStr $text"
            }
            // A blank value hides the whole heading, even when SHOW_LABEL adds a caption.
            if (isBlankValue(text)) {
                label.visibility = View.GONE
            } else {
                label.visibility = View.VISIBLE
            }
            var iconData: String? = null
            val jsonObjectTick = if (jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject()
            if (jsonObjectTick != null) {
                iconData = jsonObjectTick.optString("BR_VALIDATION_ID")
                if (iconData == null) {
                    iconData = jsonObjectTick.optString("ATTRIBUTE_ID")
                    iconData = Utils.getNestedValue(jsonObject, iconData)
                }
            }

            statusImage.visibility = View.VISIBLE
            // The rule is only evaluated for a non-blank id, so parseInt sees a value. A passing
            // rule shows the tick, a failing one the error image, and no id hides the icon.
            if (!isBlankValue(iconData) && ActionFilter.evaluateBusinessRuleForItem(
                    mContext as Activity,
                    formPresenter?.getSelectedValues(),
                    Integer.parseInt(iconData),
                    jsonObject.optInt("ARRAY_POSITION")
                )
            ) {
                statusImage.setImageResource(R.drawable.tick)
            } else if (!isBlankValue(iconData)) {
                statusImage.setImageResource(R.drawable.error_img)
            } else {
                statusImage.visibility = View.GONE
            }
            // ItemClickListener separates single from double taps, and each kind runs only the
            // actions of its own type.
            holder.itemView.setOnClickListener(object : ItemClickListener() {
                override fun onSingleClick(v: View) {
                    // Block repeated taps until the row is enabled again
                    holder.itemView.isEnabled = false

                    // After 3000 ms the row accepts taps again.
                    holder.itemView.postDelayed({
                        holder.itemView.isEnabled = true
                    }, 3000)

                    // Every matching entry fires, so two SINGLE CLICK actions run two callbacks in
                    // list order.
                    for (i in arrActionPerformed.indices) {
                        val currentAction = arrActionPerformed[i]
                        val actionType = currentAction.optString("LV_ACTION_TYPE")
                        val action = actionType
                        if (action == "SINGLE CLICK") {
                            try {
                                (listener
                                    ?: throw NullPointerException()).onSingleClick(
                                    holder.adapterPosition,
                                    currentAction,
                                    dbAppData[holder.adapterPosition]
                                )

                            } catch (e: JSONException) {
                                Logger.logException(e)

                            }
                        }
                    }

                }

                override fun onDoubleClick(v: View) {
                    for (alertCNT in arrActionPerformed.indices) {
                        val alert = arrActionPerformed[alertCNT]
                        val action = alert.optString("LV_ACTION_TYPE")
                        if (action == "DOUBLE CLICK") {
                            try {
                                (listener
                                    ?: throw NullPointerException()).onDoubleClick(
                                    holder.adapterPosition,
                                    alert,
                                    dbAppData[holder.adapterPosition]
                                )

                            } catch (e: JSONException) {
                                Logger.logException(e)

                            }
                        }
                    }
                }


            })

            // Returning true consumes the long press, so no click follows it.
            holder.itemView.setOnLongClickListener {
                for (alertCNT in arrActionPerformed.indices) {
                    val alert = arrActionPerformed[alertCNT]
                    val action = alert.optString("LV_ACTION_TYPE")
                    if (action == "LONG PRESS") {
                        notifyListener(holder.adapterPosition, alert, dbAppData)
                    }
                }
                true
            }

        } catch (e: JSONException) {
            Logger.logException(e)

        }


    }

    /**
     * dbAppData[position] throws JSONException when the position is out of range, and this is
     * logged instead of propagated.
     */
    private fun notifyListener(position: Int, alert: JSONObject, dbAppData: JSONArray) {
        try {
            (listener
                ?: throw NullPointerException()).onLongPress(
                position,
                alert,
                dbAppData[position]
            )
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }

}
