/*
 * Shows a dashboard of up to three count cards and a logo, driven by JSON passed in the
 * DASHBOARD_DATA argument. onViewCreated sets the background, parses that JSON and branches on
 * DASHBOARD_TYPE. VIEW reads every row of the table named by VIEW_TABLE_NAME through LovRegistry.
 * ONLINE either fetches rows for PROCESS_ID through ProcessService or reads stored OBJECT_DATA
 * from the dashboard table. Every path ends in bindCards and bindLogo. Instances come from create,
 * which stores the JSON as the argument.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import io.requery.android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

class DashboardFragment2 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            dataon.decimal.jsfconnectorapp.connector_prod.R.layout.fragment_dashboard_template_four, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try{
            // Failures while setting the background are only logged and do not stop the cards from
            // loading.
            val mainLayout = view.findViewById<View?>(R.id.mainLayoutFixedview) as RelativeLayout
            val mActivity = activity
            // USE_BG_IMAGE chooses between the image drawable and the plain-colour drawable.
            if (BuildConfig.USE_BG_IMAGE) {
                mainLayout.background =  mActivity!!.resources.getDrawable( dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.background)
            } else {
                mainLayout.background =
                    mActivity!!.resources.getDrawable( dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.background_color)
            }

        }catch (e:Exception){
            Logger.logException(e)
        }

        val bundle = arguments
        var strJsonData: String? = null

        if (bundle != null) {
            strJsonData = bundle.getString("DASHBOARD_DATA")
        }

        // Data is parsed only when AppUtils2.isBlankValue rejects it, and types other than ONLINE
        // and VIEW match no branch, so nothing is bound in either case.
        if(!AppUtils2.isBlankValue(strJsonData)){
            // Malformed JSON throws JSONException here, outside the try block above.
            val jDashBoard:JSONObject = JSONObject(strJsonData)
            when (jDashBoard.optString("DASHBOARD_TYPE")) {
                "ONLINE"-> loadOnline( jDashBoard, view!!)
                "VIEW"-> loadView( jDashBoard, view!!)
            }
        }
    }

    /**
     * Adapts Utils.cursorToJson to the mapper function that LovRegistry.transact takes.
     */
    object JsonArrayMapper : Function1<Cursor?, JSONArray?> {
        override fun invoke(p1: Cursor?): JSONArray = Utils.cursorToJson(p1)
    }

    /**
     * Builds the query that reads all columns of the dashboard's view table.
     */
    class CursorQuery(private val jDashBoard: JSONObject) : Function1<SQLiteDatabase?, Cursor?> {
        override fun invoke(p1: SQLiteDatabase?): Cursor? =
            p1?.rawQuery("SELECT * from ${quoteIdentifier(jDashBoard.optString("VIEW_TABLE_NAME"))}", null)

        /**
         * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
         * cannot close the identifier early.
         */
        private fun quoteIdentifier(name: String): String =
            "\"" + name.replace("\"", "\"\"") + "\""

    }


    private fun loadOnline(jDashBoard: JSONObject, view: View) {

        // Utils.shouldRefresh chooses the ProcessService fetch; otherwise the rows stored in the
        // dashboard table are used.
        if (Utils.shouldRefresh(activity!!.application, jDashBoard))
            loadProcessData(jDashBoard, view)
        else
            loadDashboard(jDashBoard, view)

    }
    fun loadView(jDashBoard: JSONObject, view: View) {
        val dbHelper = LovRegistry.getInstance(activity!!.applicationContext)
        // When transact yields null, no cards are bound, but the logo still is.
        dbHelper?.transact(CursorQuery(jDashBoard), JsonArrayMapper)
            ?.let {

                bindCards(it, view)
            }
        bindLogo(jDashBoard, view)
    }


    fun loadDashboard(jDashBoard: JSONObject, view: View) {

        // Sets the active object context and saves it on ActivityLogger before the stored rows are
        // read.
        CopManager.objectType = "DASHBOARD"
        CopManager.activeKey = jDashBoard.optString("DASHBOARD_ID")

        ActivityLogger.saveObject("DASHBOARD", jDashBoard.optString("DASHBOARD_ID"), "", activity!!)

        val dbHelper = LovRegistry.getInstance(activity!!.applicationContext)
        var dashboardRows: String? = null

        // The stored value is a JSON object whose ROWSET array holds the card rows, filtered by
        // Utils.buildObjectParams.
        dashboardRows =
            dbHelper?.fetchValue(
                DatabaseHelper.DASHBOARD_TABLE,
                "OBJECT_DATA",
                Utils.buildObjectParams(),
                null,
                null
            )

        if (!AppUtils2.isBlankValue(dashboardRows)) {
            val objectJson: JSONObject = JSONObject(dashboardRows)
            // getJSONArray throws if ROWSET is absent, unlike the opt calls used elsewhere.
            val docArray: JSONArray = objectJson.getJSONArray("ROWSET")
            bindCards(docArray, view)
        }
        bindLogo(jDashBoard, view)
    }

    private fun bindLogo(jDashBoard: JSONObject, view: View) {
        val imagePath: String = jDashBoard.optString("IMAGE_PATH")
        val imageUrl = jDashBoard.optString("IMAGE_URL")
        val view_card_logo: ImageView = view.findViewById(R.id.iv_company_logo) as ImageView

        // A URL wins and loads through Picasso, using the same drawable as placeholder and error
        // image. IMAGE_PATH is used only when the URL is rejected as blank.
        if (!AppUtils2.isBlankValue(imageUrl)){
            val imageLoader = Picasso.get().load(imageUrl)
            imageLoader.placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.black_border_edge_inside_white)
            imageLoader.error(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.black_border_edge_inside_white)
            imageLoader.into(view_card_logo)
        } else if(!AppUtils2.isBlankValue(imagePath)) {
            view_card_logo.setImageResource(
                AppUtils2.getDrawableResourceId(
                    imagePath,
                    activity
                )
            )
        }

    }

    private fun loadProcessData(jDashBoard: JSONObject, view: View) {

        // The response must be a JSON array string. Here the logo is bound only after a successful
        // response, unlike the other paths.
        ProcessService.fetchProcess(jDashBoard!!.optString("PROCESS_ID"), jDashBoard!!.optString("DASHBOARD_ID"), activity, object : ObjectService.Callback<String> {
            override fun onSuccess(response: String) {
                super.onSuccess(response)
                val docArray = JSONArray(response)
                bindCards(docArray, view)
                bindLogo(jDashBoard, view)
            }
        })

    }

    /**
     * Fills cards in row order: row 0 goes to card_one, 1 to card_two and 2 to card_three, each
     * with COUNT and CAPTION. Rows past index 2 are ignored, and cards without a row keep their
     * layout visibility.
     */
    private fun bindCards(docArray: JSONArray?, view: View) {

        val tv_card_open_one: TextView =
            view.findViewById(R.id.tv_open_fixedView) as TextView
        val tv_card_open_caption_one: TextView =
            view.findViewById(R.id.tv_status) as TextView
        val tv_card_open_two: TextView =
            view.findViewById(R.id.tv_closed_fixedView) as TextView
        val tv_card_open_caption_two: TextView =
            view.findViewById(R.id.tv_status_one) as TextView
        val tv_card_open_three: TextView =
            view.findViewById(R.id.tv_wip_fixedView) as TextView
        val tv_card_open_caption_three: TextView =
            view.findViewById(R.id.tv_status_two) as TextView
        val card_one: LinearLayout = view.findViewById(R.id.card_one) as LinearLayout
        val card_two: LinearLayout = view.findViewById(R.id.card_two) as LinearLayout
        val card_three: LinearLayout = view.findViewById(R.id.card_three) as LinearLayout


        if (docArray != null) {
            val size = docArray!!.length()
            for (i in 0 until size) {
                val curObj = docArray!!.getJSONObject(i)
                when (i) {
                    0 -> {
                        card_one.visibility = View.VISIBLE
                        tv_card_open_one.text = curObj!!.optString("COUNT")
                        tv_card_open_caption_one.text = curObj!!.optString("CAPTION")
                    }
                    1 -> {
                        card_two.visibility = View.VISIBLE
                        tv_card_open_two.text = curObj!!.optString("COUNT")
                        tv_card_open_caption_two.text = curObj!!.optString("CAPTION")
                    }
                    2 -> {
                        card_three.visibility = View.VISIBLE
                        tv_card_open_three.text = curObj!!.optString("COUNT")
                        tv_card_open_caption_three.text = curObj!!.optString("CAPTION")
                    }
                }

            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
   * Factory method for this fragment class.
   * This is the preferred way to create and initialize instances of a fragment.
   */
    private class Factory {
        /**
         * Stores the JSON text under DASHBOARD_DATA, the key that onViewCreated reads back.
         */
        fun newInstance(jsonDashboard: JSONObject):DashboardFragment2 {
            val args = Bundle().apply {
                putString("DASHBOARD_DATA", jsonDashboard.toString())
            }
            val fragment = DashboardFragment2()
            fragment!!.arguments = args
            return fragment
        }
    }

    companion object {
        private val FACTORY = Factory()
        @JvmStatic
        fun create(jsonDashboard: JSONObject): DashboardFragment2 = FACTORY.newInstance(jsonDashboard)
    }
}
