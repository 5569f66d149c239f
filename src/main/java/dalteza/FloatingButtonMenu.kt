/*
 * Builds a floating action menu from the button definitions in CopManager.buttonMaster, keeping
 * only those in the requested plus group whose visibility rule passes, and routes taps on an item
 * to the presenter. showFloatingMenu must run first: it builds the helper, stores it both on the
 * instance and in the shared companion slot, and registers the click listener. handleItemClick
 * then relies on that helper to check that the menu is expanded and to collapse it. Taps made from
 * the dashboard or list view also reset the Logger parent and child IDs.
 */
package dalteza

import androidx.core.content.ContextCompat
import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import org.json.JSONObject

class FloatingButtonMenu(private val view: View, private val presenter: FormViewPresenter?, val activity: Activity) : FormView {

    companion object {
        /**
         * Shared by all instances: holds the most recently built menu, returned by getMenu.
         */
        private var activeMenu: RapidFloatingActionHelper? = null
        fun getMenu(): RapidFloatingActionHelper? = activeMenu
    }

    /**
     * Menu built by this instance, read by handleItemClick; it stays null until showFloatingMenu
     * finds at least one visible item.
     */
    private var builtMenu: RapidFloatingActionHelper? = null

    fun showFloatingMenu(plusGroupName: String, location: String) {
        val buttonMaster = CopManager.buttonMaster
        // With no button definitions, nothing is built and both menu fields keep their earlier
        // values.
        if (buttonMaster.length() == 0) return

        val floatingLayout = view.findViewById<RapidFloatingActionLayout>(R.id.activity_main_rfal)
        val fabButton = view.findViewById<RapidFloatingActionButton>(R.id.activity_main_rfab)
        val menuBuilder = RapidFloatingActionContentLabelList(activity)
        val menuItems = mutableListOf<RFACLabelItem<*>>()

        for (index in 0 until buttonMaster.length()) {
            val buttonObj = buttonMaster.optJSONObject(index) ?: continue
            // The group match ignores case, so "Plus" and "PLUS" select the same buttons.
            if (!buttonObj.optString("PLUS_GROUP_NAME").equals(plusGroupName, ignoreCase = true)) continue

            // Each group match registers its validation rules and schedules the button row to
            // appear one second later, before visibility is checked, so the row is shown even if
            // every match is then hidden.
            Utils.addBusinessRules(buttonObj.optJSONArray("BUS_VALIDATION_GRP_DFN"))
            Handler().postDelayed({
                activity.findViewById<RelativeLayout>(R.id.rl_button).visibility = View.VISIBLE
            }, 1000)

            val isVisible = ActionFilter.evaluateBusinessRule(activity, HashMap(), buttonObj.optInt("VISIBILITY_VALID_ID"))
            if (!isVisible) continue

            ImageView(activity.applicationContext).setImageResource(IconResources.icons[index])
            val defaultCaption = buttonObj.optString("CAPTION")
            val localizedCaption = Utils.getLocalizedValue(defaultCaption, buttonObj.opt("LANGUAGE_CAPTIONS"))

            val menuItem = RFACLabelItem<JSONObject>().apply {
                setLabel(localizedCaption)
                setResId(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.plus_math)
                setIconNormalColor(ContextCompat.getColor(activity, dataon.decimal.jsfconnectorapp.connector_prod.R.color.fab_color))
                setIconPressedColor(0xFF263238.toInt())
                setLabelSizeSp(14)
                setWrapper(buttonObj)
            }
            menuItems.add(menuItem)
        }

        // If no button passes the filters, it returns before building, so getMenu and builtMenu
        // keep any earlier menu.
        if (menuItems.isEmpty()) return

        menuBuilder.setItems(menuItems)
        menuBuilder.setIconShadowRadius(Utils.dpToPx(5f, activity).toInt())
        menuBuilder.setIconShadowColor(0x888888)
        menuBuilder.setIconShadowDy(Utils.dpToPx(5f, activity).toInt())

        val menu = RapidFloatingActionHelper(activity, floatingLayout, fabButton, menuBuilder)
        menu.build()
        // The shared slot is overwritten by whichever instance builds last.
        activeMenu = menu
        builtMenu = menu

        // Label taps and icon taps both go to handleItemClick with the location given to
        // showFloatingMenu.
        menuBuilder.setOnRapidFloatingActionContentLabelListListener(object : RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<JSONObject> {
            override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<JSONObject>?) {
                handleItemClick(item, location)
            }

            override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<JSONObject>?) {
                handleItemClick(item, location)
            }
        })
    }

    fun handleItemClick(item: RFACLabelItem<JSONObject>?, location: String) {
        // Ignores items that carry no wrapped button definition.
        if (item?.wrapper == null) return
        val isMenuOpen = builtMenu?.obtainRFALayout()?.isExpanded!!
        // Taps that arrive while the menu is collapsed are ignored.
        if (!isMenuOpen) return

        builtMenu?.collapseContent()
        // Hands the wrapped button JSON to the presenter; if the presenter is null, nothing is
        // shown but the logging below still runs.
        presenter?.showOptions(0, item.wrapper, null, null, "")

        // For example, "DASHBOARD" sets the child ID to "DASHBOARD~~DASHBOARD"; any other location
        // leaves Logger unchanged.
        if (location == "DASHBOARD" || location == "LISTVIEW") {
            Logger.refreshParentID()
            Logger.setChildID("$location~~$location")
        }
    }

}
