/*
 * Renders a form control as a web view appended to a LinearLayout, driven entirely by the
 * control's JSON definition. renderFormControl keeps that JSON for getCurrentData and inflates the
 * view. It registers this renderer in the presenter's widget map under CONTROL_ID, which requires
 * the presenter to be a FormViewPresenterImpl. It then builds a URL from URL plus the evaluated
 * QUERY_PARAMETER pairs and applies web settings from Y/N flags. Finally it fires ON_PAGE_LOAD and
 * loads either that URL or HTML looked up from the LOV table.
 */
package dalteza

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.widget.NestedScrollWebView
import org.json.JSONObject

class FormHtmlViewer : FormFieldRenderer {
    /**
     * Assigned only by renderFormControl, so getCurrentData throws if called before the control
     * has been rendered.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormControl(mFormsLayoutll: LinearLayout,
                                   currentControlData: JSONObject, mFormViewPresenter: FormViewPresenter,
                                   mCurrentData: JSONObject, activity: HostActivity, level: Int,
                                   isEditable: Boolean) {
        this.currentControlData = currentControlData
        val controlId = currentControlData.optString("CONTROL_ID")

        // Create View from xml
        val viewParent = activity.layoutInflater.inflate(R.layout.item_html_view, null, false)
        val webview = viewParent.findViewById<View>(dataon.decimal.R.id.tv_header_html) as NestedScrollWebView
        // HEIGHT falls back to 70 when absent; a non-numeric value makes parseInt throw and aborts
        // rendering before the view is added.
        val htmlViewerHeight = currentControlData.optString("HEIGHT", "70")
        val height = calculateHeightPercent(Integer.parseInt(htmlViewerHeight), mCurrentData, activity)
        webview.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        webview.setBackgroundColor(Color.TRANSPARENT)
        // The view is added to the form before visibility and content are set, so a hidden control
        // still occupies a slot in the layout.
        mFormsLayoutll.addView(viewParent)

        (mFormViewPresenter as FormViewPresenterImpl).widgetMap[controlId] = this


        // If invisible
        if (currentControlData.optString("DEFAULT_VISIBILITY") == "N") {
            // Only an exact "N" hides the view; rendering, registration and loading still continue
            // for a hidden control.
            webview.visibility = View.GONE
        }

        val sourceType = currentControlData.optString("SOURCE_TYPE")
        val url1 = currentControlData.optString("URL")
        var url = Utils.evaluateExpression(url1, mFormViewPresenter.getSelectedValues(), activity);
        val queryParam = currentControlData.optString("QUERY_PARAMETER")
        val userData = currentControlData.optString("PROCEED_ON_SSL_ERROR")
        // Only an exact "Y" lets the web client proceed past SSL errors; empty or any other value
        // does not.
        val proceedOnSslEnabled = "Y" == userData

        // Each "key=value" piece has both sides evaluated; pieces without "=" are skipped and
        // extra "=" parts are ignored, e.g. "a=x&b" gives "a=x" (after evaluation).
        var qpArr = ""
        if (queryParam.isNotEmpty()) {
            val list = queryParam.split("&")
            for (i in list.indices) {
                val keyVal = list[i]
                val keyValList = keyVal.split("=")
                if (keyValList.size < 2) continue
                qpArr += Utils.evaluateExpression(keyValList[0], mFormViewPresenter.getSelectedValues(),activity)
                qpArr += "="
                qpArr += Utils.evaluateExpression(keyValList[1], mFormViewPresenter.getSelectedValues(),activity)
                qpArr += "&"
            }
            // Drops the single trailing "&" left by the loop; stays empty when every piece was
            // skipped.
            qpArr = qpArr.removeSuffix("&");
        }

        if (qpArr.isNotEmpty()) {
            url += qpArr
        }
        // When CG_CONTROL_DFN or its row is missing, datasource is null and a non-URL control
        // loads nothing.
        val cgControlDfn = currentControlData.optJSONObject("CG_CONTROL_DFN")
        val mControlMasterJson = cgControlDfn?.optJSONObject("CG_CONTROL_DFN_ROW")

        val datasource = mControlMasterJson?.optString("DATA_SOURCE")


        webview.settings.setLoadWithOverviewMode(true)
        webview.settings.useWideViewPort = true
        webview.settings.setSupportZoom(true)
        webview.settings.builtInZoomControls = true
        webview.setCustomWebViewClient(LoadTrackingWebClient(activity, proceedOnSslEnabled));

        // The app cache is turned on only for an exact "Y"; otherwise the WebView keeps its
        // default cache behaviour.
        val cacheEnabled = currentControlData.optString("CACHE_ENABLED");
        if (cacheEnabled == "Y") {
            webview.settings.setAppCacheEnabled(true)
            webview.settings.setAppCachePath(activity.cacheDir.getPath())
            webview.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }
        // JavaScript is enabled when the flag is "Y" or missing/empty; any other value leaves the
        // WebView default untouched.
        val javaScriptEnabled = currentControlData.optString("JAVASCRIPT_ENABLED");
        if (javaScriptEnabled != "Y") {
            if (javaScriptEnabled.isEmpty()) {
                webview.settings.javaScriptEnabled = true
            }
        } else {
            webview.settings.javaScriptEnabled = true
        }
        // DOM storage follows the same rule: "Y" or empty enables it, anything else keeps the
        // default.
        val domStorageEnabled = currentControlData.optString("DOM_STORAGE_ENABLED");
        if (domStorageEnabled != "Y") {
            if (domStorageEnabled.isEmpty()) {
                webview.settings.domStorageEnabled = true
            }
        } else {
            webview.settings.domStorageEnabled = true
        }

        //------------- Event trigger Starts ---------------
        val tb = ControlEventDispatcher(activity, webview,
                currentControlData, mFormViewPresenter, mCurrentData, successCallback = {}, failureCallback = {});
        // The event fires before any content is loaded, with callbacks that do nothing on success
        // or failure.
        tb.dispatchEvent("ON_PAGE_LOAD");
        //------------- Event trigger Ends---------------
        if (sourceType == "URL") {
            webview.loadUrl(url)
        } else {
            // Only the "LOV" data source loads anything; any other value leaves the web view
            // blank.
            when (datasource) {
                "LOV" -> {
                    //Find data from lookups tables.
                    val dataSource = LovRegistry.getInstance(activity)
                    var htmlStr: String? = null
                    // If the registry is unavailable, htmlStr stays null and the view is loaded
                    // with no data.
                    if (dataSource != null) {
                        // Reaching "LOV" means mControlMasterJson was non-null when datasource was
                        // read, so the !! cannot throw here.
                        htmlStr = dataSource.findValue("tb_lov_mst",
                                    "DATA_OBJECT",
                                    "MASTER_TYPE",
                                    mControlMasterJson!!.optString("LOV_PROPERTY_ID"))
                    }
                    // Empty base and history URLs are passed, so the HTML is not tied to any
                    // origin.
                    webview.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "")
                }
            }
        }
    }

}
