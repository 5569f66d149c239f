/*
 * WebView that asks its ancestors not to intercept touches while a finger is down or the content
 * over-scrolls, so it can scroll inside a scrolling parent. When viewParent is set, it replaces
 * the real parent as the target of those requests.
 */
package dataon.decimal.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.webkit.WebView
import dalteza.LoadTrackingWebClient

class NestedScrollWebView : WebView {

    /**
     * Kept beside webViewClient so the getter can return it typed as LoadTrackingWebClient; it
     * stays null until setCustomWebViewClient is called.
     */
    private var webClient: LoadTrackingWebClient? = null

    var viewParent: ViewParent? = null

    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet):super(context,attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context,attrs,defStyle)

    fun getCustomWebViewClient(): LoadTrackingWebClient? = webClient

    fun setCustomWebViewClient(customWebViewClient: LoadTrackingWebClient) {
        webClient = customWebViewClient
        webViewClient = customWebViewClient
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Called on the view itself; as a ViewGroup, it passes the request up its parent chain.
        requestDisallowInterceptTouchEvent(true)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Keep the parent from stealing the gesture while the finger is down
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                // With no viewParent set, the direct parent receives the request.
                if(viewParent == null){
                    this.parent.requestDisallowInterceptTouchEvent(true)
                } else{
                    viewParent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                if(viewParent == null){
                    this.parent.requestDisallowInterceptTouchEvent(false)
                } else{
                    viewParent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.onTouchEvent(event)
    }

}
