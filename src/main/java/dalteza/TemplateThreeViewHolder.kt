/*
 * Binds one list row from a JSONArray of records into three text views and a menu icon, and routes
 * clicks to a CardActionHandler. The map's V_REF_KEY_1, _2 and _3 entries set the attribute, the
 * label and whether the label is shown for the full-name, left and right views. Each entry can
 * switch to a fallback attribute when its business rule fails. Action objects are matched by
 * LV_ACTION_TYPE to single click, double click, long press and the popup menu. bind must run
 * before any listener fires, because it sets actionListener, which the click paths dereference
 * with !!.
 */
package dalteza

import dalteza.Utils.getLocalizedValue
import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TemplateThreeViewHolder(
    itemView : View,
    val primaryKey : String?,
    val secondaryKey : String?
) : RecyclerView.ViewHolder(itemView){
    /**
     * Replaced on every bind, so a recycled holder always dispatches with the latest context and
     * presenter.
     */
    var actionListener : ActionListener? = null
    val fullNameView : TextView = itemView.findViewById(R.id.tvHolderFullName)
    val rightDetailView : TextView = itemView.findViewById(R.id.tvRightDetail)
    val leftDetailView : TextView = itemView.findViewById(R.id.tvLeftDetail)
    val menuImageView : ImageView = itemView.findViewById(R.id.menuImageView)

    /**
     * Views come from this holder, while position and the click target come from the holder
     * argument. The context must be an Activity; a failed cast is not a JSONException, so the
     * catch below does not cover it.
     */
    fun bind(
        holder : RecyclerView.ViewHolder,
        mContext : Context,
        jsonObjectHashMap : HashMap<String, JSONObject>,
        dbAppData : JSONArray,
        arrActionPerformed : ArrayList<JSONObject>?,
        presenter: FormViewPresenter?,
        arrayListHab : HashMap<Int,ArrayList<JSONObject>>,
        arrayListNav : HashMap<Int,ArrayList<JSONObject>>
    ){

        actionListener = CardActionHandler(mContext,presenter,primaryKey,secondaryKey)

        try {
            // The click handlers below call holder.adapterPosition again when clicked, so they use the value
            // at click time, not at bind time.
            val currentObject = dbAppData.getJSONObject(holder.adapterPosition)
            // A missing key gives an empty JSONObject, so all of its optString reads return "" and
            // optInt returns 0.
            val refObject =
                if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"]!! else
                    JSONObject()
            val componentLabel = refObject.optString("COMPONENT_LABEL")
            val componentLabelResolved = getLocalizedValue(componentLabel, refObject.opt("COMPONENT_LABEL_LANGUAGES"))
            val showLabel = refObject.optString("SHOW_LABEL")
            val attributeId = refObject.optString("ATTRIBUTE_ID")
            var otherAttributeId = attributeId
            // When the rule fails, FAILURE_ATTRIBUTE_ID replaces ATTRIBUTE_ID for the value
            // lookup. The label stays the same.
            if (!ActionFilter.evaluateBusinessRule(mContext as Activity,presenter?.getSelectedValues(),refObject.optInt("BR_VALIDATION_ID"))) {
                otherAttributeId = refObject.optString("FAILURE_ATTRIBUTE_ID")
            }
            val attributeValue = Utils.getNestedValue(currentObject, otherAttributeId)
            fullNameView.text = attributeValue
            // "y" also counts, because the match ignores case. Example: label "Name" and value
            // "Ann" show "Name Ann".
            if (showLabel.equals("Y", true)) {
                fullNameView.text = "$componentLabelResolved $attributeValue"
            }
            // A blank value hides the view even when a label would be shown.
            if (AppUtils2.isBlankValue(attributeValue)) {
                fullNameView.visibility = View.GONE
            } else {
                fullNameView.visibility = View.VISIBLE
            }

            // The same three steps as the full-name view, with V_REF_KEY_2 driving the left detail
            // view.
            val refObject2 =
                (if (jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else
                    JSONObject())!!
            val componentLabel2 = refObject2.optString("COMPONENT_LABEL")
            val componentLabelResolved2 = getLocalizedValue(componentLabel2,refObject2.opt("COMPONENT_LABEL_LANGUAGES"))
            val showLabel2 = refObject2.optString("SHOW_LABEL")
            val attributeId2 = refObject2.optString("ATTRIBUTE_ID")
            var otherAttributeId2 = attributeId2
            if (!ActionFilter.evaluateBusinessRule(mContext as Activity,presenter?.getSelectedValues(),refObject2.optInt("BR_VALIDATION_ID"))) {
                otherAttributeId2 = refObject2.optString("FAILURE_ATTRIBUTE_ID")
            }
            val attributeValue2 = Utils.getNestedValue(currentObject, otherAttributeId2)
            leftDetailView.text = attributeValue2
            if (showLabel2.equals("Y", true)) {
                leftDetailView.text = "$componentLabelResolved2 $attributeValue2"
            }
            if (AppUtils2.isBlankValue(attributeValue2)) {
                leftDetailView.visibility = View.GONE
            } else {
                leftDetailView.visibility = View.VISIBLE
            }

            // The third pass, with V_REF_KEY_3 driving the right detail view.
            val refObject3 =
                (if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else
                    JSONObject())!!
            val componentLabel3 = refObject3.optString("COMPONENT_LABEL")
            val componentLabelResolved3 = getLocalizedValue(componentLabel3, refObject3.opt("COMPONENT_LABEL_LANGUAGES"))
            val showLabel3 = refObject3.optString("SHOW_LABEL")
            val attributeId3 = refObject3.optString("ATTRIBUTE_ID")
            var otherAttributeId3 = attributeId3
            if (!ActionFilter.evaluateBusinessRule(mContext as Activity,presenter?.getSelectedValues(),refObject3.optInt("BR_VALIDATION_ID"))) {
                otherAttributeId3 = refObject3.optString("FAILURE_ATTRIBUTE_ID")
            }
            val attributeValue3 = Utils.getNestedValue(currentObject, otherAttributeId3)
            rightDetailView.text = attributeValue3
            if (showLabel3.equals("Y", true)) {
                rightDetailView.text = "$componentLabelResolved3 $attributeValue3"
            }
            if (AppUtils2.isBlankValue(attributeValue3)) {
                rightDetailView.visibility = View.GONE
            } else {
                rightDetailView.visibility = View.VISIBLE
            }

            // Hiding the icon when there are no actions keeps the menu listener's !! on the action
            // list from being reached through a visible icon.
            if (arrActionPerformed == null || arrActionPerformed.size == 0) menuImageView.visibility = View.GONE
            else menuImageView.visibility = View.VISIBLE

            menuImageView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    showActionMenu(mContext, v, arrActionPerformed!!, holder.adapterPosition, dbAppData)
                }

            })

            // Every action whose type matches exactly, case included, runs in list order, so
            // duplicate entries fire more than once.
            holder.itemView.setOnClickListener(object : ItemClickListener() {
                override fun onDoubleClick(v: View) {
                    for (obj in arrActionPerformed.orEmpty()) {
                        if (obj.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                            try {
                                // Position -1 (no position) makes dbAppData.get throw
                                // JSONException. That exception is logged and the loop goes on.
                                actionListener!!.onDoubleClick(holder.adapterPosition,obj,dbAppData.get(holder.adapterPosition))
                            } catch (e : JSONException){
                                Logger.logException(e)
                            }
                        }
                    }
                }

                override fun onSingleClick(v: View) {
                    for (obj in arrActionPerformed.orEmpty()) {
                        if (obj.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                            try {
                                actionListener!!.onSingleClick(holder.adapterPosition,obj,dbAppData.get(holder.adapterPosition))
                            } catch (e : JSONException){
                                Logger.logException(e)
                            }
                        }
                    }
                }
            })

            // Returns true even when no action matches, so the long click is always consumed.
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    for (obj in arrActionPerformed.orEmpty()) {
                        if (obj.optString("LV_ACTION_TYPE") == "LONG PRESS") {
                            notifyItemAction(holder.adapterPosition,obj,dbAppData)
                        }
                    }
                    return true
                }
            })

        } catch (e : JSONException){
            Logger.logException(e)
        }
    }

    /**
     * Menu item titles are the action type strings. The position is captured when the menu opens,
     * not when an item is picked.
     */
    fun showActionMenu(context: Context, v: View, actions: ArrayList<JSONObject>, position: Int, dbAppData: JSONArray) {
        val popup = PopupMenu2(context, v)
        for (i in 0 until actions.size) {
            popup.menu.add(actions[i].optString("LV_ACTION_TYPE"))
        }
        popup.setOnMenuItemClickListener(object : PopupMenu2.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                for (i in 0 until actions.size) {
                    val name = actions[i].optString("LV_ACTION_TYPE")
                    // The title match ignores case. Every action with that name fires
                    // onSingleClick, whatever its type.
                    if (name.equals(item.title.toString(), true)) {
                        try {
                            actionListener!!.onSingleClick(position,actions[i],dbAppData.get(position))
                        } catch (e : JSONException){
                            e.printStackTrace()
                        }
                    }
                }
                return true
            }
        })
        popup.show()
    }

    /**
     * Used by the long-press path. An out-of-range position makes dbAppData.get throw
     * JSONException, which is logged here.
     */
    fun notifyItemAction(position: Int, actionsObject: JSONObject, dbAppData: JSONArray) {
        try {
            actionListener!!.onLongPress(position,actionsObject,dbAppData.get(position))
        } catch (e : JSONException){
            Logger.logException(e)
        }
    }
}
