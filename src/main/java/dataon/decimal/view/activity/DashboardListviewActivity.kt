/*
 * Shows a configured list view as cards in a RecyclerView, with a search box that filters the
 * cards, an optional sort popup, a floating button menu and drawer navigation. On create it
 * records the list id with an "L" suffix in the form history held by CopManager, loads the
 * LISTVIEW config and creates the presenters. The DashboardView callbacks showListView and
 * showNoRecord switch between the card list and the empty-state text. Back navigation reads the
 * same history to choose between reopening a form, another list view or the dashboard.
 */
package dataon.decimal.view.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.DashBoardFooterDetail
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import dalteza.Utils
import dalteza.AnalyticsTracker
import dalteza.BaseDrawerActivity
import dalteza.BaseFragment
import dalteza.CardListAdapter
import dalteza.DashboardLoader
import dalteza.DashboardView
import dalteza.FloatingButtonMenu
import dalteza.FormView
import dalteza.FormViewPresenter
import dalteza.JsonStorage
import dalteza.PreviousFormHandler
import dalteza.SearchCallback
import dalteza.AppUtils2
import dalteza.iterator
import org.json.JSONArray
import org.json.JSONObject

class DashboardListviewActivity: BaseDrawerActivity(), FormView, DashboardView {

    override fun getLayoutId(): Int {
        return R.layout.activity_dashboard_listview
    }

    private var presenter: FormViewPresenter?=null
    private var listPresenter: JsonStorage?=null
    private var recyclerView: RecyclerView? = null
    private var adapter: CardListAdapter? = null
    private var noRecordText: TextView? = null
    private var searchView: SearchView? = null
    private var listViewName: String? = null
    private var objectType:String?=null
    private var primaryKey:String?=null
    /**
     * Assigned in onCreate from DbMiddleware, so it must not be read before onCreate runs.
     */
    private lateinit var listViewConfig: JSONObject
    /**
     * Placeholder until onCreate replaces it with the "headerName" intent extra.
     */
    private var headerName: String = "title"
    private val sortableAttributes = arrayListOf<String>()
    /**
     * Title of the last sort chosen in the popup, null until one is picked; showSortMenu uses it
     * to check the matching item.
     */
    private var selectedSort:String?=null



    /**
     * If the id is already in the history, PreviousFormHandler runs on it first; the id is then
     * appended whether or not it was present.
     */
    private fun pushFormId(formId:String){
        if(CopManager.getFormIDData().contains(formId)){
           PreviousFormHandler().handlePreviousForm(formId)
        }
        val formIdData=CopManager.getFormIDData()
        formIdData.add(formId)
        CopManager.setFormIDData(formIdData)
    }
    /**
     * List removal by value takes out only the first matching entry.
     */
    private fun removeFormId(formId: String){
        val formIdData=CopManager.getFormIDData()
        formIdData.remove(formId)
        CopManager.setFormIDData(formIdData)
    }


    override fun getFormPresenter(): FormViewPresenter?{
        return presenter
    }

    /**
     * Only request code 1 reaches the presenter, with an empty string as the last argument; super
     * is not called, so other codes are dropped here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            presenter?.handleActivityResult(requestCode, resultCode, data, "")
        }
    }

    override fun onBackPressed() {
        val formId=listViewName!!
        val formIdData=CopManager.getFormIDData()
        // List views are kept in the form history with an "L" suffix, forms with "F"
        var getStartFromId = ""
        // Takes the entry just before this list's "L" entry. Example: history ["3F","5L"] with
        // formId "5" finds "5L" at index 1 and picks "3F". If "5L" is first the result is "", and
        // if it is absent the last entry is used.
        getStartFromId = if(formIdData.indexOf(formId+"L") != 0 && formIdData.indexOf(formId+"L") != -1){
            formIdData[formIdData.indexOf(formId+"L")-1]
        }else if (formIdData.size > 0) {
            if (formIdData[0].equals(formId + "L", true)) {
                ""
            } else {
                formIdData[formIdData.size - 1]
            }
        } else {
            ""
        }
        // Removed before navigating, so the next screen no longer sees this list in the history.
        removeFormId(formId+"L")
        if(getStartFromId.contains("F")) {
          // The list id is passed as an Int, so this path needs a numeric listViewName.
          Utils.openForm(this, this, getStartFromId, formId.toInt(), "", true, true)
            }else if(getStartFromId.contains("L")){
            // Strips the L marker to get the list id for Utils.openListView.
            Utils.openListView(this, getStartFromId.replace(Regex("L"), ""))
        }else{
            AppUtils2.openDashboard(this, false, true)
        }
        // Finishes only when the bare id, without a suffix, appears after the first position of
        // the history.
        if(formIdData.indexOf(formId) != 0 && formIdData.indexOf(formId) != -1){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ivHamburger).visibility = VISIBLE
        listViewName = intent.getStringExtra("listView")
        headerName = intent.getStringExtra("headerName")
        // The "listView" extra is required: the !! throws if it is missing, and it must be read
        // before pushFormId.
        var formId= listViewName!!
        pushFormId(formId+"L")
        recyclerView = findViewById(R.id.recycler_dashboard_listview)
        val rightSwipeIcon: ImageView = findViewById(R.id.ivFilter)
        rightSwipeIcon.setOnClickListener {
            showSortMenu(it)
        }
        noRecordText = findViewById(R.id.tv_noRecFound)
        noRecordText?.text = Utils.getMessage(R.string.no_record_found, "DEF122", this)
        searchView = findViewById(R.id.searchView)
        searchView?.queryHint = Utils.getMessage(R.string.search_hint, "DEF112", this)
        setHeader(headerName, "")
        // The presenter is built before handleNavigation and FloatingButtonMenu because both
        // receive it.
        presenter = FormViewPresenterImpl(this, this, findViewById(R.id.llParentDashboardLayout))
        listPresenter = DashboardLoader(this, this)
        listPresenter?.put(listViewName, headerName)
        listViewConfig = DbMiddleware.getComponentConfig(
            "LISTVIEW",
            listViewName.toString(),
            this
        )
        // optString gives "" for a missing key, so the nav header and icon bar are shown unless
        // the config holds exactly "N".
        handleNavigation(
            presenter,
            this,
            "LIST_VIEW_ACTIVITY",
            listViewConfig.optString("DRAWER_NAME"),
            listViewConfig.optString("SHOW_NAV_HEADER").equals("N").not(),
            listViewConfig.optString("SHOW_ICON_NAV_BAR").equals("N").not()
        )
        val rlButton = findViewById<View>(R.id.rl_button)
        val floatingButton = FloatingButtonMenu(rlButton, presenter, this)
        floatingButton.showFloatingMenu(listViewConfig.optString("LV_PLUS_GROUP"), "LISTVIEW")

        Utils.setSecureFlag(this)

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filters on the SearchView's current query rather than newText; returning false
                // leaves default handling in place.
                val searchPattern = searchView!!.query.toString()
                adapter?.filter(searchPattern, object : SearchCallback{
                    override fun onSearchResult(filterList: JSONArray?) {
                        noRecordText!!.visibility = GONE
                        recyclerView!!.visibility = VISIBLE
                    }

                    override fun onSearchNoResult() {
                        noRecordText!!.visibility = VISIBLE
                        // The empty-state text is swapped for the search message, replacing the
                        // text set in onCreate.
                        noRecordText!!.text = getString(R.string.search_data)
                        recyclerView!!.visibility = GONE
                    }
                })
                return false
            }

        })
        applySearchFont()
    }

    override fun onResume() {
        super.onResume()
        // The screen name is the list id and header joined by a space.
        AnalyticsTracker.setScreenName(this,  listViewName +" "+ headerName)
    }

    override fun setHeader(header: String?, searchMessage: String) {
        // A blank header leaves the toolbar title unchanged. The hint changes only for a non-blank
        // message that isn't the "message ID not found" string, compared ignoring case.
        if (!AppUtils2.isBlankValue(header))
            toolbarTitle.text = header
        if (!AppUtils2.isBlankValue(searchMessage) && !searchMessage.equals(getString(R.string.message_ID_not_found),  true))
            searchView!!.queryHint = searchMessage
    }

    private fun applySearchFont(){
        val customFont = Typeface.createFromAsset(assets, "fonts/WorkSans-Regular.ttf")
        // Resolves the platform's internal id for the SearchView's text field by name, since
        // SearchView offers no direct accessor.
        val searchEditText = searchView!!.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchText = searchView!!.findViewById<TextView>(searchEditText)
        searchText.typeface = customFont
    }


    override fun navigateToForm(formId: String, key: Int, displayMessage: String, listViewRefresh: Boolean, formType: String, previousFormTask: String) {
        Utils.openForm(this, this, formId, key, displayMessage, false, listViewRefresh, formType, previousFormTask)
    }

    /**
     * noDataFlag is applied directly as the RecyclerView visibility, so it must be a View
     * visibility constant.
     */
    override fun showNoRecord(noDataFlag: Int, message: String){
        noRecordText!!.visibility = VISIBLE
        noRecordText!!.text = message
        recyclerView!!.visibility = noDataFlag
    }

    override fun showListView(
        flag: Int, actionPerformed: ArrayList<JSONObject>, jsonArrayRowset: JSONArray, dbTableData: JSONArray, position: Int, objectType:String, priKey1: String, lvObjectArrayPath: String, disableCopy: String
    ) {
        noRecordText!!.visibility = GONE
        // flag is likewise used as a visibility constant; the primary key and object type are
        // stored before setupAdapter because the adapter receives them.
        recyclerView!!.visibility = flag
        primaryKey= priKey1
        this.objectType =objectType

        setupAdapter(actionPerformed, jsonArrayRowset, dbTableData, position,lvObjectArrayPath)
        // A case-insensitive "Y" turns off copying in the search box.
        if(disableCopy.equals("Y",true)){
            disableTextSelection()
        }
    }

    /**
     * Only the search field's text is affected; the cards are not touched here.
     */
    fun disableTextSelection(){
        val searchEditText = searchView!!.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchText = searchView!!.findViewById<View>(searchEditText) as TextView
        searchText.customSelectionActionModeCallback = ActionModeCallback()
        searchText.isLongClickable = false
    }

    // Refuses the text selection action mode so nothing can be copied
    inner class ActionModeCallback : ActionMode.Callback {

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }

        /**
         * Returning false here aborts the selection action mode, so the prepare and click
         * callbacks are not reached.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

    }

    private fun setupAdapter(actionPerformed: ArrayList<JSONObject>, jsonArrayRowset: JSONArray, dbTableData: JSONArray, selectedPosition: Int, lvObjectKey: String) {
        val layoutManager = LinearLayoutManager(this)
        // A new adapter is built on every call, replacing any filter or sort state held by the
        // previous one.
        adapter = CardListAdapter(this, actionPerformed, jsonArrayRowset, dbTableData, selectedPosition, presenter, objectType, primaryKey, lvObjectKey)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter

        // The rowset is scanned off the main thread; the results are collected in a local list
        // first and handed to the UI thread in one step.
        GlobalScope.launch {
            val found = arrayListOf<String>()
            // Each rowset entry is read as a JSONObject; entries whose IS_SORTABLE is exactly "Y"
            // contribute their ATTRIBUTE_ID.
            for(i in jsonArrayRowset){
                if(i.optString("IS_SORTABLE") == "Y"){
                    found.add(i.optString("ATTRIBUTE_ID"))
                }
            }
            // The shared list and the filter icon are only changed on the UI thread, where
            // showSortMenu also reads them.
            runOnUiThread {
            sortableAttributes.addAll(found)
            if(sortableAttributes.size>0){
                val rightSwipeIcon: ImageView = findViewById(R.id.ivFilter)
                rightSwipeIcon.visibility=VISIBLE
            }else{
                val rightSwipeIcon: ImageView = findViewById(R.id.ivFilter)
                rightSwipeIcon.visibility=GONE
            }
            }
        }
    }

    /**
     * This screen ignores the footer and fragment lists from the DashboardView interface.
     */
    override fun setDashboardFooter(dashboardFooter: ArrayList<DashBoardFooterDetail>) {
    }

    override fun setFragmentList(fragments: ArrayList<BaseFragment?>) {
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    fun getSortableAttributesList():ArrayList<String>{
        return sortableAttributes
    }

    private fun showSortMenu(view: View){
        val popup = PopupMenu(this, view)
        for (it in sortableAttributes.indices) {
            // Item id and order are index plus one in group 2. Example: ["NAME","DATE"] gives ids
            // 1 and 2, and with selectedSort "DATE" item 2 is checked.
            popup.menu.add(2, (it + 1), (it + 1), sortableAttributes[it])
            if(sortableAttributes[it]== selectedSort){
                popup.menu.findItem((it + 1)).isChecked = true
            }
        }
        // Exclusive checkable group, so at most one sort shows as checked.
        popup.menu.setGroupCheckable(2, true, true)
        popup.show()
        popup.setOnMenuItemClickListener { item: MenuItem ->
            Logger.logDebug("","")
            // Sorts by the attribute id shown as the item title and remembers it; returning false
            // marks the click as not consumed.
            adapter?.sort(item.title.toString())
            selectedSort = item.title.toString()
            false
        }
    }


}
