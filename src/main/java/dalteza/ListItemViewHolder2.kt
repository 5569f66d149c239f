/*
 * Binds one list row from a JSON array to its views: an icon, a title, and either a second icon or
 * a circular progress value. Each view is driven by a reference-key config object and by business
 * rules evaluated against the validator's selected values. bind first stores the context,
 * validator and nested-item maps on the holder, because loadIcon, setupRecycler and the
 * orientation getter read those fields later. It then wires single, double and long clicks to a
 * CardActionHandler. When the horizontal-item map is non-empty, it also fills a nested
 * RecyclerView through CardItemAdapter.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class ListItemViewHolder2(itemView: View, val primaryKey: String?, val secondaryKey: String?) : RecyclerView.ViewHolder(itemView) {
    var context: Context? = null
    /**
     * Both maps are keyed by adapter position and replaced on every bind, so they hold whatever
     * the latest bind supplied.
     */
    private var navItems : HashMap<Int,ArrayList<JSONObject>> = HashMap()
    private var habItems: HashMap<Int,ArrayList<JSONObject>> = HashMap()
    private var clickListener: ActionListener? = null
    var validator : FormViewPresenter? = null
    /**
     * Horizontal whenever the horizontal-item map has at least one entry, otherwise vertical;
     * setupRecycler uses it to pick the layout and the item list.
     */
    val orientation: Int
        get() = if(habItems.size > 0){
            LinearLayoutManager.HORIZONTAL
        }else {
            LinearLayoutManager.VERTICAL
        }
    val iconView: ImageView = itemView.findViewById(R.Id.icon) as ImageView
    val refKeyIconView: ImageView = itemView.findViewById(dataon.decimal.R.id.icon_refKey3) as ImageView
    val progressText: TextView = itemView.findViewById(dataon.decimal.R.id.tvProgress) as TextView
    val progressBar: CircularProgressBar = itemView.findViewById(dataon.decimal.R.id.circularProgressBar) as CircularProgressBar
    val titleText: TextView = itemView.findViewById(dataon.decimal.R.id.tv_item_title) as TextView
    val recyclerView: RecyclerView = itemView.findViewById(dataon.decimal.R.id.recycler_listview_hor_ver) as RecyclerView

    /**
     * mContext must be an Activity, since it is cast to one for every rule evaluation. Each
     * reference key is looked up in jsonObjectHashMap; a missing key falls back to an empty
     * JSONObject, whose optString gives "" and whose optInt gives 0.
     */
    fun bind(holder: RecyclerView.ViewHolder, mContext: Context, jsonObjectHashMap: HashMap<String, JSONObject>, dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, validator: FormViewPresenter?, arrayListHab: HashMap<Int, ArrayList<JSONObject>>, arrayListNav: HashMap<Int, ArrayList<JSONObject>>) {
        context = mContext
        this.validator = validator
        this.habItems = arrayListHab
        this.navItems = arrayListNav
        // A new handler is built on each bind, so clicks always act on the data set for this
        // position rather than a recycled row's.
        clickListener= CardActionHandler(mContext, validator, primaryKey, secondaryKey)
        try {
            (clickListener as CardActionHandler).setData(secondaryKey, primaryKey, dbAppData[holder.adapterPosition], holder.adapterPosition)
            val jsonObject = dbAppData.getJSONObject(holder.adapterPosition)
            // Icon choice: COMPONENT_ICON normally, but FAILURE_COMPONENT_ICON when the
            // BR_VALIDATION_ID rule evaluates false.
            val v_ref_key_1 = (if(jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject())?.optString("COMPONENT_ICON")
                .let { key ->
                    if (!ActionFilter.evaluateBusinessRule(mContext as Activity, validator?.getSelectedValues(), (if(jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject())?.optInt("BR_VALIDATION_ID"))) {
                        (if(jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject())?.optString("FAILURE_COMPONENT_ICON")
                    } else {
                        key
                    }
                }
            // Separate rule from the icon choice: this one decides whether the icon is shown at
            // all, and it is passed to loadIcon.
            val nonNullVisb = ActionFilter.evaluateBusinessRule(mContext as Activity, validator?.getSelectedValues(), (if(jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject())?.optInt("VISIBILITY_VALIDATION_ID"))
            // Each null reference value throws a NullPointerException straight into the catch,
            // which logs it and leaves any later views unset.
            if (v_ref_key_1 != null) {
                loadIcon(v_ref_key_1, iconView, nonNullVisb)
                // ATTRIBUTE_ID names a field inside the row object, read through
                // Utils.getNestedValue; FAILURE_ATTRIBUTE_ID replaces it when the rule fails.
                val v_ref_key_2 = (if(jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject())?.optString("ATTRIBUTE_ID")
                    .let { key ->
                        if (!ActionFilter.evaluateBusinessRule(mContext as Activity, validator?.getSelectedValues(), (if(jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject())?.optInt("BR_VALIDATION_ID"))) {
                            (if(jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject())?.optString("FAILURE_ATTRIBUTE_ID")
                        } else {
                            key
                        }
                    }
                val nonNullVisb2 = ActionFilter.evaluateBusinessRule(mContext as Activity, validator?.getSelectedValues(), (if(jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject())?.optInt("VISIBILITY_VALIDATION_ID"))
                if (v_ref_key_2 != null) {
                    val attrValue: String? = Utils.getNestedValue(jsonObject, v_ref_key_2)
                    // The title is hidden either when the row has no value for the attribute or
                    // when its visibility rule evaluates false.
                    if (AppUtils2.isBlankValue(attrValue) || !nonNullVisb2) {
                        titleText.visibility = View.GONE
                    } else {
                        titleText.text = attrValue
                        titleText.visibility = View.VISIBLE
                    }
                    // The third key yields both an attribute for the progress value and an icon,
                    // each switched to its failure variant by the same rule.
                    val v_ref_key_3 = (if(jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optString("ATTRIBUTE_ID")
                        .let { key ->
                            if(!ActionFilter.evaluateBusinessRule(
                                    mContext as Activity,
                                    validator?.getSelectedValues(),
                                    (if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optInt("BR_VALIDATION_ID"))
                            ) (if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optString("FAILURE_ATTRIBUTE_ID")
                            else{
                                key
                            }
                        }
                    val v_ref_key_icon_3 = (if(jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optString("COMPONENT_ICON").let {
                        if (!ActionFilter.evaluateBusinessRule(
                                mContext as Activity,
                                validator?.getSelectedValues(),
                                (if(jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optInt("BR_VALIDATION_ID"))){
                            (if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optString("FAILURE_COMPONENT_ICON")
                        } else{
                            it
                        }
                    }

                    if (v_ref_key_3 != null) {
                        val progressString: String? = Utils.getNestedValue(jsonObject, v_ref_key_3)
                        val nonNullVisb3 = ActionFilter.evaluateBusinessRule(
                            mContext as Activity,
                            validator?.getSelectedValues(),
                            (if(jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())?.optInt("VISIBILITY_VALIDATION_ID"))
                        // The third slot shows either the icon or the progress pair, never both.
                        if (AppUtils2.isNullOrEmptyValue(v_ref_key_icon_3) || !nonNullVisb3) {
                            refKeyIconView.visibility = View.GONE
                            if (AppUtils2.isBlankValue((progressString))) {
                                progressBar.visibility = View.GONE
                                progressText.visibility = View.GONE
                            } else {
                                // For example, a value of "45" sets the bar to 45f and the text to
                                // "45%". A value that is not a number makes toFloat throw, and the
                                // outer catch logs it.
                                progressBar.progress = progressString!!.toFloat()
                                progressText.text = "$progressString%"
                                progressBar.visibility = View.VISIBLE
                                progressText.visibility = View.VISIBLE
                            }
                        }else{
                            // Made visible here first, but loadIcon can hide it again when the
                            // evaluated icon is blank or the rule is false.
                            refKeyIconView.visibility = View.VISIBLE
                            // the icon's visibility follows the first reference key's rule
                            loadIcon(v_ref_key_icon_3,refKeyIconView, nonNullVisb)
                            progressBar.visibility = View.GONE
                            progressText.visibility = View.GONE
                        }
                    } else throw NullPointerException()
                } else throw NullPointerException()
            } else throw NullPointerException()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onSingleClick(view: View) {
                // Every action configured for the gesture is dispatched in list order, so two
                // SINGLE CLICK entries produce two calls.
                for (i in arrActionPerformed.indices) {
                    if (arrActionPerformed[i].optString("LV_ACTION_TYPE") == SINGLE_CLICK) {
                        try {
                            // The position and row are read when the click happens, not at bind
                            // time, so they reflect where the row sits then.
                            getClickListener()?.onSingleClick(
                                holder.adapterPosition,
                                arrActionPerformed[i],
                                dbAppData[holder.adapterPosition]
                            )?: throw NullPointerException()
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }

            override fun onDoubleClick(view: View) {
                for (i in arrActionPerformed.indices) {
                    if (arrActionPerformed[i].optString("LV_ACTION_TYPE") == DOUBLE_CLICK) {
                        try {
                            getClickListener()?.onDoubleClick(holder.adapterPosition, arrActionPerformed[i],
                                dbAppData[holder.adapterPosition])?: throw NullPointerException()
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press so the view's normal click is not fired
            // afterwards.
            override fun onLongClick(view: View): Boolean {
                for (i in arrActionPerformed.indices) {
                    if (arrActionPerformed[i].optString("LV_ACTION_TYPE") == LONG_PRESS) {
                        sendItemAction(holder.adapterPosition, arrActionPerformed[i], dbAppData)
                    }
                }
                return true
            }
        })
        if (arrayListHab.size > 0) {
            // Reparses the row into a separate JSONObject. ARRAY_POSITION overrides the index
            // passed to the nested adapter: 3 gives 3, while a missing or negative value falls
            // back to this holder's adapter position.
            val jsonObject = JSONObject(dbAppData[holder.adapterPosition].toString())
            val arrayPos = jsonObject.optInt("ARRAY_POSITION", -1)
            val itemFinalPosition = if (arrayPos >= 0) arrayPos else adapterPosition
            setupRecycler(recyclerView,dbAppData[holder.adapterPosition],itemFinalPosition)
        } else {
            // Hidden when there are no horizontal items, so a recycled row does not keep a
            // previous row's nested list.
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * Requires a validator with non-null selected values, or the !! throws. A value containing
     * "http" is fetched remotely; anything else is treated as a drawable name. The view is hidden
     * when there is nothing to show, and shown again otherwise.
     */
    private fun loadIcon(icon: String?, view: ImageView, visible:Boolean){
        // The icon string may be an expression, resolved against the selected values before it is
        // used.
        val iconToLoad = Utils.evaluateExpression(icon, validator?.getSelectedValues()!!, context as Activity)
        if (!AppUtils2.isBlankValue(iconToLoad) && visible) {
            view.visibility = View.VISIBLE
            iconToLoad?.also {
                if (it.contains("http")){
                    // The same drawable is used both while loading and on failure.
                    Picasso.get().load(it)
                        .placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow)
                        .error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_arrow)
                        .into(view)
                }else{
                    // A non-URL value is resolved as a drawable name in the app's resources.
                    val resourceId = AppUtils2.getDrawableResourceId(
                        iconToLoad,
                        context
                    )
                    view.setImageResource(resourceId)
                }
            }

        }else{
            view.visibility = View.GONE
        }
    }
    private fun sendItemAction(adapterPosition: Int, lvActionDataOld: JSONObject?, appData: JSONArray) {
        try {
            if(clickListener != null) {
                // The lookup of the row can throw JSONException for an out-of-range position,
                // which is caught and logged here.
                clickListener?.onLongPress(adapterPosition, lvActionDataOld, appData[adapterPosition])
            }else throw NullPointerException()
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }

    /**
     * Picks the nested items by this holder's adapter position from the map matching the current
     * orientation, and passes listPos so the nested adapter knows the parent row.
     */
    private fun setupRecycler(recyclerView: RecyclerView, appData: Any, listPos: Int) {
        val layoutManager = LinearLayoutManager(
            context, orientation, false
        )
        recyclerView.layoutManager = layoutManager
        val mAdapter = if(orientation == LinearLayoutManager.HORIZONTAL) CardItemAdapter(
            context, habItems[adapterPosition], validator, appData, primaryKey, secondaryKey, listPos
        ) else {
            CardItemAdapter(
                context, navItems[adapterPosition], validator, appData, primaryKey, secondaryKey, listPos
            )
        }

        recyclerView.adapter = mAdapter
    }
    private fun getClickListener(): ActionListener?{ return clickListener }
}

/**
 * Matched exactly against each action's LV_ACTION_TYPE, spaces included.
 */
private const val SINGLE_CLICK = "SINGLE CLICK"
private const val DOUBLE_CLICK = "DOUBLE CLICK"
private const val LONG_PRESS = "LONG PRESS"
