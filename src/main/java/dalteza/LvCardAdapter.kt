/*
 * Backs a RecyclerView of list cards built from a card definition and an array of data rows, with
 * an in-place text search. At construction it reads layout settings with defaults, collects the
 * searchable attribute ids, and groups the horizontal and vertical actions of each row by its
 * position in the original data. filter swaps the shown array for the original or a search result,
 * and showData rekeys the action groups to the new positions before redrawing. Templates 16 and 18
 * inflate their own card layouts bound by CardViewHolder; any other id falls back to a default
 * field layout.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LvCardAdapter internal constructor(
        private val mContext: Context,
        private val arrActionPerformed: ArrayList<JSONObject>,
    private val jsonObjectLvCardDfn: JSONObject,
    private var currentData: JSONArray?,
    private val templateId: Int,
    private val formPresenter: FormViewPresenter?, private val primaryKey: String?,
    private val secondaryKey: String?,
    lvObjectArrayPath: String): RecyclerView.Adapter<RecyclerView.ViewHolder?>() {


    lateinit var jsonArrayLvCardDfn: JSONArray
    lateinit var isCollapsible: String
    lateinit var maxRowCount: String
    lateinit var collapsedByDefault: String
    private val originalData: JSONArray? = currentData
    val searchableAttributes: ArrayList<String> = ArrayList()
    val rowsByIndex: HashMap<Int, ArrayList<JSONObject>> = HashMap()
    val subRowsByIndex: HashMap<Int, ArrayList<JSONObject>> = HashMap()
    // The rows above rekeyed to positions in currentData, rebuilt by showData.
    private var currentRows = rowsByIndex
    private var currentSubRows = subRowsByIndex


    /**
     * Placed after the property initializers, so originalData and the maps already exist here.
     * readConfig must run first, because parseSearchableAttributes reads the lateinit
     * jsonArrayLvCardDfn, which throws if accessed before it is set.
     */
    init {
        readConfig()
        parseSearchableAttributes()
        buildRows()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every position gets the same layout, because both this method and getItemViewType depend
        // only on templateId.
        when (templateId) {
            16 -> {
                val viewTemplate = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_view_template_16,
                    parent,
                    false
                )
                return CardViewHolder(this, viewTemplate, primaryKey, secondaryKey)
            }
            18 -> {
                val view_templet_18 = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_view_template_18,
                    parent,
                    false
                )
                return CardViewHolder(this, view_templet_18, primaryKey, secondaryKey)
            }
            else -> return createDefaultViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val templateId = this.templateId

        return when(templateId){
            16 -> 16
            18 -> 18
            else -> 1
        }


    }

    /**
     * For each row index in originalData, keeps the actions whose business rule passes for that
     * index and sorts them into HAB and VAB groups; SINGLE CLICK actions go into neither group.
     * mContext must be an Activity for the cast below, and originalData must be non-null.
     */
    fun buildRows(){

        for (i in 0..originalData!!.length() - 1) {

            val performedHAction = ArrayList<JSONObject>()

            val performedVAction = ArrayList<JSONObject>()

            for (k in arrActionPerformed.indices) {

                val actionPerformedJSONObject = arrActionPerformed[k] as JSONObject
                val actionSubType = actionPerformedJSONObject.optString("ACTION_SUB_TYPE")
                val lvActionType = actionPerformedJSONObject.optString("LV_ACTION_TYPE")

                // The rule is evaluated per action and per row, so the same action can appear on
                // row 0 yet be absent from row 1.
                val shouldAction = ActionFilter.evaluateBusinessRuleForItem(mContext as Activity, HashMap(), actionPerformedJSONObject.optInt("FILTER_BUSINESS_ID"), i)
                if(shouldAction){
                if (actionSubType.equals("HAB", ignoreCase = true) && lvActionType != "SINGLE CLICK")
                    performedHAction.add(actionPerformedJSONObject)
                else if (actionSubType.equals("VAB", ignoreCase = true) && lvActionType != "SINGLE CLICK")
                    performedVAction.add(actionPerformedJSONObject)
                }
            }

            // Rows with no matching action get no key, so lookups for them yield null rather than
            // an empty list.
            if (performedHAction.size > 0) {

                rowsByIndex[i] = performedHAction

            }

            if (performedVAction.size > 0) {

                subRowsByIndex[i] = performedVAction

            }
        }
}

    fun parseSearchableAttributes() {
        // Rows that fail to parse as objects are logged and skipped, and the other attributes stay
        // searchable.
        for (i in 0..jsonArrayLvCardDfn.length() - 1) {
            try {
                val lvCardDfnRow = jsonArrayLvCardDfn.getJSONObject(i)
                val isSearchable = lvCardDfnRow.optString("IS_SEARCHABLE")
                if (isSearchable.equals("Y", ignoreCase = true)) {
                    searchableAttributes.add(lvCardDfnRow.optString("ATTRIBUTE_ID"))
                }
            } catch (caughtException: JSONException) {
                Logger.logException(caughtException)
            }
        }
    }

    fun readConfig() {
        jsonArrayLvCardDfn = jsonObjectLvCardDfn.optJSONArray("LV_CARD_DFN")
        // optString yields an empty string for a missing key, so an absent or empty setting falls
        // back to its default: collapsible "Y", two row items, collapsed "Y".
        isCollapsible = if (jsonObjectLvCardDfn.optString("IS_COLLAPSIBLE") != "") jsonObjectLvCardDfn.optString("IS_COLLAPSIBLE") else "Y"
        maxRowCount = if (jsonObjectLvCardDfn.optString("MAX_ROW_ITEMS") != "") jsonObjectLvCardDfn.optString("MAX_ROW_ITEMS") else "2"
        collapsedByDefault = if (jsonObjectLvCardDfn.optString("COLLAPSED_BYDEFAULT") != "") jsonObjectLvCardDfn.optString("COLLAPSED_BYDEFAULT") else "Y"

    }

    fun filter(filterText: String, searchCallback: SearchCallback) {

        // when(true) takes the first branch whose condition holds: a blank query, or a definition
        // with no searchable attributes, restores the full original data.
        when (true) {

            (AppUtils2.isBlankValue(filterText) || searchableAttributes.size == 0) -> {
                showData(originalData)
                searchCallback.onSearchResult(null)
            }

            else -> {
                val searchSub = Searcher()
                searchSub.search(filterText, originalData, searchableAttributes, object: SearchCallback {
                    override fun onSearchResult(jsonArray: JSONArray?) {
                        // The outer callback receives null here rather than the matched array,
                        // because the adapter shows the result itself.
                        showData(jsonArray)

                        searchCallback.onSearchResult(null)
                    }

                    override fun onSearchNoResult() {
                        // An empty array, not null, keeps getItemCount at zero.
                        showData(JSONArray())

                        searchCallback.onSearchNoResult()
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        return currentData!!.length()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (templateId) {
            // Both templates bind the same way, passing the rekeyed action maps so that card
            // positions line up with the shown data. Default holders from other templates are not
            // bound here.
            16 -> {
                (holder as CardViewHolder).bindCard(holder,mContext, jsonArrayLvCardDfn, currentData!!, arrActionPerformed, formPresenter, isCollapsible, maxRowCount,currentRows,currentSubRows,collapsedByDefault)
            }
            18 -> {
                (holder as CardViewHolder).bindCard(holder,mContext, jsonArrayLvCardDfn, currentData!!, arrActionPerformed, formPresenter, isCollapsible, maxRowCount , currentRows,currentSubRows,collapsedByDefault)
            }
        }
    }

    private fun showData(data: JSONArray?) {
        currentData = data
        currentRows = rowsForCurrentData(rowsByIndex)
        currentSubRows = rowsForCurrentData(subRowsByIndex)
        notifyDataSetChanged()
    }

    /**
     * Rekeys rows built from originalData positions to positions in currentData. Searcher puts
     * the original row objects into its result, so rows are matched by identity.
     */
    private fun rowsForCurrentData(rows: HashMap<Int, ArrayList<JSONObject>>): HashMap<Int, ArrayList<JSONObject>> {
        // Null data, or the original array itself, needs no rekeying, so the maps from buildRows
        // are returned unchanged.
        val data = currentData ?: return rows
        val source = originalData ?: return rows
        if (data === source) return rows
        val remapped = HashMap<Int, ArrayList<JSONObject>>()
        // Example: if the search returns original rows 3 and 7, position 0 gets rows[3] and
        // position 1 gets rows[7]. A match with no stored actions leaves its position unkeyed.
        // Each position scans originalData linearly.
        for (p in 0 until data.length()) {
            val item = data.opt(p)
            val o = (0 until source.length()).firstOrNull { source.opt(it) === item }
            o?.let { rows[it] }?.let { remapped[p] = it }
        }
        return remapped
    }

    fun createDefaultViewHolder(parent: ViewGroup): FormFieldViewHolder {
        val defaultView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_view_template_1,
            parent,
            false
        )

        return FormFieldViewHolder(defaultView, primaryKey, secondaryKey)
    }

    /**
     * Redraws every card; position is not used.
     */
    fun refresh(position: Int) {
        notifyDataSetChanged()
    }
}
