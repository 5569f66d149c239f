/*
 * Renders a form control as a captioned table whose header row comes from the control's
 * TABLE_SOURCE column list and whose body rows come from JSON records. renderFormControl inflates
 * the widget, sizes and labels it, registers this renderer with the presenter and then calls
 * loadTableData. loadTableData picks one record source: a dashboard view queried at once, a
 * presenter fetch run on a new thread, or stored record strings read from the database. Every
 * source ends in buildTable, which can drop records through a business rule before renderTable
 * rebuilds the rows, or else the no-records message is chosen.
 */
package dalteza

import dalteza.Utils.queryDashboardRecords
import dalteza.AppUtils2.isBlankValue
import android.app.Activity
import android.graphics.Typeface
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import dataon.decimal.R.id as IdResources
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TableControl() :
    FormFieldRenderer {
    /**
     * Set only by renderFormControl, so reading it through getCurrentData before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData

    override fun applyVisibility(
        formViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        captionView: View,
        controlView: View?,
        viewControlsFlag: Boolean,
        activity: HostActivity
    ) {
        super.applyVisibility(
            formViewPresenter,
            currentControlData,
            captionView,
            controlView,
            viewControlsFlag,
            activity
        )
    }
    override  fun renderFormControl(
        parentLayout: LinearLayout,
        currentControlData: JSONObject,
        presenter: FormViewPresenter,
        currentFtData: JSONObject,
        activity: HostActivity,
        rawHeightPercent: Int,
        showCaption: Boolean
    ) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")
        val viewInflater= activity.layoutInflater
        // The inflated widget supplies the caption row, the list container whose height is set
        // below, and the table that receives the rows.
        val controlView= viewInflater.inflate(R.layout.widget_table_control, null, false)
        val tableCaptionParent= controlView.findViewById<LinearLayout>(IdResources.llParentLayoutTableLayout)
        val tableCaptionText=controlView.findViewById<TextView>(IdResources.tv_tableLayout)
        val pwdLayout= controlView.findViewById<LinearLayout>(IdResources.llParentLayoutList)
        val heightPercent = currentControlData.optInt("HEIGHT_PERCENTAGE")
        // The computed value is used directly as the list container's height, while the width
        // fills the parent.
        val pct = calculateHeightPercent(heightPercent, currentFtData, activity)
        val params= LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pct
        )
        pwdLayout!!.setLayoutParams(params)
        val decoratedLabel = buildCaption(currentControlData, activity)
        tableCaptionText.setText(decoratedLabel)

        var tableLayout=controlView.findViewById<TableLayout>(IdResources.tableLayout);
        tableLayout.setTag(controlId)
        // CONTROL_ID must be numeric because it also becomes the view id; a value such as "A1"
        // throws NumberFormatException here, before the widget is added to the form.
        tableLayout.setId(controlId.toInt())
        tableCaptionParent.setTag(controlId)
        parentLayout.addView(controlView)
        // The presenter must be a FormViewPresenterImpl or the cast fails; the widget map lets the
        // presenter find this renderer by its control id.
        var JsonFormPresenterView= presenter as FormViewPresenterImpl
        JsonFormPresenterView.widgetMap.put(controlId, this)
        // The log child id takes the form FORM_ID(FORM_HEADER)~~CONTROL_ID(CAPTION), for example
        // 12(Leave)~~5(History).
        Logger.setChildID(currentFtData.optString("FORM_ID") + "(" +
                currentFtData.optString("FORM_HEADER") + ")" + "~~" +
                controlId + "(" + currentControlData.optString("CAPTION") + ")")
        Logger.recordLog(
            "CONTROL_ID--[" + controlId + "]", activity
        )
        // The whole inflated widget is passed as the caption view and no separate control view is
        // given, so visibility acts on the widget as a whole.
        applyVisibility(presenter, currentControlData, controlView, null, showCaption, activity)

      // Loading runs after the widget is attached and registered, so rows are drawn into a table
      // that is already part of the form.
      loadTableData(activity, currentControlData, presenter,tableLayout)
    }
    fun loadTableData(
        activity:Activity,
        currentControlData: JSONObject,
        presenter: FormViewPresenter,
        tableLayout:TableLayout
    ) {
        var tableViewName = currentControlData.optString("LV_DATA_VW_NAME");
        val lvObjPath = currentControlData.optString("LV_OBJECT_ARRAY_PATH")
        val clientSideQuery = currentControlData.optString("PROCESS_ID")
        // Sources are tried in a fixed order: a view name wins over a process id, which wins over
        // an object path; when all three are blank nothing is loaded and only the empty table with
        // its caption shows.
        if (!isBlankValue(tableViewName)) {
            // A null result from the query is turned into an empty array, which leads to the
            // no-records path.
            val objectArray = queryDashboardRecords(
                tableViewName, activity, currentControlData
            )
            buildTable(
                activity,
                currentControlData,
                presenter,
                objectArray ?: JSONArray(),
                tableLayout
            )
        } else if (!isBlankValue(clientSideQuery)) {
            // This branch returns before any rows exist; they are drawn later, when the fetch
            // reports its result.
            loadTableInBackground(activity, currentControlData, presenter, tableLayout)
        } else if (!isBlankValue(lvObjPath)) {
            buildTable(
                activity,
                currentControlData,
                presenter,
                parseRowsFromDb(lvObjPath, activity),
                tableLayout
            )
        }
    }
    private fun buildTable(
        activity: Activity,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        jsonArray: JSONArray,
        tableLayout:TableLayout
    ) {
        try {
            var objectArray=jsonArray
            val objectType = currentControlData.optString("OBJECT_TYPE")
            val primaryKey = currentControlData.optString("PRIMARY_KEY_1")
            val listViewObjectArrayPath = currentControlData.optString("LV_OBJECT_ARRAY_PATH")
            val tableSource = currentControlData.optJSONArray("TABLE_SOURCE")
            // optInt yields 0 when FILTER_BUSINESS_ID is absent, so filtering happens only for a
            // positive rule id. The rule is evaluated per index against the form's selected
            // values, and each kept record stores its original index under ARRAY_POSITION; with
            // three records where indexes 0 and 2 pass, the result holds two records tagged 0 and
            // 2.
            if (currentControlData.optInt("FILTER_BUSINESS_ID") > 0) {
                objectArray= JSONArray()
                val jsonArray = jsonArray
                val len = jsonArray.length()
                for (i in 0 until len) {
                    val result = ActionFilter.evaluateBusinessRuleForItem(
                        activity, formPresenter.getSelectedValues(),
                        currentControlData.optInt("FILTER_BUSINESS_ID"), i
                    )
                    if (result) {
                        val value = jsonArray[i] as JSONObject
                        // The put writes into the record object itself, so the element in the
                        // source array carries ARRAY_POSITION afterwards as well.
                        value.put("ARRAY_POSITION", i)
                        objectArray.put(value)
                    }
                }
            }
            renderRowsOrEmptyMessage(
                activity,
                formPresenter,
                objectArray,
                currentControlData,
                objectType,
                primaryKey,
                listViewObjectArrayPath,
                tableLayout,
                tableSource
            )
        } catch (e: JSONException) {
            // A JSON error during filtering is logged and nothing is drawn for this load.
            Logger.logException(e)
        }
    }

    private fun renderRowsOrEmptyMessage(
        activity: Activity,
        formPresenter: FormViewPresenter,
        objectArray: JSONArray?,
        currentControlData: JSONObject,
        objectType: String,
        primaryKey: String,
        listViewObjectArrayPath: String,
        tableLayout:TableLayout,
        tableSource: JSONArray
    ) {
        // A null or empty array shows the no-records message, whose text is looked up through
        // CopManager by the message id resource; the table itself is not cleared on this path.
        if (objectArray != null && objectArray.length() > 0) {
            renderTable(
                activity,
                formPresenter,
                currentControlData,
                objectArray,
                objectType,
                primaryKey,
                listViewObjectArrayPath,
                tableLayout,
                tableSource
            )
        } else {
            showMessage(
                CopManager.getMessage(
                    activity.getString(R.string.noRecordsFoundMsgId),
                    activity
                )
            )
        }
    }

    private fun parseRowsFromDb(lvObjPath: String, activity: Activity): JSONArray {
        // Parse the stored records to json
        val objectArray = JSONArray()
        // The stored value is cast to a list of strings, and each string is expected to hold one
        // JSON object.
        val listRecords = DbMiddleware.readValue(lvObjPath, activity) as List<String>
        for (objStr in listRecords) {
            // A record that fails to parse is skipped while the others are still kept, so the
            // table can show fewer rows than were stored.
            try {
                objectArray.put(JSONObject(objStr))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return objectArray
    }

    /**
     * Carries everything the background fetch needs, so the nested callback can reach the owner's
     * private buildTable with the same table and control data.
     */
    private class TableLoadTask(
        owner: TableControl,
        formPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        activity: Activity,
        tableLayout:TableLayout
    ) : Runnable {
        private val owner: TableControl = owner
        private val formPresenter: FormViewPresenter = formPresenter
        private val currentControlData: JSONObject = currentControlData
        private val activity: Activity = activity
        private val tableLayout:TableLayout=tableLayout
        override fun run() {
            // The fetch is requested with the LISTVIEW type, and its result arrives through the
            // callback below.
            formPresenter.fetchWithCallback(
                currentControlData, "LISTVIEW",
                TableLoadCallback(this)
            )
        }

        private class TableLoadCallback(private val task: TableLoadTask) :
            ResponseCallback4<FormEvent> {
            /**
             * Start and end events only defer to the callback interface's defaults.
             */
            override fun onStart(event: FormEvent) {
                super.onStart(event)
            }

            override fun onEnd(event: FormEvent) {
                super.onEnd(event)
            }

            override fun onResult(event: FormEvent, result: String) {
                var objectArray = JSONArray()
                // A blank result becomes an empty array and so the no-records path; a non-blank
                // result that is not a JSON array throws JSONException from the constructor,
                // before buildTable runs.
                if (!isBlankValue(result)) {
                    objectArray = JSONArray(result)
                }
                task.owner.buildTable(
                    task.activity, task.currentControlData,
                    task.formPresenter, objectArray,task.tableLayout
                )
            }
        }

    }
    private fun loadTableInBackground(
        activity: Activity,
        currentControlData: JSONObject,
        formPresenter: FormViewPresenter,
        tableLayout:TableLayout
    ) {
        // A new thread is started for each load, so the caller returns at once.
        val thread = Thread(
            TableLoadTask(
                this,
                formPresenter,
                currentControlData,
                activity,
                tableLayout
            )
        )
        thread.start()
    }


private fun showMessage(message:String?){
}

    private fun renderTable(
        activity: Activity,
        formPresenter: FormViewPresenter?,
        currentControlData: JSONObject,
        objectArray: JSONArray,
        objectType: String,
        primaryKey: String,
        listViewObjectArrayPath: String,
        tableLayout:TableLayout,
        tableSource: JSONArray
    ) {
// Borders are drawn only when BORDER_VISIBILITY is exactly "Y".
val borderVisibility=currentControlData.optString("BORDER_VISIBILITY")
        // The font is loaded once per render and shared by every header and body cell.
        val RALEWAY_REGULAR =
            Typeface.createFromAsset(activity.assets, "fonts/WorkSans-Regular.ttf")
        // Clearing first means a reload replaces the previous rows rather than appending to them.
        tableLayout?.removeAllViews()
        // Both maps are keyed by column name and keep TABLE_SOURCE order, so body cells line up
        // with the header; a repeated COLUMN_NAME keeps its first position but takes the later
        // value and width, leaving body rows one cell short of the header.
        val columnValueMap: MutableMap<String, String> = LinkedHashMap()
        val columnWidthMap: MutableMap<String, String> = LinkedHashMap()

        val tableRow = TableRow(activity)
        for (tableSourceObj in tableSource.iterator()) {
            val column_value = tableSourceObj.optString("COLUMN_VALUE")
            val tv: TextView = TextView(activity)
            tv.setGravity(Gravity.LEFT)
            tv.setTextAppearance(activity, R.style.tv16black)
            tv.setPadding(5,0,0,0)
           tv.setText(tableSourceObj.optString("COLUMN_NAME"))
            val column_width=tableSourceObj.optString("COLUMN_WIDTH")
            // These params are replaced by the ones passed to addView below, which decide the
            // width.
            tv.setLayoutParams(TableRow.LayoutParams(  TableRow.LayoutParams.WRAP_CONTENT,  TableRow.LayoutParams.WRAP_CONTENT, 1f))
            tv.setTypeface(RALEWAY_REGULAR)
            // A non-empty COLUMN_WIDTH is parsed as a fixed cell width and must be an integer
            // string, while an absent width gives an empty string and so wrap-content; every cell
            // gets weight 1.
            if(column_width!=""){
                val  width=Integer.parseInt(column_width)
                tableRow.addView(tv, TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT, 1f))
            }else {
                tableRow.addView(
                    tv,
                    TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                )
            }
            columnValueMap.put(tableSourceObj.optString("COLUMN_NAME"), column_value)
            columnWidthMap.put(tableSourceObj.optString("COLUMN_NAME"), tableSourceObj.optString("COLUMN_WIDTH"))
            if(borderVisibility=="Y")
            {
                tv.setBackground(activity.getDrawable(R.drawable.table_border))
            }
        }
        tableLayout?.addView(tableRow)
        // Each record becomes one row; with a TABLE_SOURCE entry of COLUMN_NAME "Name",
        // COLUMN_VALUE "EMP_NAME" and COLUMN_WIDTH "200", the header reads Name at width 200 and
        // each body cell shows the record's EMP_NAME value, or an empty string when the record
        // lacks it.
        for (data in objectArray.iterator()) {
            val tableRow = TableRow(activity)
            val cols = columnValueMap.keys
            for (colHeading in cols) {
                val tv: TextView = TextView(activity)
                val columnWidth = columnWidthMap[colHeading]
                tv.setLayoutParams(TableRow.LayoutParams(  TableRow.LayoutParams.WRAP_CONTENT,  TableRow.LayoutParams.WRAP_CONTENT, 1f))
                tv.setGravity(3)
                tv.setPadding(5,0,0,0)
                tv.setTextAppearance(activity, R.style.tv13black)
                tv.setText(data.optString(columnValueMap[colHeading]))
                tv.setTypeface(RALEWAY_REGULAR)

                // The header's width string is reused, so every cell in a column gets the same
                // width.
                if (!columnWidth.equals("")) {
                    val  width=Integer.parseInt(columnWidth!!)
                    tableRow.addView(tv, TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT, 1f))
                }else {
                    tableRow.addView(
                        tv,
                        TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1f
                        )
                    )
                }
                if(borderVisibility=="Y")
                {
// The table's own border is set inside the cell loop, so it appears only when there is at least
// one column and one record.
tableLayout.setBackground(activity.getDrawable(R.drawable.table_border))
                    tv.setBackground(activity.getDrawable(R.drawable.table_border))
                }
            }
            tableLayout?.addView(tableRow)
        }
    }
    /**
     * This and the remaining overrides only forward to FormFieldRenderer's defaults, leaving
     * button rendering, array appending, caption building and height calculation unchanged.
     */
    override fun renderFormButtons(
        parentLayout: LinearLayout,
        buttons: ArrayList<JSONObject>,
        presenter: FormViewPresenter,
        currentFtData: JSONObject,
        activity: HostActivity,
        showCaption: Boolean,
        buttonType: String
    ) {
        return super.renderFormButtons(
            parentLayout,
            buttons,
            presenter,
            currentFtData,
            activity,
            showCaption,
            buttonType
        )
    }
    override fun appendToArray(target: JSONArray, item: Any?) {
        return super.appendToArray(target, item)
    }

    override fun buildCaption(
        currentControlData: JSONObject,
        activity: HostActivity
    ): Spanned {
        return super.buildCaption(currentControlData, activity)
    }
    override fun calculateHeightPercent(
        rawHeightPercent: Int,
        currentFtData: JSONObject,
        activity: HostActivity
    ): Int {
        return super.calculateHeightPercent(rawHeightPercent, currentFtData, activity)
    }
}
