package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows a dashboard described by the JSON passed to newInstance, filling up to four count and
 * caption pairs in fixed_view_fragment.
 */
class DashboardFragment4 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fixed_view_fragment, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(jsonObject: JSONObject): DashboardFragment4 {
            // The JSON travels as text under "DASHBOARD_DATA", and onViewCreated parses it back
            // under the same key.
            val b = Bundle().apply {
                putString("DASHBOARD_DATA", jsonObject.toString())
            }

            return DashboardFragment4().apply {
                arguments = b
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A failure while setting the background is only logged, so the dashboard data still
        // loads.
        try {
            val mailLayout =
                view.findViewById<RelativeLayout>(dataon.decimal.R.id.mainLayoutFixedview)
            if (BuildConfig.USE_BG_IMAGE) {
                mailLayout.background =
                    activity!!.resources.getDrawable(R.drawable.background)
            } else {
                mailLayout.background =
                    activity!!.resources.getDrawable(R.drawable.background_color)
            }
        } catch (exp: java.lang.Exception) {
            Logger.logException(exp)
        }

        // A missing or blank argument leaves the layout's own texts in place.
        val dashboardString = arguments?.getString("DASHBOARD_DATA")

        if (!AppUtils2.isBlankValue(dashboardString)) {
            val dashboard = JSONObject(dashboardString)

            val dashboardType = dashboard.optString("DASHBOARD_TYPE")

            // Any other DASHBOARD_TYPE, including an absent one (optString gives ""), renders
            // nothing.
            when (dashboardType) {
                "ONLINE" -> loadOnline(dashboard, view)
                "VIEW" -> loadView(dashboard, view)
            }
        }
    }

    private fun loadOnline(data: JSONObject, rootView: View) {
        if (Utils.shouldRefresh(activity!!.application, data)) {
            fetchDashboard(data, rootView)
        } else {
            loadOffline(data, rootView)
        }
    }

    private fun fetchDashboard(data: JSONObject, rootView: View) {
        ProcessService.fetchProcess(data.optString("PROCESS_ID"),
            data.optString("DASHBOARD_ID"),
            activity,
            object : ObjectService.Callback<String> {
                override fun onFailure(errorData: String) {
                    super.onFailure(errorData)
                }

                // callBackData must be JSON array text; JSONArray throws on anything else.
                override fun onSuccess(callBackData: String) {
                    super.onSuccess(callBackData)

                    val responseData = JSONArray(callBackData)
                    renderDashboard(responseData, rootView)
                }
            })
    }

    private fun loadView(data: JSONObject, rootView: View) {
        val sqliteDatabaseHelper =
            LovRegistry.getInstance(activity!!.applicationContext)

        var jsonArray = sqliteDatabaseHelper?.transact(
            {
                // The table name comes from the data, so it is quoted to be read as one
                // identifier.
                it?.rawQuery("SELECT * from ${quoteIdentifier(data.optString("VIEW_TABLE_NAME"))}", null)
            }, {
                val json = Utils.cursorToJson(it)
                return@transact json
            }
        )

        renderDashboard(jsonArray, rootView)
    }

    /**
     * Embedded double quotes are doubled: a"b becomes "a""b".
     */
    private fun quoteIdentifier(name: String): String =
        "\"" + name.replace("\"", "\"\"") + "\""

    private fun loadOffline(data: JSONObject, rootView: View) {
        CopManager.objectType = "DASHBOARD"
        CopManager.activeKey = data.optString("DASHBOARD_ID")
        ActivityLogger.saveObject("DASHBOARD", data.optString("DASHBOARD_ID"), "", activity!!)

        val sqliteDatabaseHelper =
            LovRegistry.getInstance(activity!!.applicationContext)

        val cursor = sqliteDatabaseHelper?.fetchValue(DatabaseHelper.DASHBOARD_TABLE, "OBJECT_DATA",
            Utils.buildObjectParams(), null, null)

        // The result must hold a "ROWSET" array; getJSONArray throws when it is missing.
        val resultData = JSONObject(cursor)
        renderDashboard(resultData.getJSONArray("ROWSET"), rootView)
    }

    /**
     * Items fill the four pairs by position. Items past the fourth are ignored, fewer items leave
     * the remaining views unchanged, and a null array changes nothing.
     */
    private fun renderDashboard(jsonArray: JSONArray?, rootView: View) {
        val tv_one = rootView.findViewById<TextView>(dataon.decimal.R.id.txt_totalLeads_fixedView)
        val tv_two = rootView.findViewById<TextView>(dataon.decimal.R.id.txt_totalLeadsDef_fixedView)
        val tv_three = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_open_fixedView)
        val tv_four = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_status)
        val tv_five = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_closed_fixedView)
        val tv_six = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_status_one)
        val tv_seven = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_wip_fixedView)
        val tv_eight = rootView.findViewById<TextView>(dataon.decimal.R.id.tv_status_two)
        jsonArray?.let {
            val len = it.length()
            for (i in 0 until len) {
                // getJSONObject throws if an element is not an object. A missing COUNT or CAPTION
                // shows as an empty string.
                val item = it.getJSONObject(i)
                when (i) {
                    0 -> {
                        tv_one.text = item.optString("COUNT")
                        tv_two.text = item.optString("CAPTION")
                    }

                    1 -> {
                        tv_three.text = item.optString("COUNT")
                        tv_four.text = item.optString("CAPTION")
                    }

                    2 -> {
                        tv_five.text = item.optString("COUNT")
                        tv_six.text = item.optString("CAPTION")
                    }

                    3 -> {
                        tv_seven.text = item.optString("COUNT")
                        tv_eight.text = item.optString("CAPTION")
                    }
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
