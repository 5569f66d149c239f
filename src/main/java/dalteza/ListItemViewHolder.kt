/*
 * Binds one list row: a heading text and a status image. bindItem reads the heading attribute from
 * the V_REF_KEY_1 format and takes the heading value from the row's JSON object. A failing
 * business rule swaps in FAILURE_ATTRIBUTE_ID, and the heading is hidden when blank or when the
 * visibility rule fails. Click, double-click and long-press run every configured action whose
 * LV_ACTION_TYPE matches, through a CardActionHandler built on each bind. The views are looked up
 * once, in init.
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
import java.util.ArrayList
import java.util.HashMap

class ListItemViewHolder
    (itemView: View, val formKeyA: String?, val formKeyB: String?) : RecyclerView.ViewHolder(itemView) {

    private val mMapTags = HashMap<String, Any>()
    private val mMapViewIds = HashMap<Int, Any>()
    var actionListener: ActionListener? = null

    val headingView: TextView

    val statusImage: ImageView


    fun bindItem(
        holder: RecyclerView.ViewHolder, mContext: Context, jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, formPresenter: FormViewPresenter?,
        arrayListHab: HashMap<Int, ArrayList<JSONObject>>, arrayListNav: HashMap<Int, ArrayList<JSONObject>>,
        currentPosition: Int
    ) {
        // A new handler on every bind makes the listeners use the latest presenter and form keys.
        actionListener = CardActionHandler(mContext, formPresenter, formKeyA, formKeyB)
        // Any failure in this block is logged and the views keep their previous values. This
        // includes a missing row, a null presenter or a null heading attribute. The listeners
        // below are still attached.
        try {
            // A NO_POSITION value of -1 makes getJSONObject throw JSONException, which the catch
            // below logs.
            val data = dbAppData.getJSONObject(holder.adapterPosition)
            var headingFormat:JSONObject?
            headingFormat= if(jsonObjectHashMap.containsKey("V_REF_KEY_1")){
                jsonObjectHashMap["V_REF_KEY_1"]
            }else{
                JSONObject()
            }
            var headingtext = headingFormat?.optString("ATTRIBUTE_ID")

            val validationString =
                ActionFilter.evaluateBusinessRule(mContext as Activity, formPresenter!!.getSelectedValues(), headingFormat?.optInt("BR_VALIDATION_ID"))
            if (!validationString)
                // For example, when the rule fails, the heading reads the FAILURE_ATTRIBUTE_ID
                // attribute instead of ATTRIBUTE_ID.
                headingtext = headingFormat?.optString("FAILURE_ATTRIBUTE_ID")


            val validationBoolean = ActionFilter.evaluateBusinessRule(mContext as Activity, formPresenter.getSelectedValues(), headingFormat?.optInt("VISIBILITY_VALIDATION_ID"))


            if (headingtext != null) {
                val headTxt = Utils.getNestedValue(data, headingtext)
                headingView.text = headTxt

                // The text is set before this check, so a hidden heading still holds the value.
                if (AppUtils2.isBlankValue(headTxt) || !validationBoolean) {
                    headingView.visibility = View.GONE


                } else {
                    headingView.visibility = View.VISIBLE
                }

                // With currentPosition 3, only the row at adapter position 3 shows the status
                // image.
                if (holder.adapterPosition == currentPosition) {
                    statusImage.visibility = View.VISIBLE

                } else {
                    statusImage.visibility = View.GONE
                }
            } else throw NullPointerException()

        } catch (e: Exception) {
            Logger.logException(e)
        }

        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onSingleClick(v: View) {
                // Every matching action runs, in list order; nothing runs when none match.
                for (j in arrActionPerformed.indices) {
                    val jsonObjectAction = arrActionPerformed[j]
                    if ((jsonObjectAction.optString("LV_ACTION_TYPE") == "SINGLE CLICK")) {
                        try {
                            // adapterPosition is read at click time, so it reflects the row's
                            // current place; an out-of-range index is logged as JSONException.
                            actionListener!!.onSingleClick(holder.adapterPosition, jsonObjectAction, dbAppData.get(holder.adapterPosition))
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }

            override fun onDoubleClick(v: View) {

                for (j in arrActionPerformed.indices) {
                    val jsonObjectAction = arrActionPerformed[j]
                    if ((jsonObjectAction.optString("LV_ACTION_TYPE") == "DOUBLE CLICK")) {
                        try {
                            actionListener!!.onDoubleClick(holder.adapterPosition, jsonObjectAction, dbAppData.get(holder.adapterPosition))
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }

        })

        // Returning true consumes the long press, so the click listener does not also fire for it.
        holder.itemView.setOnLongClickListener {
            for (j in arrActionPerformed.indices) {
                val jsonObjectAction = arrActionPerformed[j]
                if ((jsonObjectAction.optString("LV_ACTION_TYPE") == "LONG PRESS")) {

                    onItemAction(holder.adapterPosition, jsonObjectAction, dbAppData)
                }
            }
            true
        }
    }


    // A bad position makes dbAppData.get throw JSONException, which is logged here rather than
    // passed to the caller.
    private fun onItemAction(pos: Int, jsonObject: JSONObject, dbAppData: JSONArray) {
        try {
            actionListener!!.onLongPress(pos, jsonObject, dbAppData.get(pos))
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }


    // Both ids must exist in the item layout; a missing one makes the non-null cast fail when the
    // holder is built.
    init {

        headingView = itemView.findViewById<View>(R.id.tv_heading) as TextView
        statusImage = itemView.findViewById<View>(R.id.img_status) as ImageView
    }
}
