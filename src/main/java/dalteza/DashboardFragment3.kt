/*
 * Shows a four-tile dashboard whose description arrives as a JSON string in the fragment
 * arguments. On each resume it re-reads that JSON and records the dashboard as the active object
 * in CopManager and ActivityLogger. It then branches on DASHBOARD_TYPE. A VIEW dashboard reads a
 * local table directly. An ONLINE dashboard either fetches through ProcessService first or goes
 * straight to the cached OBJECT_DATA. Both paths end in populateTiles, which fills up to four
 * count, caption and icon slots from a JSON array of rows.
 */
package dalteza

import dalteza.AppUtils2.getDrawableResourceId
import dalteza.DateUtils.formatCurrentDate
import dalteza.DateUtils.convertDateFormat
import com.squareup.picasso.Picasso
import dalteza.AppUtils2.isBlankValue
import androidx.core.content.ContextCompat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONObject

class DashboardFragment3 : BaseFragment() {

    /**
     * Reloading on every resume means that returning to the fragment refreshes the tiles.
     */
    override fun onResume() {
        super.onResume()
       loadDashboardData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dashboard_templet_threee, container, false)
    }


    /**
     * Chooses between a network fetch and the cached copy, using Utils.shouldRefresh on the
     * application and the dashboard JSON.
     */
    fun loadOnlineData(dashboardData: JSONObject, view: View?) {
        if (view == null) return

        var localDatabase: DatabaseStore? = null
        var objectData: String? = null

        if (Utils.shouldRefresh(activity!!.application, dashboardData)) {
            fetchDashboardData(dashboardData, view)
        } else {
            // The cached path passes the stored REC_SYNC_TIMESTAMP rather than the current time,
            // so the label shows when the data was last synced.
            localDatabase = LovRegistry.getInstance(activity!!.applicationContext)
            objectData = localDatabase?.fetchValue(
                DatabaseHelper.DASHBOARD_TABLE,
                "REC_SYNC_TIMESTAMP",
                Utils.buildObjectParams(),
                null, null
            )
            renderLocalData(dashboardData, view, objectData)
        }
    }

    /**
     * For VIEW dashboards the label is stamped with the current time, because every row of the
     * table named by VIEW_TABLE_NAME is read live and turned into a JSON array by
     * Utils.cursorToJson.
     */
    fun loadViewData(dashboardData: JSONObject, view: View?) {

        if (view == null) return

        val updatedTime = view.findViewById<TextView>(IdResources.tvLastUpdatedTime)
        updatedTime.text = getString(
            R.string.lastUpdated, formatCurrentDate(
                "dd-MMM-yyyy HH:mm:ss"
            )
        )

        // If LovRegistry returns null, resultArray stays null and populateTiles leaves every tile
        // as inflated.
        val localDatabase = LovRegistry.getInstance(activity!!.applicationContext)
        val resultArray: JSONArray? = localDatabase?.transact({
            return@transact it?.rawQuery(
                "SELECT * from " + dashboardData.optString("VIEW_TABLE_NAME"),
                null
            )
        }, { return@transact Utils.cursorToJson(it) })


        populateTiles(resultArray, view)
    }

    fun loadDashboardData() {

        // The background colour is optional styling. view!! throws when there is no view, and the
        // catch only logs it so that the data load below still runs.
        try {
            if (!BuildConfig.skipDashboardBackground) {
                val llBg = view!!.findViewById<LinearLayout>(IdResources.llbglayout)
                llBg.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.dashboard_divider_color
                    )
                )
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }



        val arguments = arguments
        val dashboardData = arguments?.getString("DASHBOARD_DATA")
        // A missing or blank argument skips all of the loading. A non-blank string that is not
        // valid JSON throws JSONException from the constructor, and nothing here catches it.
        if (!isBlankValue(dashboardData)) {
            val dashboardJsonObject = JSONObject(dashboardData)
            val dashboardType = dashboardJsonObject.optString("DASHBOARD_TYPE")
            val dashboardID = dashboardJsonObject.optString("DASHBOARD_ID")
            CopManager.activeKey = dashboardID
            CopManager.objectType = "DASHBOARD"
            ActivityLogger.saveObject(
                "DASHBOARD",
                dashboardJsonObject.optString("DASHBOARD_ID"), "", activity!!
            )
            // Any other DASHBOARD_TYPE, including the empty string optString returns, only records
            // the active object and shows no data.
            when (dashboardType) {
                "VIEW" -> loadViewData(dashboardJsonObject, view)
                "ONLINE" -> loadOnlineData(dashboardJsonObject, view)
            }

        }
    }

    /**
     * Tiles are rendered only on success. The callback ignores the payload t and passes the
     * current time, so the tile rows themselves come from the local OBJECT_DATA column. The
     * activity!! calls in renderLocalData need the fragment to still be attached when the callback
     * runs.
     */
    fun fetchDashboardData(dashboardData: JSONObject, view: View) {
        ProcessService.fetchProcess(
            dashboardData.optString("PROCESS_ID"), dashboardData.optString(
                "DASHBOARD_ID"
            ), activity, object : ObjectService.Callback<String> {
                override fun onSuccess(t: String) {
                    super.onSuccess(t)
                    renderLocalData(
                        dashboardData, view, formatCurrentDate(
                            "dd-MMM-yyyy HH:mm:ss"
                        )
                    )
                }
            })

    }

    /**
     * Shared by both ONLINE paths. It sets CopManager and ActivityLogger again, so after an
     * asynchronous fetch the active object matches this dashboard.
     */
    fun renderLocalData(data: JSONObject, view: View, responceTime: String?) {

        val updatedTime = view.findViewById<TextView>(IdResources.tvLastUpdatedTime)
        updatedTime.text = getString(
            R.string.lastUpdated, convertDateFormat(
                responceTime,
                "dd-MMM-yyyy HH:mm:ss"
            )
        )

        CopManager.objectType = "DASHBOARD"
        CopManager.activeKey = data.optString("DASHBOARD_ID")
        ActivityLogger.saveObject(
            "DASHBOARD",
            data.optString("DASHBOARD_ID"), "", activity!!
        )

        var objectData: String? = null
        val localDatabase = LovRegistry.getInstance(activity!!.applicationContext)
        objectData = localDatabase?.fetchValue(
            DatabaseHelper.DASHBOARD_TABLE,
            "OBJECT_DATA",
            Utils.buildObjectParams(), null, null
        )
        // Unlike the optString lookups elsewhere, getJSONArray throws JSONException when the
        // cached object has no ROWSET array.
        if (!isBlankValue(objectData)) {
            val objectJson = JSONObject(objectData)
            val resultSet = objectJson.getJSONArray("ROWSET")
            populateTiles(resultSet, view)


        }
    }

    /**
     * Maps row index to tile slot: rows 0 to 3 fill tiles one to four and any later rows are
     * ignored. With two rows, tiles three and four keep the text and icons they already show. A
     * null array changes nothing.
     */
    fun populateTiles(resultArray: JSONArray?, view: View) {
        val count1 = view.findViewById<TextView>(IdResources.tv_one)
        val describer1 = view.findViewById<TextView>(IdResources.tv_two)

        val count2 = view.findViewById<TextView>(IdResources.tv_three)
        val describer2 = view.findViewById<TextView>(IdResources.tv_four)

        val count3 = view.findViewById<TextView>(IdResources.tv_five)
        val describer3 = view.findViewById<TextView>(IdResources.tv_six)

        val count4 = view.findViewById<TextView>(IdResources.tv_seven)
        val describer4 = view.findViewById<TextView>(IdResources.tv_eight)


        val icon1 = view.findViewById<ImageView>(IdResources.iv_one)
        val icon2 = view.findViewById<ImageView>(IdResources.iv_two)
        val icon3 = view.findViewById<ImageView>(IdResources.iv_three)
        val icon4 = view.findViewById<ImageView>(IdResources.iv_four)

        if (resultArray != null) {
            for (i in 0 until resultArray.length()) {
                val resultItem = resultArray.getJSONObject(i)
                if (i == 0) {
                    count1.text = resultItem.optString("COUNT")
                    describer1.text = resultItem.optString("CAPTION")
                    val iconName = resultItem.optString("ICON")

                    // Each tile has its own fallback drawable, which is used only as the
                    // placeholder while a remote icon loads.
                    loadIcon(icon1, iconName, R.drawable.ic_wip)
                } else if (i == 1) {
                    count2.text = resultItem.optString("COUNT")
                    describer2.text = resultItem.optString("CAPTION")
                    val iconName = resultItem.optString("ICON")

                    loadIcon(icon2, iconName, R.drawable.ic_calendar)
                } else if (i == 2) {
                    count3.text = resultItem.optString("COUNT")
                    describer3.text = resultItem.optString("CAPTION")
                    val iconName = resultItem.optString("ICON")

                    loadIcon(icon3, iconName, R.drawable.ic_stp)
                } else if (i == 3) {
                    count4.text = resultItem.optString("COUNT")
                    describer4.text = resultItem.optString("CAPTION")
                    val iconName = resultItem.optString("ICON")

                    loadIcon(icon4, iconName, R.drawable.ic_fkyc)
                }
            }
        }
    }

    /**
     * A blank name leaves the view untouched. A name containing http is loaded by Picasso, with
     * defaultDrawable shown while loading and back_icon on failure. Any other name is resolved as
     * a drawable resource name through getDrawableResourceId.
     */
    fun loadIcon(iconView: ImageView, iconName: String, defaultDrawable:Int) {
        if (!isBlankValue(iconName)) {
            if (iconName.contains("http")) {

                Picasso.get()
                    .load(iconName)
                    .placeholder(defaultDrawable)
                    .error(R.drawable.back_icon)
                    .into(iconView)
            } else {
                iconView.setImageResource(
                    getDrawableResourceId(iconName, activity)
                )
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The dashboard JSON travels as a string in the arguments Bundle, which is kept when the
         * fragment is recreated. loadDashboardData parses it again on each resume.
         */
        @JvmStatic
        fun newInstance(jsonObject: JSONObject): DashboardFragment3 {
            val bundle = Bundle()
            bundle.putString("DASHBOARD_DATA", jsonObject.toString())

            val fragment = DashboardFragment3()
            fragment.arguments = bundle
            return fragment
        }
    }
}
