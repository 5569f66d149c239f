/*
 * Binds one card row of a list. The row's data comes from dbAppData at the holder's adapter
 * position. bindItem fills seven text fields with optional icons, a sync-status marker, a profile
 * image, click handlers and a nested list. For each field, a business-rule result picks which
 * attribute of the row is shown. Single, double and long clicks go to a CardActionHandler that is
 * rebuilt on every bind, filtered by each action's LV_ACTION_TYPE. The nested list draws its items
 * from habList (horizontal) or navList (vertical), keyed by adapter position. bindItem must run
 * first, because it sets the context and lists that the other methods read.
 */
package dalteza

import com.squareup.picasso.Picasso
import dalteza.Utils.getLocalizedValue
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * groupName and groupId are only passed on, to the action handler and to the nested-list adapter.
 */
class TemplateFourteenViewHolder(view: View, private val groupName: String?, private val groupId: String?) :RecyclerView.ViewHolder(view) {
    private var clickListener: ActionListener? = null
    /**
     * Keyed by adapter position; if this map has any entry at all, every nested list in this
     * holder is laid out horizontally.
     */
    private var habList = HashMap<Int, ArrayList<JSONObject>>()
    private var navList = HashMap<Int, ArrayList<JSONObject>>()
    private val refKeyText1: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key1)
    private val refKeyText2: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key2)
    private val refKeyText3: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key3)
    private val refKeyText4: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key4)
    private val refKeyText6: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key6)
    private val refKeyText5: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key5)
    private val refKeyText8: TextView = itemView.findViewById(dataon.decimal.R.id.ref_key8)
    private val icon4View: ImageView = itemView.findViewById<ImageView>(dataon.decimal.R.id.imgTV4)
    private val icon5View: ImageView = itemView.findViewById<ImageView>(dataon.decimal.R.id.imgTV5)
    private val icon6View: ImageView = itemView.findViewById<ImageView>(dataon.decimal.R.id.imgTV6)
    private val icon8View: ImageView = itemView.findViewById<ImageView>(dataon.decimal.R.id.imgTV8)
    private val profileImage: ImageView = itemView.findViewById(dataon.decimal.R.id.ref_key7)
    private val recyclerView: RecyclerView = itemView.findViewById(dataon.decimal.R.id.recycler_listview_hor_ver)
    private val syncStatusView: ImageView = itemView.findViewById(dataon.decimal.R.id.ivSyncStatus)
    /**
     * Set only in bindItem; loadIcon and setupRecycler read it, so calling them before a bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var formSource: FormViewPresenter? = null

    /**
     * The test uses the size of the whole habList, not the entry for this row. A non-empty habList
     * with no entry for this position still picks horizontal, and the adapter then gets a null
     * list.
     */
    private fun getOrientation(): Int {
        return if (habList.size > 0){
            LinearLayout.HORIZONTAL
        } else{
            LinearLayout.VERTICAL //for navigation menu it will be vertical
        }
    }
    /**
     * Any JSONException, such as one from a stale adapter position, is logged at the end of the
     * try block. The views then keep whatever the previous binding left in them.
     */
    fun bindItem(holder: RecyclerView.ViewHolder, mContext: Context, jsonObjectHashMap: HashMap<String, JSONObject>, dbAppData: JSONArray, arrActionPerformed: ArrayList<JSONObject>, formSource: FormViewPresenter?, arrayListHab: HashMap<Int, ArrayList<JSONObject>>, arrayListNav: HashMap<Int, ArrayList<JSONObject>>) {
        this.context = mContext
        this.formSource = formSource
        this.habList = arrayListHab
        this.navList = arrayListNav
        this.clickListener = CardActionHandler(mContext, formSource, groupName, groupId)

        try {
            val jsonObject = dbAppData.getJSONObject(holder.adapterPosition)

            // V_REF_KEY_7 is missing from this sequence because it drives the profile image below;
            // keys 1 to 3 have text only, with no icon.
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText1, null, "V_REF_KEY_1")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText2, null, "V_REF_KEY_2")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText3, null, "V_REF_KEY_3")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText4, icon4View, "V_REF_KEY_4")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText5, icon5View, "V_REF_KEY_5")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText6, icon6View, "V_REF_KEY_6")
            bindField(mContext, jsonObject, jsonObjectHashMap, refKeyText8, icon8View, "V_REF_KEY_8")
            val yd = LovRegistry.getInstance(mContext)!!
            val pk1 = jsonObject.optString("PRIMARY_KEY_1")
            val objectType = jsonObject.optString("OBJECT_TYPE")
            // Looks up REC_SYNC_STATUS for this record's PRIMARY_KEY_1 and OBJECT_TYPE. A blank
            // result hides the marker, "Y" colours it as synced, and any other value colours it
            // red.
            val syncStatus = yd.getValue(AppUtils2.buildSyncStatusQuery(pk1, objectType), "REC_SYNC_STATUS")
            if (AppUtils2.isNullOrEmptyValue(syncStatus)) {
                syncStatusView.visibility = View.GONE
            } else {
                syncStatusView.visibility = View.VISIBLE
                if (syncStatus == "Y") {
                    syncStatusView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorSyncedRecord))
                } else {
                    syncStatusView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_list))
                }
            }
            // With no V_REF_KEY_7 config, both attribute ids are empty strings and the rule id
            // defaults to 0 through optInt.
            val jsOBJ = if (jsonObjectHashMap.containsKey("V_REF_KEY_7")) jsonObjectHashMap["V_REF_KEY_7"]!! else JSONObject()
            val attributeId = jsOBJ.optString("ATTRIBUTE_ID")
            val failureAttributeId = jsOBJ.optString("FAILURE_ATTRIBUTE_ID")
            val brId = jsOBJ.optInt("BR_VALIDATION_ID")

            val isBr =
                ActionFilter.evaluateBusinessRule(mContext as Activity, formSource?.getSelectedValues(), brId)
            // Same choice as in bindField: a passing rule reads the ATTRIBUTE_ID column, a failing
            // rule reads FAILURE_ATTRIBUTE_ID.
            val attributeValue = if (isBr) jsonObject.optString(attributeId) else jsonObject.optString(failureAttributeId)
            if (AppUtils2.isBlankValue(attributeValue)) {
                val bitmap = BitmapFactory.decodeResource(mContext.resources, R.drawable.user_profile)
                profileImage.setImageBitmap(bitmap)
            } else {
                // A non-blank value is used as a file path. If decoding yields null, the
                // processing step is skipped and the image view is set to a null bitmap, which
                // clears it.
                var bitmap = ImageUtils.decodeFile(attributeValue)
                bitmap = bitmap?.let { ImageUtils.processBitmap(it) }
                profileImage.setImageBitmap(bitmap)
            }
            // Each action whose LV_ACTION_TYPE matches is sent to the handler, so several matching
            // actions all fire, in list order. The position is read when the click happens, not
            // when the row is bound.
            holder.itemView.setOnClickListener(object : ItemClickListener() {
                override fun onSingleClick(view: View) {
                    for (i in arrActionPerformed.indices) {
                        val actionObj = arrActionPerformed[i]
                        if (actionObj.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                            try {
                                clickListener!!.onSingleClick(holder.adapterPosition, actionObj, dbAppData.get(holder.adapterPosition))
                            } catch (e: JSONException) {
                                Logger.logException(e)
                            }
                        }
                    }
                }

                override fun onDoubleClick(view: View) {
                    for (i in arrActionPerformed.indices) {
                        val actionObj = arrActionPerformed[i]
                        if (actionObj.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                            try {
                                clickListener!!.onDoubleClick(holder.adapterPosition, actionObj, dbAppData.get(holder.adapterPosition))
                            } catch (e: JSONException) {
                                Logger.logException(e)
                            }
                        }
                    }
                }
            })

            // Returns true, so the long press is consumed even when no LONG PRESS action exists
            // and the single-click listener does not fire.
            holder.itemView.setOnLongClickListener {
                for (i in arrActionPerformed.indices) {
                    val obj = arrActionPerformed[i]
                    if ("LONG PRESS" == obj.optString("LV_ACTION_TYPE")) {
                        dispatchAction(holder.adapterPosition, obj, dbAppData)
                    }
                }
                true
            }
            // The nested list appears when either map has entries, even if neither has an entry
            // for this row.
            if (arrayListNav.size <= 0 && arrayListHab.size <= 0) {
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                // Defaults to the row's own position unless the row carries a non-negative
                // ARRAY_POSITION. For example, row 2 with ARRAY_POSITION 5 passes 5, while row 2
                // without the field gets the default -1 and keeps 2.
                var arrayPosition = adapterPosition
                val jsonObject = JSONObject(dbAppData.get(holder.adapterPosition).toString())
                val arrayPos = jsonObject.optInt("ARRAY_POSITION", -1)
                if (arrayPos>=0) {
                    arrayPosition = arrayPos
                }
                setupRecycler(recyclerView, dbAppData[holder.adapterPosition], arrayPosition)
            }
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }

    /**
     * Chooses the attribute id with the business rule, reads that value from the row, and
     * optionally puts the localized label in front of it. It also shows the icon for the field.
     * For example, with SHOW_LABEL "y", label "Qty" and value "42", the text becomes "Qty 42".
     */
    private fun bindField(context: Context, jsonObject: JSONObject, jsonObjectHashMap: HashMap<String, JSONObject>, textView: TextView, imageView: ImageView?, key: String) {
        val jsOBJ = if (jsonObjectHashMap.containsKey(key)) jsonObjectHashMap[key]!! else JSONObject()

        val attributeId = jsOBJ.optString("ATTRIBUTE_ID")
        val failureAttributeId = jsOBJ.optString("FAILURE_ATTRIBUTE_ID")
        val brId = jsOBJ.optInt("BR_VALIDATION_ID")
        val isBr =
            ActionFilter.evaluateBusinessRule(context as Activity, formSource?.getSelectedValues(), brId)
        val mainAttributeId = if (isBr) attributeId else failureAttributeId
        //fetch Label
        val localLabel = jsOBJ.optString("COMPONENT_LABEL")
        // COMPONENT_LABEL_LANGUAGES is passed as a raw value, whatever JSON type it has, and may
        // be null.
        val localizedLabel = getLocalizedValue(localLabel, jsOBJ.opt("COMPONENT_LABEL_LANGUAGES"))

        //check label needs to show
        val showLabelField = jsOBJ.optString("SHOW_LABEL")

        //fetch icon needs to show
        val labelIcon = jsOBJ.optString("COMPONENT_ICON")
        val brConatinAttrId = Utils.getNestedValue(jsonObject, mainAttributeId)
        textView.text = brConatinAttrId

        imageView?.let {
            loadIcon(labelIcon, it)
        }

        if (showLabelField.equals("Y", ignoreCase = true)) {
            textView.text = "$localizedLabel $brConatinAttrId"
        }

        // Visibility is decided on the raw value, not the labelled text, so a field with a label
        // but a blank value is hidden.
        if (AppUtils2.isBlankValue(brConatinAttrId)) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * A COMPONENT_ICON containing "http" is fetched with Picasso, with back_icon shown as both the
     * placeholder and the error image. Any other non-blank value is treated as a drawable resource
     * name and resolved against the bound context.
     */
    private fun loadIcon(labelIcon: String, imageView: ImageView) {
        if (!AppUtils2.isBlankValue(labelIcon)) {
            imageView.visibility = View.VISIBLE

            if (labelIcon.contains("http")) {
                Picasso.get().load(labelIcon)
                    .placeholder(R.drawable.back_icon)
                    .error(R.drawable.back_icon)
                    .into(imageView)
            } else {
                val drawableId = AppUtils2.getDrawableResourceId(labelIcon, context)
                imageView.setImageResource(drawableId)
            }
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Reading the row at clickedPos can throw JSONException if the position is out of range. That
     * exception is logged here instead of reaching the long-click listener.
     */
    private fun dispatchAction(clickedPos: Int, actionObj: JSONObject, addToArray: JSONArray) {
        try {
            clickListener!!.onLongPress(clickedPos, actionObj, addToArray[clickedPos])
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }
    /**
     * The nested item list is chosen by adapter position, while arrayPosition, possibly taken from
     * ARRAY_POSITION, is only passed on to CardItemAdapter.
     */
    private fun setupRecycler(recyclerView: RecyclerView, item: Any?, arrayPosition: Int) {
        val orientation = getOrientation()
        val layoutManager = LinearLayoutManager(context, orientation, false)
        recyclerView.layoutManager = layoutManager
        val adapter:RecyclerView.Adapter<*> = if (orientation == LinearLayout.HORIZONTAL) {
            CardItemAdapter(context, habList[adapterPosition], formSource, item, groupName, groupId, arrayPosition)
        } else {
            CardItemAdapter(context, navList[adapterPosition], formSource, item, groupName, groupId, arrayPosition)
        }
        recyclerView.adapter = adapter
    }

}
