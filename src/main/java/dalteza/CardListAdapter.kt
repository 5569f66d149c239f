/*
 * Drives a RecyclerView list whose rows are JSON objects, using one row layout and view holder
 * class for the whole list, chosen by templateType. At construction it indexes the card
 * definitions by CARD_COMPONENT, gathers the attribute ids flagged searchable, and works out per
 * row which actions belong in the primary and secondary groups. These maps and the action list are
 * then handed to each holder's bind call. displayedItems is the array currently shown, while
 * sourceItems keeps the array given at construction so filter can restore or search it; sort
 * reorders whatever is currently displayed.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CardListAdapter(
    private val context: Context,
    private val actions: ArrayList<JSONObject>,
    private val cardDefinitions: JSONArray,
    private var displayedItems: JSONArray?,
    private val templateType: Int,
    private val actionListener: FormViewPresenter?,
    private val styleOne: String?,
    private val styleTwo: String?,
    private val objectArrayPath:String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Maps a row index to the actions with ACTION_SUB_TYPE VAB or HAB whose filter rule passed for
     * that row; rows with no such action have no entry, so a lookup for them returns null.
     */
    private val primaryActions = HashMap<Int, ArrayList<JSONObject>>()
    /**
     * The same per-row grouping, holding NAB actions.
     */
    private val secondaryActions = HashMap<Int, ArrayList<JSONObject>>()
    /**
     * Captured once from the constructor argument. filter and sort replace displayedItems but
     * never this reference, so clearing a search returns to the original rows, and groupActions
     * numbers its rows from this array.
     */
    private val sourceItems = displayedItems
    /**
     * Keyed by CARD_COMPONENT; a later definition with the same name replaces an earlier one, and
     * definitions lacking the key all share one entry.
     */
    private val cardComponentMap = HashMap<String, JSONObject>()
    private val searchableAttributes = ArrayList<String>()
    /**
     * Passed only to the template 7 and 20 holders.
     */
    private var selectedPosition = 0

    /**
     * parseCardDefinitions and collectSearchableAttributes read only cardDefinitions. groupActions
     * needs sourceItems to be non-null, throwing NullPointerException otherwise, and it needs
     * context to be an Activity.
     */
    init {
        parseCardDefinitions()
        collectSearchableAttributes()
        groupActions()
    }

    /**
     * position is ignored, so every row of one adapter reports the same type. Template numbers not
     * listed, including 6 and 9, report 1, while 14 reports 15 and 15 reports 13.
     */
    override fun getItemViewType(position: Int): Int {
        return when (templateType) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            5 -> 5
            7 -> 7
            11 -> 11
            12 -> 12
            13 -> 13
            14 -> 15
            15 -> 13
            17 -> 17
            19 -> 19
            20 -> 20
            else -> 1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The holder is chosen from templateType, not from the viewType argument, so the mapping
        // in getItemViewType does not change which layout is inflated. Each inflate passes parent
        // with attachToRoot false, so layout params come from the RecyclerView and attaching is
        // left to it.
        return when (templateType) {
            1 -> createDefaultViewHolder(parent)
            2 -> DashboardListHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_2, parent, false),
                styleOne,styleTwo
            )


            3 -> TemplateThreeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_one_view_user_detail, parent, false),
                styleOne,styleTwo
            )

            4 -> TemplateFourViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_final_status, parent, false),
                styleOne,styleTwo
            )

            5 -> TemplateFiveViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_5, parent, false),
                styleOne,styleTwo
            )
            // Template 6 reuses the template 5 holder class with a different layout, and
            // onBindViewHolder binds 5 and 6 through the same branch.
            6 -> TemplateFiveViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.template_debit_card, parent, false),
                styleOne,styleTwo
            )

            // Template 7 is the only holder constructed with a reference to this adapter.
            7 -> TemplateSevenViewHolder(
                this,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_template_seven, parent, false),
                styleOne,styleTwo
            )

            9 -> TemplateNineViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_template_9, parent, false),
                styleOne,styleTwo
            )
            11 -> ProductViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_11, parent, false),
                styleOne,styleTwo
            )
            12 -> TemplateTwelveViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.template_list_12_13, parent, false),
                styleOne,styleTwo
            )
            // Templates 12 and 13 inflate the same layout file but use different holder classes.
            13 -> TemplateThirteenViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.template_list_12_13, parent, false),
                styleOne,styleTwo
            )
            14 -> TemplateFourteenViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_14, parent, false),
                styleOne,styleTwo
            )
            15 -> TemplateFifteenViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_15, parent, false),
                styleOne,styleTwo
            )
            17 -> TemplateSeventeenViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_template_seventeen, parent, false),
                styleOne,styleTwo
            )
            19 -> ListItemViewHolder2(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_view_template_19, parent, false),
                styleOne,styleTwo
            )
            20 -> ListItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_template_20, parent, false),
                styleOne,styleTwo
            )

            else -> createDefaultViewHolder(parent)
        }
    }

    /**
     * A definition that is not a JSON object makes getJSONObject throw JSONException, which is
     * logged; that index is skipped and the loop continues with the rest.
     */
    private fun parseCardDefinitions() {
        for (index in 0 until cardDefinitions.length()) {
            try {
                val cardDefinition = cardDefinitions.getJSONObject(index)
                val cardComponentName = cardDefinition.optString("CARD_COMPONENT")
                cardComponentMap[cardComponentName] = cardDefinition
            } catch (jProcessingException: JSONException) {
                Logger.logException(jProcessingException)
            }
        }
    }

    /**
     * Casts the holder to the class onCreateViewHolder built for the same templateType, so the two
     * switches must stay in step or the cast throws ClassCastException. Templates 1, 2, 5, 6 and
     * the default pass displayedItems even when null; the others force it non-null with !!. No
     * bind call receives position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (templateType) {
            1 -> (holder as FormFieldViewHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            2 -> (holder as DashboardListHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            3 -> (holder as TemplateThreeViewHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            4 -> (holder as TemplateFourViewHolder).bind(holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions)
            5, 6 -> (holder as TemplateFiveViewHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            // selectedPosition is passed as its value at bind time.
            7 -> (holder as TemplateSevenViewHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions,
                selectedPosition
            )
            // Template 9 gets neither the action list nor the grouped maps. It is the only bind
            // call that receives objectArrayPath.
            9 -> (holder as TemplateNineViewHolder).bindItem(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actionListener,
                objectArrayPath
            )
            11 -> (holder as ProductViewHolder).bindProduct(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            12 -> (holder as TemplateTwelveViewHolder).bindItem(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
            13 -> (holder as TemplateThirteenViewHolder).bindItem(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )

            14 -> (holder as TemplateFourteenViewHolder).bindItem(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )

            // Template 15 gets the action list but not the primary and secondary maps.
            15 -> (holder as TemplateFifteenViewHolder).bindHolder(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener
            )
            17 -> (holder as TemplateSeventeenViewHolder).bind(holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions)
            19 -> (holder as ListItemViewHolder2).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )

            20 -> (holder as ListItemViewHolder).bindItem(
                holder,
                context,
                cardComponentMap,
                displayedItems!!,
                actions,
                actionListener,
                primaryActions,
                secondaryActions,
                selectedPosition
            )
            else -> (holder as FormFieldViewHolder).bind(
                holder,
                context,
                cardComponentMap,
                displayedItems,
                actions,
                actionListener,
                primaryActions,
                secondaryActions
            )
        }
    }

    /**
     * For each row index of sourceItems, every action is first checked by
     * ActionFilter.evaluateBusinessRuleForItem with its FILTER_BUSINESS_ID (optInt yields 0 if
     * absent) and the row index. Actions that pass are split by sub type, and any with
     * LV_ACTION_TYPE "SINGLE CLICK" is left out of both groups. Example: with three rows and one
     * VAB action whose rule passes only for row 1, primaryActions ends as {1: [action]} and
     * secondaryActions stays empty.
     */
    private fun groupActions() {
        for (index in 0 until sourceItems!!.length()) {
            val primaryActionsList = ArrayList<JSONObject>()
            val secondaryActionsList = ArrayList<JSONObject>()
            for (actionIndex in actions.indices) {
                val action = actions[actionIndex]
                val subType = action.optString("ACTION_SUB_TYPE")
                val actionType = action.optString("LV_ACTION_TYPE")
                // context must be an Activity or this cast throws ClassCastException. A new empty
                // HashMap is passed on each evaluation.
                if(ActionFilter.evaluateBusinessRuleForItem(context as Activity,HashMap(),action.optInt("FILTER_BUSINESS_ID"), index)) {
                    // Sub types are compared ignoring case, but the action type comparison is
                    // exact, so an action typed "single click" would still be grouped.
                    if (subType.equals("NAB", ignoreCase = true) && actionType != "SINGLE CLICK") {
                        secondaryActionsList.add(action)
                    } else if ((subType.equals("VAB", ignoreCase = true) || subType.equals("HAB", ignoreCase = true)) && actionType != "SINGLE CLICK") {
                        primaryActionsList.add(action)
                    }
                }
            }
            // Only non-empty lists are stored, which keeps rows without actions absent from the
            // maps.
            if (primaryActionsList.size > 0) {
                primaryActions[index] = primaryActionsList
            }
            if (secondaryActionsList.size > 0) {
                secondaryActions[index] = secondaryActionsList
            }

        }
    }

    /**
     * Collects the ATTRIBUTE_ID of each definition whose IS_SEARCHABLE is Y in any case, keeping
     * duplicates; entries that are not JSON objects are logged and skipped.
     */
    private fun collectSearchableAttributes() {
        for (i in 0 until cardDefinitions.length()) {
            try {
                val cardDefinition = cardDefinitions.getJSONObject(i)
                val isSearchable = cardDefinition.optString("IS_SEARCHABLE")
                if (isSearchable.equals("Y", ignoreCase = true)) {
                    val fieldId = cardDefinition.optString("ATTRIBUTE_ID")
                    searchableAttributes.add(fieldId)
                }
            } catch (jProcessingException: JSONException) {
                Logger.logException(jProcessingException)
            }
        }
    }

    /**
     * Counts the currently displayed array, so the count shrinks after a filter; a null
     * displayedItems throws here.
     */
    override fun getItemCount(): Int {
        return displayedItems!!.length()
    }

    /**
     * Blank text, or no searchable attributes, restores sourceItems and reports null. Otherwise
     * Searcher runs over the full sourceItems rather than the rows now shown, so each query starts
     * afresh. Both result paths replace displayedItems and refresh the list before calling the
     * caller's callback, and on a match the caller receives null rather than the filtered array.
     */
    fun filter(textOfSearch: String, callback: SearchCallback) {
        if (AppUtils2.isBlankValue(textOfSearch) || searchableAttributes.size == 0) {
            displayedItems = sourceItems
            notifyDataSetChanged()
            callback.onSearchResult(null)
        } else {
            val searcher = Searcher()
                searcher.search(textOfSearch, sourceItems, searchableAttributes, object : SearchCallback {
                    override fun onSearchResult(filtered: JSONArray?) {
                        displayedItems = filtered
                        notifyDataSetChanged()
                        callback.onSearchResult(null)
                    }

                    override fun onSearchNoResult() {
                        // No match shows an empty array rather than null, so getItemCount returns
                        // 0.
                        displayedItems = JSONArray()
                        notifyDataSetChanged()
                        callback.onSearchNoResult()
                    }})
        }
    }

    /**
     * Sorts the rows now shown, so an active filter is kept, while a later filter call starts from
     * sourceItems and drops the order. The sorted array replaces displayedItems on the main
     * dispatcher before the list refreshes; a null displayedItems makes this a no-op.
     */
    fun sort(attributeId: String) {
        val items = displayedItems
        if (items != null) {
            GlobalScope.launch(Dispatchers.Main) {
                displayedItems = JsonArraySorter().sortByKey(items, attributeId)
                notifyDataSetChanged()
                Logger.logDebug("filter", "filter")
            }
        }
    }

    /**
     * Used for template 1 and for any template number not listed in onCreateViewHolder.
     */
    private fun createDefaultViewHolder(parent: ViewGroup): FormFieldViewHolder {
        return FormFieldViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_view_template_1, parent, false),styleOne, styleTwo
        )
    }

    /**
     * Records the row passed as selectedPosition to the template 7 and 20 holders, and redraws
     * every row.
     */
    fun setSelectedPosition(pos: Int) {
        this.notifyDataSetChanged()
        this.selectedPosition = pos
    }
}
