/*
 * Shows a series of pages in a popup window, swapping its content between two inflated layouts
 * (upper and lower) depending on where the current page falls relative to pageCount. Each show
 * method stores the position, picks a layout and the next/previous visibility, fills the heading
 * and message through setPopupContent, and then shows or moves the window relative to the anchor
 * view. Clicking next or previous only reports the neighbouring index to the PopUpCallback, so the
 * caller must call a show method again to change the page. Cancel resets the page to zero and
 * dismisses the window.
 */
package dalteza

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import dataon.decimal.BoundedRelativeLayout
import dataon.decimal.R
import java.lang.reflect.Field
import java.util.ArrayList
import kotlin.math.roundToInt

/**
 * hideCancel both hides the cancel button and sets the window's focusability. pageCount decides
 * which layout each position gets. nextVisible and lastPageVisible are the default visibilities of
 * the next and previous buttons, and both can be changed later through setters.
 */
class PageablePopUp(context: Context,hideCancel: Boolean,pageCount: Int,
                    private var nextVisible:Boolean,
                    private var lastPageVisible:Boolean)
            
    : PopupWindow(FrameLayout(context)), View.OnClickListener {
    /**
     * Each layout is inflated on first use and then reused, so the same view instance is detached
     * from and reattached to the container on every swap.
     */
    val upperPopUp: View by lazy {
        View.inflate(context, dataon.decimal.jsfconnectorapp.connector_prod.R.layout.pop_up_window_upper, null)
    }

    val lowerPopUp: View by lazy {
        View.inflate(context, dataon.decimal.jsfconnectorapp.connector_prod.R.layout.pop_up_window_lower, null)
    }
    // Looked up while constructing; left unset where PopupWindow internals are unavailable.
    private lateinit var overlapAnchorField: Field
    /**
     * This is the FrameLayout passed to the PopupWindow constructor; setPopupContent keeps at most
     * one layout in it at a time.
     */
    private val container: FrameLayout = this.contentView as FrameLayout
    /**
     * These views are looked up again after every content swap and are null whenever the attached
     * layout lacks the id, which is why every use goes through a safe call.
     */
    private var headingView: TextView? = null
    private var messageView: TextView? = null
    private var nextView: TextView? = null
    private var previousView: TextView? = null
    private var cancelView: TextView? = null
    /**
     * Each show method sets this, and updateLocation can overwrite it; onClick derives the
     * neighbouring indices from it.
     */
    private var currentPage = 0
    private var pageCount: Int
    private var callback: PopUpCallback? = null
    val context:Context
    private val hideCancel:Boolean

    fun setLastPageVisible(lastPageVisible: Boolean) {
        this.lastPageVisible = lastPageVisible
    }
    fun setPopupFocusable(focusable: Boolean) {
        super.setFocusable(focusable)
    }

    /**
     * Measures with no size limits on every read, so it reflects only the layout attached at that
     * moment; read it after setPopupContent.
     */
    val contentHeight: Int
        get() {
            this.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return this.contentView.measuredHeight
        }
    val contentWidth: Int
        get() {
            this.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return this.contentView.measuredWidth
        }

    init{
        this.context = context
        this.hideCancel = hideCancel
        this.pageCount = pageCount

        // The window is focusable exactly when the cancel button is hidden.
        super.setFocusable(this.hideCancel)
        super.setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
        super.setHeight(WindowManager.LayoutParams.WRAP_CONTENT)

        try {
            overlapAnchorField = run {
                val field = PopupWindow::class.java.getDeclaredField("mOverlapAnchor")
                val func = PopupWindow::class.java.getDeclaredMethod("setWindowLayoutType", Int::class.java)
                field
            }
            overlapAnchorField.isAccessible = true
        } catch (e: Exception) {
        }
    }
    /**
     * The reported index is not bounds-checked, so page 0 yields -1 for previous and the last page
     * can yield pageCount for next; the popup itself stays unchanged until it is shown again.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.popup_next -> {
                callback?.onNext(currentPage + 1)
            }
            R.id.popup_previous -> {
                callback?.onPrevious(currentPage - 1)
            }
            R.id.popup_cancel -> {
                this.currentPage = 0
                this.dismiss()
            }
        }
    }

    fun setNextVisible(nextVisible: Boolean) {
        this.nextVisible = nextVisible
    }

    /**
     * elementList holds view ids as decimal strings, and position must index into it. A missing
     * neighbour becomes "0", and every id string must parse with toInt. The neighbours are
     * searched among the anchor's siblings under its parent.
     */
    fun showPageText(position:Int,view:View,headerValue:String,messageValue:String,
                     elementList: ArrayList<String>) {
        this.currentPage = position
        val nextId = if (position + 1 < elementList.size) elementList[position + 1] else "0"
        val previousId =  if (position - 1 >= 0) elementList[position - 1] else "0"
        val currentId = elementList[position]
        val next = (view.parent as ViewGroup).findViewById<View>(nextId.toInt())
        val previous = (view.parent as ViewGroup).findViewById<View>(previousId.toInt())
        // This equals position unless the same id appears earlier in the list, in which case the
        // first index is passed to updateLocation and replaces currentPage.
        val current = elementList.indexOf(currentId)
        // The first matching branch wins. With pageCount 5, pages 0 and 1 use the upper layout and
        // pages 2, 3 and 4 use the lower one. With pageCount 3, page 0 hits the first branch and
        // uses the upper layout even though it also equals pageCount - 3.
        when {
            currentPage == 0 -> {
                setPopupContent(upperPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = View.GONE
                // The upper layout is raised by the anchor's height and then lowered by 40dp.
                // Because this goes through PopupWindow.update, the window is only moved if it is
                // already showing.
                this.updateLocation(current, view, this.contentWidth/10,
                       (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(),
                            -1, -1)
            }
            currentPage == pageCount - 1 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                // This places the lower layout above the anchor. For example, with an anchor 100
                // px tall and content 300 px tall, yOff is -400, so the popup's bottom edge meets
                // the anchor's top instead of its top meeting the anchor's bottom.
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            currentPage == pageCount - 2 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            currentPage == pageCount - 3 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            else -> {
                setPopupContent(upperPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(),
                        -1, -1)
            }
        }

        when {
            // This overrides the branch above: next is hidden when the neighbouring view is GONE
            // and is the last entry by pageCount. Previous is treated the same way for the first
            // entry.
            next!=null && next.visibility == View.GONE && elementList.indexOf(nextId) == pageCount - 1  ->{this.nextView?.visibility = View.GONE}
        }
        when {
            previous!=null && previous.visibility == View.GONE && elementList.indexOf(previousId) == 0 ->{this.previousView?.visibility = View.GONE}
        }
    }

    /**
     * Unlike the other show methods, this one actually opens the window with showAsDropDown. Its
     * branch order also differs: the last and second-to-last checks come before page 0. With
     * pageCount 1 or 2, page 0 therefore gets the lower layout, and page pageCount - 3 gets the
     * upper layout here.
     */
    fun showDropDownPage(position: Int, view: View,headerAndMessage:Pair<String,String>,
                         elementList: ArrayList<String>){
        this.currentPage = position
        val nextId = if (position + 1 < elementList.size) elementList[position + 1] else "0"
        val previousId =  if (position - 1 >= 0) elementList[position - 1] else "0"
        val next = (view.parent as ViewGroup).findViewById<View>(nextId.toInt())
        val previous = (view.parent as ViewGroup).findViewById<View>(previousId.toInt())

        when {
            currentPage == pageCount - 1 -> {
                setPopupContent(lowerPopUp, headerAndMessage)
                this.nextView?.visibility = View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.showAsDropDown(view, this.contentWidth/10, -(view.height + this.contentHeight), 0);
            }
            currentPage == pageCount - 2 -> {
                setPopupContent(lowerPopUp, headerAndMessage)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.showAsDropDown(view, this.contentWidth/10, -(view.height + this.contentHeight), 0);
            }
            currentPage == 0 -> {
                setPopupContent(upperPopUp, headerAndMessage)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = View.GONE
                this.showAsDropDown(view, this.contentWidth/10, (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(), 0);
            }
            else -> {
                setPopupContent(upperPopUp, headerAndMessage)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.showAsDropDown(view, this.contentWidth/10, (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(), 0);
            }
        }
        when {
            next!=null && next.visibility == View.GONE && elementList.indexOf(nextId) == pageCount - 1  ->{this.nextView?.visibility = View.GONE}
        }
        when {
            previous!=null && previous.visibility == View.GONE && elementList.indexOf(previousId) == 0 ->{this.previousView?.visibility = View.GONE}
        }
    }


    /**
     * Follows the same steps and placements as showPageText, including moving the window with
     * update rather than opening it.
     */
    fun showPageAt(position: Int, view: View,headerValue:String,messageValue:String,
                   elementList: ArrayList<String>) {
        this.currentPage = position
        val nextId = if (position + 1 < elementList.size) elementList[position + 1] else "0"
        val previousId =  if (position - 1 >= 0) elementList[position - 1] else "0"
        val currentId = elementList[position]
        val next = (view.parent as ViewGroup).findViewById<View>(nextId.toInt())
        val previous = (view.parent as ViewGroup).findViewById<View>(previousId.toInt())
        val current = elementList.indexOf(currentId)
        when {
            currentPage == 0 -> {
                setPopupContent(upperPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(),
                        -1, -1)
            }
            currentPage == pageCount - 1 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            currentPage == pageCount - 2 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            currentPage == pageCount - 3 -> {
                setPopupContent(lowerPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        -(view.height + this.contentHeight), -1, -1)
            }
            else -> {
                setPopupContent(upperPopUp, headerValue, messageValue)
                this.nextView?.visibility = if(nextVisible) View.VISIBLE else View.GONE
                this.previousView?.visibility = if(lastPageVisible) View.VISIBLE else View.GONE
                this.updateLocation(current, view, this.contentWidth/10,
                        (-view.height + Utils.dpToPx(40f,this.context)).roundToInt(),
                        -1, -1)
            }
        }

        when {
            next!=null && next.visibility == View.GONE && elementList.indexOf(nextId) == pageCount - 1  ->{this.nextView?.visibility = View.GONE}
        }
        when {
            previous!=null && previous.visibility == View.GONE && elementList.indexOf(previousId) == 0 ->{this.previousView?.visibility = View.GONE}
        }
    }

    /**
     * Only one callback is held, and setting a new one replaces the old.
     */
    fun setCallback(customPopUpCallback: PageablePopUp.PopUpCallback) {
        this.callback = customPopUpCallback
    }

    /**
     * The container is emptied before adding, because an inflated view can have only one parent;
     * re-adding a layout that is still attached would throw.
     */
    fun setPopupContent(popup: View, headerAndMessage:Pair<String,String>){

        popup.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        this.container.removeAllViews()
        this.container.addView(popup)

        // Lookups go through contentView, so they find views in whichever layout was just
        // attached. The click listeners are attached to that layout's buttons.
        val popUpParent = contentView
                .findViewById<View>(R.id.pop_up_parent_layout) as BoundedRelativeLayout?
        this.headingView = contentView
                .findViewById<View>(R.id.popup_heading) as TextView?
        this.messageView = contentView
                .findViewById<View>(R.id.pop_message) as TextView?
        this.nextView = contentView
                .findViewById<View>(R.id.popup_next) as TextView?
        this.nextView?.setOnClickListener(this)
        this.previousView = contentView
                .findViewById<View>(R.id.popup_previous) as TextView?
        this.previousView?.setOnClickListener(this)
        cancelView = contentView
                .findViewById<View>(R.id.popup_cancel) as TextView?

        if(hideCancel)
            // Nothing sets the cancel button back to visible, which holds because hideCancel
            // cannot change after construction.
            cancelView?.visibility = View.GONE
        cancelView?.setOnClickListener(this)

        this.headingView?.text =headerAndMessage.first
        this.messageView?.text = headerAndMessage.second
    }

    /**
     * Performs the same swap and lookups as the Pair overload, taking the heading and message as
     * separate strings.
     */
    fun setPopupContent(popup: View, headerValue: String,messageValue:String) {

        popup.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        this.container.removeAllViews()
        this.container.addView(popup)

        val popUpParent = contentView
                .findViewById<View>(R.id.pop_up_parent_layout) as BoundedRelativeLayout?
        this.headingView = contentView
                .findViewById<View>(R.id.popup_heading) as TextView?
        this.messageView = contentView
                .findViewById<View>(R.id.pop_message) as TextView?
        this.nextView = contentView
                .findViewById<View>(R.id.popup_next) as TextView?
        this.nextView?.setOnClickListener(this)
        this.previousView = contentView
                .findViewById<View>(R.id.popup_previous) as TextView?
        this.previousView?.setOnClickListener(this)
        cancelView = contentView
                .findViewById<View>(R.id.popup_cancel) as TextView?

        if(hideCancel)
            cancelView?.visibility = View.GONE
        cancelView?.setOnClickListener(this)

        this.headingView?.text =headerValue
        this.messageView?.text = messageValue
    }


    /**
     * Passing -1 for width and height keeps the window's current size. The update has effect only
     * while the popup is showing.
     */
    fun updateLocation(position: Int,anchor: View?,xOff:Int,yOff:Int,width: Int, height: Int){
        this.currentPage = position
        this.update(anchor,xOff, yOff,width,height)
    }

    /**
     * Both methods receive the requested neighbouring index, which may fall outside 0 until
     * pageCount.
     */
    interface PopUpCallback {
        fun onNext(position: Int)
        fun onPrevious(position: Int)
    }
}
