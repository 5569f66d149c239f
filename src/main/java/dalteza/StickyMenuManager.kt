package dalteza

import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat
import android.app.Activity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Params
import dataon.decimal.R

import java.util.HashMap

import org.json.JSONObject

class StickyMenuManager(
    private val callback: FormViewPresenter?,
    private val activity: Activity,
    private val selectedStickyMenuItem: String,
    private val layoutType: Int,
    private val fallbackImage: String?
) {
    private lateinit var listTopStickyMenu: ArrayList<JSONObject>
    private lateinit var listBottomStickyMenu: ArrayList<JSONObject>
    private var isBottomScrollable = false
    private var isTopScrollable = false
    private var topMenuContainer: View? = null
    private lateinit var parentBottomStickyMenu: View
    private lateinit var llScrollableTop: LinearLayout
    private lateinit var llNotScrollableTop: LinearLayout
    private lateinit var llScrollableBottom: LinearLayout
    private lateinit var llNotScrollableBottom: LinearLayout
    var location: String = "FORM"

    /**
     * Loads the sticky menu based on the name and location.
     * Top items are only kept when the location is "FORM".
     * @param stickyMenuName the name of the sticky menu to be loaded.
     * @param location the location of the sticky menu to be loaded.
     * @return true if the bottom menu has items, false otherwise.
     */
    fun loadStickyMenu(stickyMenuName: String, location: String): Boolean {
        this.location = location
        val stickyMenuMaster = CopManager.StickyMenuMaster
        // Returns before the lists are created. If a first call ends here, the lateinit lists are
        // unset and updateMenuVisibility or the setup methods would throw.
        if (stickyMenuMaster.length() == 0) {
            return false
        }
        listTopStickyMenu = ArrayList()
        listBottomStickyMenu = ArrayList()
        for (i in 0 until stickyMenuMaster.length()) {
            val menu = stickyMenuMaster.optJSONObject(i)
            // Names compare case-insensitively, and array entries that are not objects are
            // skipped.
            if (menu != null && menu.optString("STICKY_MENU_NAME").equals(stickyMenuName, ignoreCase = true)) {
                // Any placement other than TOP, including a missing one, goes to the bottom menu.
                if (menu.optString("SCREEN_PLACEMENT").equals("TOP", ignoreCase = true)) {
                    listTopStickyMenu.add(menu)
                } else {
                    listBottomStickyMenu.add(menu)
                }
            }
        }
        // This runs before sorting and flags, so outside FORM only the bottom menu is built. The
        // top container is hidden when it was found.
        if (location != "FORM") listTopStickyMenu.clear()

        // The containers must be looked up before updateMenuVisibility, which uses
        // parentBottomStickyMenu.
        findMenuContainers()
        // Sorting must come before updateScrollableFlags, which reads the first item.
        // Scrollability therefore comes from the item with the lowest sequence.
        sortMenuItems()
        updateScrollableFlags()
        updateMenuVisibility()
        // Only the bottom menu decides the result, so a menu with only top items returns false.
        return listBottomStickyMenu.isNotEmpty()
    }

    /**
     * Sets up the sticky menu's bottom section.
     *
     * Shows either the horizontally scrollable container or the fixed container,
     * depending on whether the bottom menu is scrollable, and fills it with the
     * bottom menu items.
     */
    fun setupBottomMenu() {
        if (isBottomScrollable) {
            activity.findViewById<HorizontalScrollView>(R.id.sv_sticky_menu_bottom).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.ll_child_not_scrollable_bottom).visibility = View.GONE
            llScrollableBottom = activity.findViewById(R.id.ll_child_scrollable_bottom)
            // Old children are removed first so repeated loads do not stack duplicate items.
            llScrollableBottom.removeAllViews()
            addScrollableItems(false)
        } else {
            activity.findViewById<HorizontalScrollView>(R.id.sv_sticky_menu_bottom).visibility = View.GONE
            llNotScrollableBottom = activity.findViewById(R.id.ll_child_not_scrollable_bottom)
            llNotScrollableBottom.visibility = View.VISIBLE
            llNotScrollableBottom.removeAllViews()
            addMenuItems(false)
        }
    }

    /**
     * Updates the visibility of the sticky menu containers based on whether they have items to display.
     *
     * If the top menu has items to display, its container is made visible and the top menu is set up.
     * Otherwise, the container is made gone.
     *
     * If the bottom menu has items to display, its container is made visible and the bottom menu is set up.
     * Otherwise, the container is made gone.
     */
    fun updateMenuVisibility() {
        // On the dashboard topMenuContainer stays null unless an earlier call elsewhere set it,
        // hence the safe calls.
        if (listTopStickyMenu.isNotEmpty()) {
            topMenuContainer?.visibility = View.VISIBLE
            setupTopMenu()
        } else {
            topMenuContainer?.visibility = View.GONE
        }
        if (listBottomStickyMenu.isNotEmpty()) {
            parentBottomStickyMenu.visibility = View.VISIBLE
            setupBottomMenu()
        } else {
            parentBottomStickyMenu.visibility = View.GONE
        }
    }

    /**
     * Sets up the sticky menu's top section.
     *
     * Shows either the horizontally scrollable container or the fixed container,
     * depending on whether the top menu is scrollable, and fills it with the
     * top menu items.
     */
    fun setupTopMenu() {
        if (isTopScrollable) {
            activity.findViewById<HorizontalScrollView>(R.id.sv_sticky_menu_top).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.ll_child_not_scrollable_top).visibility = View.GONE
            llScrollableTop = activity.findViewById(R.id.ll_child_scrollable_top)
            llScrollableTop.removeAllViews()
            addScrollableItems(true)
        } else {
            activity.findViewById<HorizontalScrollView>(R.id.sv_sticky_menu_top).visibility = View.GONE
            llNotScrollableTop = activity.findViewById(R.id.ll_child_not_scrollable_top)
            llNotScrollableTop.visibility = View.VISIBLE
            llNotScrollableTop.removeAllViews()
            addMenuItems(true)
        }
    }

    /**
     * Finds the menu containers in the activity.
     *
     * The top container is not looked up on the dashboard.
     */
    private fun findMenuContainers() {
        if (location != "DASHBOARD") {
            topMenuContainer = activity.findViewById(R.id.layout_sv_top)
        }
        parentBottomStickyMenu = activity.findViewById(R.id.layout_sv_bottom)
    }

    /**
     * Sorts the menu items for the top and bottom menus based on their sort sequence.
     *
     * The sort sequence for both menus is based on the "SECTION_SORT_SEQ" field.
     */
    private fun sortMenuItems() {
        if (listTopStickyMenu.size > 1) {
            listTopStickyMenu.sortWith(TopMenuSortComparator())
        }
        if (listBottomStickyMenu.size > 1) {
            listBottomStickyMenu.sortWith(BottomMenuSortComparator())
        }
    }

    /**
     * Adds the menu items to the scrollable container of the top or bottom menu.
     *
     * Each item keeps its own width.
     *
     * @param topMenu true if the menu is a top menu, false if it is a bottom menu.
     */
    private fun addScrollableItems(topMenu: Boolean) {
        val list = if (topMenu) listTopStickyMenu else listBottomStickyMenu
        for (i in list.indices) {
            val inflater = activity.layoutInflater
            val itemView = inflater.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.layout_sticky_menu_child, null, false)
            val imageView = itemView.findViewById<View>(R.id.iv_item_sticky_menu)
            val textView = itemView.findViewById<TextView>(R.id.tv_item_sticky_menu)
            val rulePayload = list[i]
            bindMenuItem(itemView, imageView, textView, rulePayload)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  // Width
                LinearLayout.LayoutParams.MATCH_PARENT // Height
            )
            // Margin and padding are raw pixels, not dp.
            params.setMargins(0, 0, 10, 0)
            itemView.setPadding(10, 10, 10, 10)
            itemView.layoutParams = params
            if (topMenu) {
                llScrollableTop.addView(itemView)
            } else {
                llScrollableBottom.addView(itemView)
            }
        }
    }

    /**
     * Updates the scrollable flags for the top and bottom menus based on the
     * "IS_SCROLLABLE" field of their first item.
     */
    private fun updateScrollableFlags() {
        // A flag only changes for a non-empty list. When it keeps its old value, that menu is not
        // set up, so the value is unused.
        if (listBottomStickyMenu.isNotEmpty()) {
            isBottomScrollable = listBottomStickyMenu[0].optString("IS_SCROLLABLE").equals("Y", ignoreCase = true)
        }
        if (listTopStickyMenu.isNotEmpty()) {
            isTopScrollable = listTopStickyMenu[0].optString("IS_SCROLLABLE").equals("Y", ignoreCase = true)
        }
    }

    /**
     * Adds the menu items to the non-scrollable container of the top or bottom menu.
     *
     * For layout type 2 the first five bottom menu items are bound to the bottom navigation
     * views of the activity instead; otherwise every item gets an equal share of the width.
     *
     * @param topMenu true if the menu is a top menu, false if it is a bottom menu.
     */
    private fun addMenuItems(topMenu: Boolean) {
        val list = if (topMenu) listTopStickyMenu else listBottomStickyMenu
        // Only the first five items are shown here and any further items are ignored. With fewer
        // items, the unused slots keep their layout state.
        if (layoutType == 2 && !topMenu) {
            val containerParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            )
            containerParams.bottomMargin = Utils.dpToPx(58f, activity).toInt()
            activity.findViewById<LinearLayout>(R.id.ll_main).layoutParams = containerParams
            activity.findViewById<View>(R.id.fab).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.bar).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.bottomNavigation).visibility = View.VISIBLE

            val itemView1 = activity.findViewById<View>(R.id.v_item_1)
            val itemView2 = activity.findViewById<View>(R.id.v_item_2)
            val itemView3 = activity.findViewById<View>(R.id.fab)
            val midMenu = activity.findViewById<View>(R.id.midMenu)
            val itemView4 = activity.findViewById<View>(R.id.v_item_4)
            val itemView5 = activity.findViewById<View>(R.id.v_item_5)

            // Bind the first item
            if (list.isNotEmpty()) {
                val imageView = itemView1.findViewById<ImageView>(R.id.iv_item_1)
                val textView = itemView1.findViewById<TextView>(R.id.tv_item_1)
                bindMenuItem(itemView1, imageView, textView, list[0])
            }

            // Bind the second item
            if (list.size > 1) {
                val imageView = itemView2.findViewById<ImageView>(R.id.iv_item_2)
                val textView = itemView2.findViewById<TextView>(R.id.tv_item_2)
                bindMenuItem(itemView2, imageView, textView, list[1])
            }

            // Bind the middle item to both the fab and the middle menu, without caption
            if (list.size > 2) {
                // itemView3 is the fab itself, and findViewById on a view returns that view when
                // the id matches. So imageView is the fab, and imageView2 is midMenu.
                val imageView = itemView3.findViewById<View>(R.id.fab)
                bindMenuItem(itemView3, imageView, null, list[2])
                val imageView2 = midMenu.findViewById<View>(R.id.midMenu)
                bindMenuItem(midMenu, imageView2, null, list[2])
            }

            // Bind the fourth item
            if (list.size > 3) {
                val imageView = itemView4.findViewById<ImageView>(R.id.iv_item_4)
                val textView = itemView4.findViewById<TextView>(R.id.tv_item_4)
                bindMenuItem(itemView4, imageView, textView, list[3])
            }

            // Bind the fifth item
            if (list.size > 4) {
                val imageView = itemView5.findViewById<ImageView>(R.id.iv_item_5)
                val textView = itemView5.findViewById<TextView>(R.id.tv_item_5)
                bindMenuItem(itemView5, imageView, textView, list[4])
            }
        } else {
            for (i in list.indices) {
                val inflater = activity.layoutInflater
                val itemView = inflater.inflate(dataon.decimal.jsfconnectorapp.connector_prod.R.layout.layout_sticky_menu_child, null, false)
                val imageView = itemView.findViewById<ImageView>(R.id.iv_item_sticky_menu)
                val textView = itemView.findViewById<TextView>(R.id.tv_item_sticky_menu)
                val rulePayload = list[i]
                bindMenuItem(itemView, imageView, textView, rulePayload)
                // Zero width with weight 1 splits the row equally. For example, four items each
                // get a quarter of the width left after margins.
                val params = LinearLayout.LayoutParams(
                    0,  // Width set to 0
                    LinearLayout.LayoutParams.MATCH_PARENT, // Height
                    1.0f // Equal weight: Each item takes up an equal amount of space
                )
                params.setMargins(0, 0, 10, 0)
                itemView.setPadding(10, 10, 10, 10)
                itemView.layoutParams = params
                if (topMenu) {
                    llNotScrollableTop.addView(itemView)
                } else {
                    llNotScrollableBottom.addView(itemView)
                }
            }
        }
    }

    /**
     * Fills a menu item view from its definition: caption, icon, visibility and
     * disabled state from the business rules, click handling and the selected style.
     */
    fun bindMenuItem(
        menuItem: View,
        iv: View,
        tv: TextView?,
        rulePayload: JSONObject,
    ): View? {
        val showCaption = rulePayload.optString("SHOW_CAPTION")
        val defaultCaption = rulePayload.optString("MENU_ITEM_CAPTION")
        val caption = Utils.getLocalizedValue(defaultCaption, rulePayload.opt("LANGUAGE_CAPTIONS"))
        val imageIcon = rulePayload.optString("IMAGE_ICON")
        val designerCaption = rulePayload.optString("DESIGNER_CAPTION")
        val visibilityValidId = rulePayload.optInt("VISIBILITY_VALID_ID")
        val disableValidId = rulePayload.optInt("DISABLE_VALID_ID")
        // The item's rule definitions are registered before either of its rules is evaluated.
        Utils.addBusinessRules(rulePayload.optJSONArray("BUS_VALIDATION_GRP_DFN"))
        val isVisible: Boolean =
            ActionFilter.evaluateBusinessRule(activity, HashMap(), visibilityValidId)
        // An id of 0 means there is no disable rule. Visibility has no such shortcut and is always
        // evaluated.
        val isDisabled = disableValidId != 0 && ActionFilter.evaluateBusinessRule(
            activity, HashMap(), disableValidId
        )
        val showCaptionBool = showCaption.equals("Y", ignoreCase = true)
        if (showCaptionBool) {
            tv?.visibility = View.VISIBLE
            tv?.text = caption
        } else {
            tv?.visibility = View.GONE
        }
        if (iv is ImageView) {
            // An empty icon keeps its space (INVISIBLE). A blank but non-empty icon such as "  "
            // reaches loadImage and is removed (GONE).
            if (!AppUtils2.isNullOrEmptyValue(imageIcon)) {
                loadImage(imageIcon, iv)
            } else {
                iv.visibility = View.INVISIBLE
            }
        }
        menuItem.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The item's definition is passed as both the action and the current control data. Nothing
        // happens when callback is null.
        menuItem.setOnClickListener {
            val params = Params()
            params.action = rulePayload
            params.currentControlData = rulePayload
            callback?.applyParams(params)
        }
        // Must come after setOnClickListener, which makes the view clickable again. A disabled
        // item stays visible and keeps its listener.
        if (isDisabled) {
            menuItem.isClickable = false
        }
        //SELECTED STYLE
        if (selectedStickyMenuItem.equals(designerCaption, ignoreCase = true) && !AppUtils2.isNullOrEmptyValue(selectedStickyMenuItem)) {
            applySelectedStyle(menuItem, iv, tv)
        }
        return menuItem
    }

    /**
     * Loads the icon from a URL when it contains "http", otherwise from a drawable
     * resource of that name; a blank icon hides the image view.
     */
    fun loadImage(imageIcon: String, iv: ImageView) {
        if (!AppUtils2.isBlankValue(imageIcon)) {
            // Any icon containing "http", including https URLs, is loaded remotely with a
            // placeholder. All other values are treated as drawable names.
            if (imageIcon.contains("http")) {
                Picasso.get().load(imageIcon)
                    .placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.ic_image_not_found).into(iv)
            } else {
                iv.setImageResource(AppUtils2.getDrawableResourceId(imageIcon, activity))
            }
        } else {
            iv.visibility = View.GONE
        }
    }

    /**
     * Marks the item as the selected one: it can no longer be clicked and is
     * highlighted, and its icon is replaced by the fallback image when one is set.
     */
    fun applySelectedStyle(
        menuItem: View,
        iv: View,
        tv: TextView?,
    ) {
        // A disabled view ignores taps, so the listener set in bindMenuItem does not fire for the
        // selected item.
        menuItem.isEnabled = false
        menuItem.isClickable = false
        // Layout type 2 tints only the caption, so a captionless item such as the middle one gets
        // no highlight.
        if (layoutType != 2) {
            menuItem.setBackgroundColor(
                ContextCompat.getColor(
                    activity, dataon.decimal.jsfconnectorapp.connector_prod.R.color.sticky_menu_selected
                )
            )
        } else if (tv != null) {
            tv.setTextColor(
                ContextCompat.getColor(
                    activity, com.zentelin.decimaltimeanddatepicker.R.color.colorPrimary
                )
            )
        }
        // This runs after bindMenuItem has loaded the normal icon, so the fallback image replaces
        // it.
        if (!AppUtils2.isBlankValue(fallbackImage) && iv is ImageView) {
            loadImage(fallbackImage!!, iv)
        }
    }

    class TopMenuSortComparator : java.util.Comparator<JSONObject> {
        override fun compare(lhs: JSONObject, rhs: JSONObject): Int {
            // All non-digits are dropped before parsing, so "A10" sorts as 10 and "1.5" as 15. A
            // value with no digits counts as 1 and ties with sequence 1. Digits beyond Int range,
            // such as eleven nines, make toInt throw.
            val l = lhs.optString("SECTION_SORT_SEQ").replace("\\D".toRegex(), "")
            val left = when {
                l.trim().isEmpty() -> 1
                else -> l.toInt()
            }
            val r = rhs.optString("SECTION_SORT_SEQ").replace("\\D".toRegex(), "")
            val right = when {
                r.trim().isEmpty() -> 1
                else -> r.toInt()
            }
            // sortWith is stable, so items with equal sequence keep their order from the master
            // list.
            return compareValues(left, right)
        }
    }

    class BottomMenuSortComparator : java.util.Comparator<JSONObject> {
        override fun compare(lhs: JSONObject, rhs: JSONObject): Int {
            // Same parsing rules as TopMenuSortComparator.
            val l = lhs.optString("SECTION_SORT_SEQ").replace("\\D".toRegex(), "")
            val left = when {
                l.trim().isEmpty() -> 1
                else -> l.toInt()
            }
            val r = rhs.optString("SECTION_SORT_SEQ").replace("\\D".toRegex(), "")
            val right = when {
                r.trim().isEmpty() -> 1
                else -> r.toInt()
            }
            return compareValues(left, right)
        }
    }
}
