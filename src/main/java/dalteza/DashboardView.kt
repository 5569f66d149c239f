package dalteza

import androidx.fragment.app.Fragment
import dataon.decimal.Model.Pojo.DashBoardFooterDetail
import org.json.JSONArray
import org.json.JSONObject

/**
 * A screen that DashboardLoader fills: DashboardActivity takes the DASHBOARD banners and the CARD
 * footer tabs, DashboardListviewActivity a LISTVIEW's header and rows. Each overrides what it
 * shows; where the two name the same step differently, the list screen's name hands on to the
 * dashboard's.
 */
interface DashboardView {
    fun setBannerFragments(fragments: ArrayList<Fragment>) {}

    fun setFragmentList(fragments: ArrayList<BaseFragment?>) {
        setBannerFragments(ArrayList(fragments.filterNotNull()))
    }

    fun setFooterFragments(fragments: ArrayList<DashBoardFooterDetail>) {}

    fun setDashboardFooter(dashboardFooter: ArrayList<DashBoardFooterDetail>) {
        setFooterFragments(dashboardFooter)
    }

    fun setHeader(header: String?, searchMessage: String) {}

    fun showNoRecord(noDataFlag: Int, message: String) {}

    fun showListView(
        flag: Int, actionPerformed: ArrayList<JSONObject>, jsonArrayRowset: JSONArray, dbTableData: JSONArray,
        position: Int, objectType: String, priKey1: String, lvObjectArrayPath: String, disableCopy: String
    ) {}
}
