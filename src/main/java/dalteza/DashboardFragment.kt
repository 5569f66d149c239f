/*
 * Shows a dashboard made of a title and a vertical list of progress circles, one per row of a JSON
 * array. The dashboard JSON is stored as a string in the fragment arguments and parsed again on
 * each onStart. Its DASHBOARD_TYPE picks where the rows come from: ONLINE rows come from a process
 * fetch or a stored record, and VIEW rows come from a local table read. All three paths end in
 * renderRows, which fills the inflated layout, and bindProgressCircle fills each row.
 */
package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.ScoreProgressView
import org.json.JSONArray
import org.json.JSONObject

class DashboardFragment : BaseFragment() {

    var cache: HashMap<String, Any>? = null

    /**
     * Runs on every start, so returning to the fragment reloads and re-renders; onCreateView has
     * already returned by then, so the fragment's view is there for the render methods.
     */
    override fun onStart() {
        super.onStart()
        loadArguments()
    }

    companion object {
        @JvmStatic
        fun newInstance(jsonObject: JSONObject): DashboardFragment {
            val params = Bundle()
            // loadArguments reads the JSON back under this same key; a blank value renders
            // nothing.
            params.putString("DASHBOARD_DATA", jsonObject.toString())
            val fragment = DashboardFragment()
            fragment.arguments = params
            return fragment
        }
    }

    fun loadArguments() {
        val bundle: Bundle? = arguments
        val jsonArgs = bundle?.getString("DASHBOARD_DATA")

        if (!AppUtils2.isBlankValue(jsonArgs)) {
            val json = JSONObject(jsonArgs)
            val type = json.optString("DASHBOARD_TYPE")
            // Sets shared CopManager state and logs the dashboard before any rendering, whatever
            // the type turns out to be.
            CopManager.activeKey = json.optString("DASHBOARD_ID")
            CopManager.objectType = "DASHBOARD"

            ActivityLogger.saveObject(
                "DASHBOARD", json.optString("DASHBOARD_ID"), "", activity!!
            )

            // Any type other than ONLINE or VIEW leaves the layout untouched.
            when(type) {
                "ONLINE" -> renderOnline(json, view)
                "VIEW" -> renderViewTable(json, view)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_template_five, container, false)
    }

    fun renderOnline(json: JSONObject, view: View?) {
        // Utils.shouldRefresh chooses between a fetch through the process service and the stored
        // record.
        if (Utils.shouldRefresh(activity!!.application, json)) {
            // fetchProcess
            fetchDashboard(json, view)
        } else {
            renderDashboardTable(json, view)
        }
    }

    fun renderViewTable(json: JSONObject, view: View?) {

        val context = activity!!.applicationContext
        val db = LovRegistry.getInstance(context)
        val rowSet = db?.transact({
            // The table name comes from the JSON, so it is quoted as an identifier rather than
            // pasted in directly; the second lambda turns the cursor into the row array.
            it?.rawQuery("SELECT * from ${quoteIdentifier(json.optString("VIEW_TABLE_NAME"))}", null)
        }, {
            Utils.cursorToJson(it)
        })
        renderRows(rowSet, Utils.getLocalizedValue(
            json.opt("TEMPLATE_DATA").toString(), json.opt("TEMPLATE_DATA_LANGUAGES")
        ), view)
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b" and
     * the name cannot end the identifier early.
     */
    private fun quoteIdentifier(name: String): String =
        "\"" + name.replace("\"", "\"\"") + "\""

    fun renderDashboardTable(json: JSONObject, view: View?) {
        CopManager.objectType = "DASHBOARD"
        CopManager.activeKey = json.optString("DASHBOARD_ID")
        ActivityLogger.saveObject(
            "DASHBOARD", json.optString("DASHBOARD_ID"), "", activity!!
        )

        val context = activity!!.applicationContext
        val db = LovRegistry.getInstance(context)
        val record = db?.fetchValue(
            DatabaseHelper.DASHBOARD_TABLE, "OBJECT_DATA", Utils.buildObjectParams(), null, null
        )
        val titleText = Utils.getLocalizedValue(
            json.opt("TEMPLATE_DATA").toString(), json.opt("TEMPLATE_DATA_LANGUAGES")
        )
        // A blank record renders no rows; getJSONArray throws JSONException when ROWSET is absent.
        renderRows(if (AppUtils2.isBlankValue(record)) null else JSONObject(record).getJSONArray("ROWSET"), titleText, view)
    }

    fun fetchDashboard(json: JSONObject, view: View?) {
        // Only onSuccess is overridden, so the title and rows appear only after the fetch
        // succeeds.
        ProcessService.fetchProcess(
            json.optString("PROCESS_ID"),
            json.optString("DASHBOARD_ID"),
            activity,
            object : ObjectService.Callback<String> {
                override fun onSuccess(t: String) {
                    super.onSuccess(t)
                    val titleText = Utils.getLocalizedValue(
                        json.opt("TEMPLATE_DATA").toString(), json.opt("TEMPLATE_DATA_LANGUAGES")
                    )
                    // The result string must be a JSON array; JSONArray throws JSONException
                    // otherwise.
                    renderRows(JSONArray(t), titleText, view)
                }
            }
        )
    }

    /**
     * The title is set even when array is null; in that case the existing rows stay, otherwise the
     * list is cleared and refilled in array order.
     */
    fun renderRows(array: JSONArray?, text: String?, view: View?) {

        val titleView = view?.findViewById<TextView>(dataon.decimal.R.id.primary_heading)
        val list = view?.findViewById<LinearLayout>(dataon.decimal.R.id.progress_circle_parent)

        titleView?.let {
            it.visibility = View.VISIBLE
            it.text = text
        }

        array?.let {
            list?.removeAllViews()
            val count = it.length()

            for (i in 0 until count) {
                val json = it.getJSONObject(i)
                // This local view shadows the parameter; each row gets its own inflated template
                // and is added only when both it and the list exist.
                val view = activity?.layoutInflater?.inflate(R.layout.dashboard_template_five_progress_circle, null, false)

                if (view != null && list != null) {
                    bindProgressCircle(view, json)
                    list.addView(view)
                }
            }
        }
    }

    fun bindProgressCircle(view: View?, json: JSONObject): View? {
        // opt returns null for a missing key, and its toString is "null", so a missing or
        // non-integer value falls back to 0: 75 gives 75, while 75.5 or an absent key gives 0.
        val value = json.opt("VALUE").toString().toIntOrNull()
        val maxValue = json.opt("MAX_VALUE").toString().toIntOrNull()
        val bodyText = json.optString("TEXT_VALUE")
        val color = json.optString("PROGRESS_COLOR")
        val label = json.optString("TITLE")
        val progress = view?.findViewById<ScoreProgressView>(dataon.decimal.R.id.scoreProgressView)
        val progressTitle = view?.findViewById<TextView>(dataon.decimal.R.id.tv_title)

        // The title label is set only when the progress view is found.
        progress?.let {
            it.value = value ?: 0
            it.maxValue = maxValue ?: 0
            it.body = bodyText
            it.setProgressColor(color)
            progressTitle?.text = label
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() = cache?.clear()
}
