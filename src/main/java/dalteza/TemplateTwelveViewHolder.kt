/*
 * Binds one list row from a JSON array of records. The title and detail texts come from nested
 * attributes named in the V_REF_KEY_1 and V_REF_KEY_2 configs, and the arrow icon comes from
 * V_REF_KEY_3. The title and detail configs switch to their FAILURE_ATTRIBUTE_ID when their
 * business rule fails against the form's selected values. Single clicks, double clicks and long
 * presses look up matching actions by LV_ACTION_TYPE and pass the row's record to a
 * CardActionHandler built on each bind.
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

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TemplateTwelveViewHolder constructor(itemView: View, val dataKeyOne: String?, val dataKeyTwo: String?) : RecyclerView.ViewHolder(itemView)   {

    /**
     * Set by bindItem. loadIcon reads it to look up drawables, so it must not be called before the
     * first bind.
     */
    lateinit var context: Context
    /**
     * Replaced on every bind; the listeners read it at click time, so they use the handler from
     * the latest bind.
     */
    var callback: ActionListener? = null
    val arrowImage = itemView.findViewById<ImageView>(R.id.iv_arrow)
    private val v_REF_KEY_1: HashMap<Int, JSONObject> = HashMap()
    private val v_REF_KEY_2: HashMap<Int, JSONObject> = HashMap()
    val detailText = itemView.findViewById<TextView>(R.id.tv_item_detail)
    val appointmentText = itemView.findViewById<TextView>(R.id.tv_appointment)
    val titleText = itemView.findViewById<TextView>(R.id.tv_item_title)


    fun bindItem(holder: RecyclerView.ViewHolder, mContext: Context, jsonObjectHashMap: HashMap<String, JSONObject>, dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, formPresenter: FormViewPresenter?, arrayListHab: HashMap<Int, ArrayList<JSONObject>>, arrayListNav: HashMap<Int, ArrayList<JSONObject>>){

        this.context = mContext
        this.callback = CardActionHandler(mContext, formPresenter,dataKeyOne,dataKeyTwo)
            // The appointment text is hidden on every bind and never shown here.
            appointmentText.visibility = View.GONE
            try {
                // The row's record is picked by adapter position. At NO_POSITION (-1) this throws
                // JSONException, the catch below logs it, and the row keeps its previous texts and
                // icon.
                val dbJSon = dbAppData.getJSONObject(holder.adapterPosition)
                // SETTING MAIN TITLE TEXT VIEW

                val rawValueOne = if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject()

                var mainTitleNestedAttributeId = rawValueOne?.optString("ATTRIBUTE_ID")
                val selectedValueMapOne = formPresenter?.getSelectedValues()
                // If the business rule fails, the title reads FAILURE_ATTRIBUTE_ID instead. The
                // Activity cast throws for any other context, and that exception lands in the
                // catch.
                if(!ActionFilter.evaluateBusinessRule(mContext as Activity, selectedValueMapOne, rawValueOne?.optInt("BR_VALIDATION_ID"))){
                    mainTitleNestedAttributeId = rawValueOne?.optString("FAILURE_ATTRIBUTE_ID")
                }

                // DO NOT USE THE STRING USING LOOKUP HMAP, MAKE IT BLANK IF MISSING
                var mainTitleString = Utils.getNestedValue(dbJSon, mainTitleNestedAttributeId!!)
                // A blank value hides the title instead of showing empty text, so the row shrinks.
                if(!AppUtils2.isBlankValue(mainTitleString)) {
                    titleText.text = mainTitleString
                    titleText.visibility = View.VISIBLE
                }else{
                    titleText.visibility = View.GONE
                }



                // SETTING DETAIL LABEL

                val rawValueTwo = if (jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject()

                var detailLabelNestedAttributeId = rawValueTwo?.optString("ATTRIBUTE_ID")

                //DO NOT USE THE STRING USING LOOKUP HMAP, MAKE IT BLANK IF MISSING
                if(!ActionFilter.evaluateBusinessRule(mContext as Activity, formPresenter?.getSelectedValues(), rawValueTwo?.optInt("BR_VALIDATION_ID"))){
                    detailLabelNestedAttributeId = rawValueTwo?.optString("FAILURE_ATTRIBUTE_ID")
                }
                val detailLabelString = Utils.getNestedValue(dbJSon, detailLabelNestedAttributeId!!)

                if(!AppUtils2.isBlankValue(detailLabelString)) {
                    detailText.text = detailLabelString
                    detailText.visibility = View.VISIBLE
                }else{
                    detailText.visibility = View.GONE
                }



                // A missing icon config gives a blank icon name, and loadIcon then hides the
                // arrow.
                val drawableJson = if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject()
                val drawableTemp = drawableJson?.optString("COMPONENT_ICON")

                loadIcon(drawableTemp, arrowImage)


            } catch (e: Exception) {
                Logger.logException(e)
            }


        //Item Click Listeners
        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onDoubleClick(v: View) {
                // Every action whose type matches fires, in list order. Only JSONException is
                // caught here; any other failure propagates out of the listener.
                for (acJSon in arrActionPerformed) {
                    if (acJSon.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                        try {
                            // Manage exceptions while performing double click.
                            callback!!.onDoubleClick(holder.adapterPosition,acJSon,dbAppData.get(holder.adapterPosition))
                        } catch (exception: JSONException) {
                            Logger.logException(exception)
                        }
                    }
                }

            }

            override fun onSingleClick(v: View) {
                for (acJSon in arrActionPerformed) {
                    // Same matching as the double click, keyed on SINGLE CLICK.
                    if (acJSon.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                        try {
                            // Manage exceptions while performing single click.
                            callback!!.onSingleClick(holder.adapterPosition,acJSon,dbAppData.get(holder.adapterPosition))
                        } catch (exception: JSONException) {
                            Logger.logException(exception)
                        }
                    }
                }

            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                for (acJSon in arrActionPerformed) {
                    if (acJSon.optString("LV_ACTION_TYPE") == "LONG PRESS") {
                        // Long presses go through notifyCallback, which wraps the same handler
                        // call and logs JSONException.
                        notifyCallback(holder.adapterPosition, acJSon, dbAppData)
                    }
                }
                // Returning true consumes the long press, so no click follows it, even when no
                // action matched.
                return true
            }
        })
    }


    /**
     * Shows the icon from a URL or a drawable name, and hides the view when the name is blank. Any
     * value containing http anywhere is loaded by Picasso, with ic_arrow as both placeholder and
     * error image. Anything else, such as ic_star, is resolved to a drawable id through context.
     */
    fun loadIcon(dimensionIcon: String?, signIcon: ImageView){
        if(!AppUtils2.isBlankValue(dimensionIcon)) {
            signIcon.visibility = View.VISIBLE

            when {
                dimensionIcon!!.contains("http") -> {
                    Picasso.get().load(dimensionIcon).also {
                        it.placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow)
                        it.error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow)
                        it.into(signIcon)
                    }

                }

                else -> {
                    signIcon.setImageResource(AppUtils2.getDrawableResourceId(dimensionIcon, context))

                }
            }
        }else{
            signIcon.visibility = View.GONE
        }

    }


    private fun notifyCallback(holderPosition:Int,acJSon:JSONObject,jsDatabase:JSONArray){
        try {
            // Manage exceptions while performing long press click.
            callback!!.onLongPress(holderPosition,acJSon,jsDatabase.get(holderPosition))
        } catch (exception: JSONException) {
            Logger.logException(exception)
        }
    }
}
