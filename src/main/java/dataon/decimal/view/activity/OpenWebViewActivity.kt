/*
 * Loads a URL taken from the launching intent's extras into a WebView. It finishes with RESULT_OK
 * or RESULT_CANCELED once a page whose URL matches the success or failure extra has finished
 * loading. When the page asks for files, the WebChromeClient stores the page's callback in
 * filePathCallback and starts a chooser activity. onActivityResult later hands the chosen URIs to
 * that callback and clears the field, so at most one callback is pending at a time. The
 * WebViewClient hides the waiting views whenever a page finishes, and it handles SSL errors
 * according to the PROCEED_ON_SSL_ERROR extra read in onCreate.
 */
package dataon.decimal.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import androidx.appcompat.app.AlertDialog
import dalteza.HostActivity
import dalteza.Utils

class OpenWebViewActivity : HostActivity() {

    /**
     * Request code for the chooser started by onShowFileChooser; onActivityResult matches it on
     * Lollipop and later.
     */
    val FILE_CHOOSER_REQUEST_CODE = 100
    private val FILE_CHOOSER_REQUEST_CODE_LEGACY = 1
    /**
     * Single-URI callback, answered in the pre-Lollipop branch of onActivityResult.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Replaced in onCreate by the intent extra, so this initial value only holds before onCreate
     * runs.
     */
    private var proceedOnSslError: Boolean = true
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                //Capture the uri of selected file
                filePathCallback?.let {
                    // Hands the page whatever parseResult derives from resultCode and data, so a
                    // cancelled chooser reaches the page as that parse result rather than being
                    // dropped.
                    it.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            data
                        )
                    )
                    // Clearing the field means the next onShowFileChooser finds no earlier
                    // callback to answer.
                    filePathCallback = null
                }
            }
        } else {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE_LEGACY) {
                uploadMessage?.let {
                    // A cancelled picker (resultCode RESULT_CANCELED) or a missing intent delivers
                    // null, so the page receives no file.
                    val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    it.onReceiveValue(result)
                    uploadMessage = null
                }
            } else {
                // On pre-Lollipop devices this toast appears for any request code other than the
                // legacy one.
                Toast.makeText(applicationContext, "Failed to Upload Image", Toast.LENGTH_LONG).show()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_web_view)
        Utils.setSecureFlag(this)
        val intent = getIntent()
        val bundle = intent.extras
        // Only spaces are escaped, so "a b.html" becomes "a%20b.html"; all other characters are
        // passed through unchanged.
        val webUrl = bundle?.getString("WEB_URL")?.replace(" ", "%20")
        val successUrl = bundle?.getString("SUCCESS_URL")
        val failureUrl = bundle?.getString("FAILURE_URL")
        val enableSSLError = bundle?.getString("PROCEED_ON_SSL_ERROR")
        // The comparison is case-sensitive: "y", or an absent extra, gives false, and SSL errors
        // are then cancelled without asking the user.
        this.proceedOnSslError = "Y" == enableSSLError
        val webView = findViewById<WebView>(IdResources.wvWebView)
        webView.setBackgroundColor(0)
        val progress: ProgressBar = findViewById(IdResources.progress_mobile)
        val tvPleaseWait: TextView = findViewById(IdResources.tvPleaseWait)
        progress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFA900"), PorterDuff.Mode.SRC_ATOP)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        webView.setBackgroundResource(R.drawable.background)
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // Console output goes to stdout, and returning true marks each message as handled.
                println(consoleMessage?.message())
                return true
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // An earlier pending callback is answered with null before the new one replaces
                // it, so the page that was waiting gets an empty result instead of none.
                if(this@OpenWebViewActivity.filePathCallback != null) {
                    this@OpenWebViewActivity.filePathCallback?.onReceiveValue(null)
                    this@OpenWebViewActivity.filePathCallback = null
                }
                this@OpenWebViewActivity.filePathCallback = filePathCallback
                val intent = fileChooserParams?.createIntent()
                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    this@OpenWebViewActivity.filePathCallback = null
                    Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }
                return true
            }
        })

        webView.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                tvPleaseWait.visibility = View.GONE
                progress.visibility = View.GONE
                if (url.equals(successUrl, true)) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                if (url.equals(failureUrl, true)) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url.toString())
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The dialog cannot be dismissed by back or an outside touch, so the handler is
                // always answered by one of its two buttons.
                if(proceedOnSslError) {
                    val builder = AlertDialog.Builder(this@OpenWebViewActivity)
                    builder.setTitle(R.string.ssl_error_title)
                    builder.setMessage(R.string.ssl_error_message)
                    builder.setCancelable(false)
                    builder.setNegativeButton(R.string.ssl_error_no) { dialog, which ->
                        handler?.cancel()
                        dialog.dismiss()
                    }
                    builder.setPositiveButton(R.string.ssl_error_proceed){ dialog, which ->
                        handler?.proceed()
                        dialog.cancel()
                    }
                    builder.create().show()
                } else {
                    handler?.cancel()
                }
            }
        }
        // webUrl is null when the extras or WEB_URL are missing.
        webView.loadUrl(webUrl)
    }

}
