/*
 * Tracks page loads in a WebView so that a finish listener hears about a navigation once, after
 * link loads settle. A progress indicator is shown on every page start and hidden on every finish.
 * A counter is raised by intercepted URL loads and by page starts, and lowered by finishes. SSL
 * errors either prompt the user or cancel the load, depending on showSslDialog.
 */
package dalteza

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import dataon.decimal.jsfconnectorapp.connector_prod.R

class LoadTrackingWebClient(var activity: HostActivity, var showSslDialog: Boolean) : WebViewClient() {
    private var finishedListener: PageFinishListener? = null
    private var startedListener: PageStartListener? = null
    // number of page loads still in progress
    private var pendingLoads = 0

    interface PageFinishListener {
        fun onPageFinish(url: String?)
    }

    interface PageStartListener {
        fun onPageStart(url: String?)
    }

    fun setFinishListener(finishedListener: PageFinishListener) {
        this.finishedListener = finishedListener
    }

    fun setStartListener(startListener: PageStartListener) {
        startedListener = startListener
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The finish listener fires only when the count reaches zero; for example, a tapped link
        // raises it to 1 in shouldOverrideUrlLoading, its page start keeps 1, and its finish
        // brings it to 0 and notifies.
        pendingLoads--
        if (pendingLoads == 0 && finishedListener != null) {
            finishedListener!!.onPageFinish(url)
        }
        AppUtils.hideProgress()
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // A start with nothing counted, such as a load begun by the host, lifts 0 to 1; a start
        // already counted by shouldOverrideUrlLoading, say at 2, keeps its value.
        pendingLoads = RangeUtils.run { pendingLoads.coerceAtLeast(1) }
        if (startedListener != null) {
            startedListener!!.onPageStart(url)
        }
        AppUtils.showProgress("", activity)
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // With the dialog, the negative button cancels the load and the positive one continues
        // despite the error; without it, every SSL error is cancelled.
        if (showSslDialog) {
            AlertDialog.Builder(view!!.context).apply {
                setTitle(R.string.ssl_error_title)
                setMessage(R.string.ssl_error_message)
                setCancelable(false)
                setNegativeButton(R.string.ssl_error_no,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (handler != null) {
                                    handler.cancel()
                                }
                                dialog.dismiss()
                            }
                        })
                setPositiveButton(R.string.ssl_error_proceed,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (handler != null) {
                                    handler.proceed()
                                }
                                dialog.cancel()
                            }
                        })
            }.create().show()
        } else if (handler != null) {
            handler.cancel()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Counts the load before starting it in this same WebView; returning true tells the
        // WebView not to also load the URL itself.
        pendingLoads++
        view?.loadUrl(request?.url.toString())
        return true
    }
}
