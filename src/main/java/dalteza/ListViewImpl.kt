/*
 * Renders a configurable list widget into a form and registers itself in the presenter's widget
 * map under its control id. After inflating the layout, renderFormControl chooses a vertical,
 * horizontal or two-column grid layout from the control's orientation. It then calls
 * loadControlDef, which reads the list definition and lets resolveSource pick where the records
 * come from: a named data view, a process fetched on a background thread, or a stored array path.
 * populateList gathers the action definitions and can filter records with a business rule, and
 * renderList then shows either a no-records message or an adapter. The search box filters
 * whichever adapter setSuccess created, while the sort menu only sorts the card list adapter.
 */
package dalteza

import android.content.Context
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R.id as IdResources
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListViewImpl : FormFieldRenderer {

    /**
     * Assigned in renderFormControl and read by loadControlDef and the search callbacks, so no
     * loading may start before renderFormControl has run.
     */
    lateinit var mDashboardRecycler: RecyclerView
        private set
    lateinit var tvNoRecFound: TextView
        private set
    /**
     * Each setSuccess call creates one of these two adapters, chosen by template id; the search
     * listener tries cardListAdapter first.
     */
    private var lvCardAdapter: LvCardAdapter? = null
    var cardListAdapter: CardListAdapter? = null
        private set

    /**
     * Set at the start of renderFormControl; getCurrentData throws
     * UninitializedPropertyAccessException if it is called earlier.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    lateinit var ivFilter: ImageView
        private set
    /**
     * Remembers the title last picked in the sort menu, so that item shows as checked when the
     * menu is opened again.
     */
    private var selectedSortLabel: String? = null
    /**
     * Holds the ATTRIBUTE_ID of each card definition marked IS_SORTABLE; a label's index plus one
     * becomes its menu item id.
     */
    val sortLabels: ArrayList<String> = ArrayList()

    /**
     * This and the overrides below only forward to the FormFieldRenderer defaults, so they behave
     * exactly as if they were not overridden.
     */
    override fun hasKey(json: JSONObject, key: String, flag: Boolean): Boolean {
        return super.hasKey(json, key, flag)
    }

    override fun optKeyString(json: JSONObject, key: String, flag: Boolean): String {
        return super.optKeyString(json, key, flag)
    }

    override fun buildLabel(label: String): Spanned {
        return super.buildLabel(label)
    }

    override fun appendToArray(arr: JSONArray, o1: Any?) {
        super.appendToArray(arr, o1)
    }

    override fun calculateHeightPercent(i: Int, mCurrentData: JSONObject, activity: HostActivity): Int {
        return super.calculateHeightPercent(i, mCurrentData, activity)
    }

    override fun applyVisibility(mFormViewPresenter: FormViewPresenter, currentControlData: JSONObject, view: View, captionView: View?, flag: Boolean, activity: HostActivity) {
        super.applyVisibility(mFormViewPresenter, currentControlData, view, captionView, flag, activity)
    }
    override fun renderFormButtons(mFormsLayoutll: LinearLayout, currentFormButtonData: ArrayList<JSONObject>, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, flag: Boolean, buttonType: String) {
        super.renderFormButtons(mFormsLayoutll, currentFormButtonData, mFormViewPresenter, mCurrentData, activity, flag, buttonType)
    }

    override fun renderFormControl(mFormsLayoutll: LinearLayout, currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter, mCurrentData: JSONObject, activity: HostActivity, position: Int, flag: Boolean) {
        this.currentControlData=currentControlData
        val controllerId = currentControlData.optString("CONTROL_ID")
        // Inflated with no parent, so the root layout params come from the addView call on
        // mFormsLayoutll.
        val  llListView = activity.layoutInflater.inflate(R.layout.widget_listview, null, false)
        ivFilter = llListView.findViewById(IdResources.ivFilter)
        ivFilter.setOnClickListener {
            showSortMenu(activity, it)
        }
        val llParentLayoutList = llListView.findViewById<LinearLayout>(IdResources.llParentLayoutList)
        val lllistview = llListView.findViewById<LinearLayout>(IdResources.lllistview)
        val searchLayout = llListView.findViewById<LinearLayout>(IdResources.searchLayout)
        val searchView = llListView.findViewById<SearchView>(IdResources.searchView)
        searchView.queryHint = Utils.getMessage(R.string.search_hint, "DEF112", searchView.context)
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // The result is used as the list container's height for vertical and grid lists;
        // horizontal lists keep the height set in the layout XML.
        val heightPercent = calculateHeightPercent(currentControlData.optInt("LV_HEIGHT_PERCENTAGE"), mCurrentData, activity)
        if (currentControlData.optString("LV_ORIENTATION") != "HORIZONTAL") {
            lllistview.layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPercent)
        }
        mFormsLayoutll.addView(llListView)
        (mFormViewPresenter as FormViewPresenterImpl).widgetMap.put(controllerId, this)
        Logger.setChildID(mCurrentData.optString("FORM_ID") + "(" + mCurrentData.optString("FORM_HEADER") + ")" + "~~" + controllerId + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog("CONTROL_ID--[" + controllerId + "]", activity)
        applyVisibility(mFormViewPresenter, currentControlData, llParentLayoutList, null, flag, activity)
        // optString never returns null, so only the exact value "Y" shows the search bar; a
        // missing or different value hides it.
        if (currentControlData.optString("ADD_SEARCH") != null && currentControlData.optString("ADD_SEARCH") == "Y") {
            searchLayout.visibility = View.VISIBLE
        } else {
            searchLayout.visibility = View.GONE
        }

        tvNoRecFound = llListView.findViewById(IdResources.tv_noRecFound)
        tvNoRecFound.text = Utils.getMessage(
            R.string.no_record_found,
            "DEF122",
            tvNoRecFound.context
        )
        mDashboardRecycler = llListView.findViewById(IdResources.recycler_listview) as RecyclerView
        mDashboardRecycler.setHasFixedSize(true)
        // GridLayoutManager extends LinearLayoutManager, so all three branches fit the declared
        // type; any other value, including an empty one, gives a vertical list.
        val layoutManager: LinearLayoutManager = when (currentControlData.optString("LV_ORIENTATION")) {
            "HORIZONTAL" -> LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            "GRID" -> GridLayoutManager(activity, 2)
            else -> LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        mDashboardRecycler.layoutManager = layoutManager
        llParentLayoutList.tag = controllerId
        // CONTROL_ID must be a numeric string here, because toInt throws NumberFormatException
        // otherwise.
        llParentLayoutList.id = controllerId.toInt()
        mDashboardRecycler.tag = controllerId
        tvNoRecFound.tag = controllerId
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(q: String?): Boolean = false

            // Reads the text from searchView rather than q. Each callback switches between showing
            // the recycler and showing the search-empty message, and returning false leaves
            // default handling in place.
            override fun onQueryTextChange(q: String?): Boolean {
                val query = searchView.query.toString()
                if (cardListAdapter != null) {
                    cardListAdapter?.filter(query, object : SearchCallback {
                        override fun onSearchResult(filtered: JSONArray?) {
                            tvNoRecFound.visibility = View.GONE
                            mDashboardRecycler.visibility = View.VISIBLE
                        }

                        override fun onSearchNoResult() {
                            tvNoRecFound.visibility = View.VISIBLE
                            tvNoRecFound.text = activity.getString(R.string.search_data)
                            mDashboardRecycler.visibility = View.GONE
                        }
                    })
                } else if (lvCardAdapter != null) {
                    lvCardAdapter?.filter(query, object : SearchCallback {
                        override fun onSearchResult(filtered: JSONArray?) {
                            tvNoRecFound.visibility = View.GONE
                            mDashboardRecycler.visibility = View.VISIBLE
                        }

                        override fun onSearchNoResult() {
                            tvNoRecFound.visibility = View.VISIBLE
                            tvNoRecFound.text = activity.getString(R.string.search_data)
                            mDashboardRecycler.visibility = View.GONE
                        }
                    })
                }

                return false
            }
        })

        // Must come last, because loading uses mDashboardRecycler and tvNoRecFound, which are
        // assigned above.
        loadControlDef(activity, mFormViewPresenter, currentControlData.optString("LV_CONTROL_DEF_ID"), currentControlData)
    }
    /**
     * A null id skips loading entirely, while an empty id is still passed to getComponentConfig.
     */
    fun loadControlDef(activity: HostActivity, mFormViewPresenter: FormViewPresenter, lvControlDefId: String?, currentControlData: JSONObject) {
        if (lvControlDefId != null) {
            val listViewDef = DbMiddleware.getComponentConfig("LISTVIEW", lvControlDefId.toString(), activity)
            // Registers the definition's business rule groups before the records are resolved and
            // filtered.
            Utils.addBusinessRules(listViewDef.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            resolveSource(activity, listViewDef, mDashboardRecycler, mFormViewPresenter, tvNoRecFound, currentControlData)
        }
    }
    /**
     * Builds the action list and the record set from config and jsonArray, then hands both to
     * renderList.
     */
    private fun populateList(activity: HostActivity, config: JSONObject, mDashboardRecycler: RecyclerView, mFormViewPresenter: FormViewPresenter, noRecordView: TextView, jsonArray: JSONArray) {
         val arrList : ArrayList<JSONObject> = ArrayList()

        try {
            var databaseSourceRecords = JSONArray()

            val objectType = config.optString("OBJECT_TYPE")
            val pkey = config.optString("PRIMARY_KEY_1")
            val templateId = config.optInt("LV_TEMPLATE_ID")
            val sourcePath = config.optString("LV_OBJECT_ARRAY_PATH")
            // config.opt returns null when DO_LV_ACTION_DFN is missing, so the list is then
            // rendered with no actions.
            val isArray = (config.opt("DO_LV_ACTION_DFN") is JSONArray)
            if (isArray) {
                val node = config.getJSONArray("DO_LV_ACTION_DFN")
                run {
                    var i = 0
                    val nodeLen = node.length()
                    while (i < nodeLen) {
                        arrList.add(node.getJSONObject(i))
                        i++
                    }
                }
            } else if (config.opt("DO_LV_ACTION_DFN") is JSONObject) {
                // In object form a single action row sits under DO_LV_ACTION_DFN_ROW, and that row
                // is added as the only action.
                arrList.add(config.optJSONObject("DO_LV_ACTION_DFN").optJSONObject("DO_LV_ACTION_DFN_ROW"))
            }

            // Each record is tested by its index against the selected values. Kept records are
            // changed in place to carry their original index in ARRAY_POSITION, so if records 0
            // and 2 pass, the result has two items with positions 0 and 2.
            if (config.optInt("FILTER_BUSINESS_ID") > 0) {
                var i = 0
                while (i < jsonArray.length()) {
                    if (ActionFilter.evaluateBusinessRuleForItem(activity, mFormViewPresenter.getSelectedValues(), config.optInt("FILTER_BUSINESS_ID"), i)) {
                        val sourceDataObj = jsonArray.get(i) as JSONObject
                        sourceDataObj.put("ARRAY_POSITION", i)
                        databaseSourceRecords.put(sourceDataObj)
                    }
                    i++
                }
            } else {
                // With no filter rule the source array is used as it is, and no ARRAY_POSITION is
                // added.
                databaseSourceRecords = jsonArray
            }
            renderList(activity, mFormViewPresenter, mDashboardRecycler, databaseSourceRecords, arrList, config, templateId, objectType, pkey, noRecordView, sourcePath)
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }

    private fun renderList(activity: HostActivity, mFormViewPresenter: FormViewPresenter, mDashboardRecycler: RecyclerView, databaseSourceRecords: JSONArray?, arrList: ArrayList<JSONObject>, listDefinition: JSONObject, templateId: Int, objectType: String, pkey: String, noRecordFound: TextView, sourcePath: String) {
        // A null or empty record set shows the configured no-records message instead of a list.
        if (databaseSourceRecords != null && databaseSourceRecords.length() > 0) {
            setSuccess(activity, mFormViewPresenter, mDashboardRecycler, View.VISIBLE, arrList, listDefinition, databaseSourceRecords, templateId, objectType, pkey, sourcePath)
        } else {
            showMessage(View.GONE, CopManager.getMessage(activity.getString(R.string.noRecordsFoundMsgId), activity), noRecordFound, mDashboardRecycler)
        }
    }

    /**
     * Always shows the message and hides the filter icon; the visible argument only sets the
     * recycler's visibility.
     */
    private fun showMessage(visible: Int, msgText: String, tvNoRecFound: TextView, mDashboardRecycler: RecyclerView) {
        tvNoRecFound.setVisibility(View.VISIBLE)
        ivFilter.setVisibility(View.GONE)
        tvNoRecFound.text = msgText
        mDashboardRecycler.visibility = visible
    }

    private fun setSuccess(activity: HostActivity, mFormViewPresenter: FormViewPresenter, mDashboardRecycler: RecyclerView, visible: Int, arrList: ArrayList<JSONObject>, listDefinition: JSONObject, databaseSourceRecords: JSONArray, templateId: Int, objectType: String, pkey: String, sourcePath: String) {
        mDashboardRecycler.visibility = visible
        // A missing LV_CARD_DFN becomes an empty array, which yields no sort labels and so hides
        // the filter icon.
        val jsonArray = listDefinition.optJSONArray("LV_CARD_DFN") ?: JSONArray()
        // Replaces the listener set in renderFormControl with one that does the same thing.
        ivFilter.setOnClickListener {
            showSortMenu(activity, it)
        }
        // Collect sortable attributes; the filter icon is shown only when there are any
        GlobalScope.launch(Dispatchers.Main) {
            for (index in jsonArray.iterator()) {
                if (index.optString("IS_SORTABLE") == "Y") {
                    sortLabels.add(index.optString("ATTRIBUTE_ID"))
                }
            }
            if (sortLabels.size > 0) {
                ivFilter.setVisibility(View.VISIBLE)
            } else {
                ivFilter.setVisibility(View.GONE)
            }
        }

        // Templates that are not input lists get a CardListAdapter built from the card
        // definitions; input-list templates get an LvCardAdapter built from the whole list
        // definition.
        if (!Utils.isInputList(templateId)) {
            cardListAdapter = CardListAdapter(activity, arrList, jsonArray, databaseSourceRecords, templateId, mFormViewPresenter, objectType, pkey, sourcePath)
            mDashboardRecycler.adapter = cardListAdapter
        } else {
            lvCardAdapter = LvCardAdapter(activity, arrList, listDefinition, databaseSourceRecords, templateId, mFormViewPresenter, objectType, pkey, sourcePath)
            mDashboardRecycler.adapter = lvCardAdapter
        }
    }

    /**
     * Adds one item per sort label in group 2, using index plus one as both id and order, so
     * labels ["A","B"] get ids 1 and 2. The exclusive checkable group makes the items behave like
     * radio buttons.
     */
    private fun showSortMenu(context: Context, view: View) {
        val popupMenu = PopupMenu(context, view)
        for ((i) in sortLabels.withIndex()) {
            popupMenu.menu.add(2, i+1, i+1, sortLabels[i])
            if (sortLabels[i] == selectedSortLabel) {
                val menuItem = popupMenu.menu.findItem(i+1)
                menuItem.isChecked = true
            }
        }
        popupMenu.menu.setGroupCheckable(2, true, true)
        popupMenu.show()
        // Sorts by the clicked item's title and records it as the selection; returning false marks
        // the click as not consumed.
        popupMenu.setOnMenuItemClickListener { item ->
            Logger.logDebug("", "")
            cardListAdapter?.sort(item.title.toString())
            selectedSortLabel = item.title.toString()
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * Checks the sources in a fixed order: a data view name wins over a process id, which wins
     * over an object array path. If all three are blank, nothing is rendered.
     */
    private fun resolveSource (activity: HostActivity,listViewDef :JSONObject , mDashboardRecycler :RecyclerView,mFormViewPresenter:FormViewPresenter, noRecordFound: TextView,formAction : JSONObject){
        var databaseSourceRecords = JSONArray()
        val dashboardViewName = listViewDef.optString("LV_DATA_VW_NAME")
        val sourcePath=listViewDef.optString("LV_OBJECT_ARRAY_PATH")
        val processId=listViewDef.optString("PROCESS_ID")
        if (!AppUtils2.isBlankValue(dashboardViewName)) {
            val response = Utils.queryDashboardRecords(dashboardViewName, activity,listViewDef)
            // A null query response leaves the array empty, which leads to the no-records message.
            if (response != null) databaseSourceRecords = response
            populateList(activity, listViewDef, mDashboardRecycler, mFormViewPresenter, noRecordFound, databaseSourceRecords)
        } else if (AppUtils2.isBlankValue(processId).not()){
            // Returns at once, and populateList runs later from the fetch callback.
            loadAsync(activity,listViewDef,mDashboardRecycler,mFormViewPresenter,noRecordFound)
        } else if (!AppUtils2.isBlankValue(sourcePath)) {
            databaseSourceRecords =  loadJsonArray(sourcePath,activity)
            populateList(activity, listViewDef, mDashboardRecycler, mFormViewPresenter, noRecordFound, databaseSourceRecords)
        }

    }

    /**
     * Parses each stored string as a JSON object and skips any that fail, so three strings with
     * one malformed entry give two records.
     */
    private fun loadJsonArray(sourcePath: String, activity: HostActivity): JSONArray {
        val  jsonArray: JSONArray = JSONArray()
        val result = DbMiddleware.readValue(sourcePath, activity) as List<String>
        for (data in result) {
            try {
                jsonArray.put(JSONObject(data))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jsonArray
    }

    /**
     * Runs the fetch on a new thread and passes a callback that turns the returned text into
     * records.
     */
    private fun loadAsync(activity: HostActivity, listViewDef: JSONObject, mDashboardRecycler: RecyclerView, mFormViewPresenter: FormViewPresenter, noRecordFound: TextView) {
        Thread {
            val handler: ResponseCallback4<FormEvent> = object : ResponseCallback4<FormEvent> {
                override fun onResult(response: FormEvent, data: String) {
                    var jsonArray = JSONArray()
                    // Blank data gives an empty array, which renderList turns into the no-records
                    // message.
                    if (!AppUtils2.isBlankValue(data)) {
                        jsonArray = JSONArray(data)
                    }
                    populateList(activity, listViewDef, mDashboardRecycler, mFormViewPresenter, noRecordFound, jsonArray)
                }
            }
            mFormViewPresenter.fetchWithCallback(listViewDef, "LISTVIEW", handler)
        }.start()
    }
}
