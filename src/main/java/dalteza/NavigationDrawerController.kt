/*
 * Builds a NavigationView menu from drawer configuration entries and sends menu taps to a form
 * presenter. Construction registers this object as the drawer and item listener, runs buildMenu,
 * and then fills in and hides parts of the header. buildMenu keeps the entries from the shared
 * master array whose drawer name matches and whose two business rules pass, storing them in
 * menuItems. It then adds entries without a parent as plain items and gives each distinct parent
 * one submenu. onNavigationItemSelected finds entries by comparing the tapped title with each
 * entry's localized caption, so it depends on menuItems that init has already filled.
 */
package dalteza

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.Device_Info_Details
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.FileNotFoundException
import java.net.URL

/**
 * context is cast to Activity in buildMenu, in the icon callbacks and in rule evaluation, so it
 * must be an Activity. hideNavHeader and hideImageNav are read only in init.
 */
class NavigationDrawerController(private val context: Context, private val drawerLayout: DrawerLayout, private val navigationView: NavigationView, private val formViewPresenter: FormViewPresenter, private val drawerName: String, hideNavHeader: Boolean, hideImageNav: Boolean) : DrawerLayout.DrawerListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until buildMenu runs in init, which is why the later !! uses hold once construction has
     * finished. It keeps the surviving entries in master-array order.
     */
    var menuItems: ArrayList<JSONObject>? = null

    init {
        this.drawerLayout.addDrawerListener(this)
        this.navigationView.setNavigationItemSelectedListener(this)
        val image_layout : LinearLayout = navigationView.getHeaderView(0).findViewById(R.id.ll_images)
        val headerlayout : RelativeLayout = navigationView.getHeaderView(0).findViewById(R.id.rl_header)
        val nav_headerlayout : RelativeLayout = navigationView.getHeaderView(0).findViewById(R.id.rl_nav_header)
        // The menu is built before the header text is filled in; the two steps do not depend on
        // each other.
        buildMenu(drawerName)
        val tv_userName : TextView = navigationView.getHeaderView(0).findViewById(R.id.tv_userName)
        val tv_versionNumber : TextView = navigationView.getHeaderView(0).findViewById(R.id.tv_versionNumer)
        val tv_lastLogin : TextView = navigationView.getHeaderView(0).findViewById(R.id.tv_lastLogin)

        if(CopManager.showVersionOnDrawer){
            tv_versionNumber.text = "Ver- 1.1"
        }
        val userData = SessionPrefs.getString2(context,SessionPrefs.instance.userName, "")
        val userImei = Device_Info_Details.getImei(context)

        val profileUrlBuilder = UserDisplayNameResolver(context)
        // The display name is resolved from the stored session user name together with the device
        // IMEI.
        val userName = profileUrlBuilder.resolve(userData,userImei)

        tv_userName.text = userName

        val lastLoginDateTime = SessionPrefs.getString2(context,SessionPrefs.instance.lastLogin, "")

        // A blank stored value leaves tv_lastLogin with whatever text the layout gives it.
        if(!AppUtils2.isBlankValue(lastLoginDateTime)){
            tv_lastLogin.text = lastLoginDateTime
        }

        if(hideNavHeader){

            // This cast assumes the header's parent is a LinearLayout and throws
            // ClassCastException otherwise. The margin values are in pixels.
            val headerParams = headerlayout.layoutParams as LinearLayout.LayoutParams
            headerParams.setMargins(20,20,20,20)//left, top, right, bottom
            nav_headerlayout.visibility = View.GONE

        }

        if(hideImageNav){

            image_layout.visibility = View.GONE

        }


    }

    private fun buildMenu(drawerName: String) {
        val items = navigationView.menu
        val drawerArr = CopManager.navigationDrawerMaster
        menuItems = ArrayList()

        // ==========================================================================================================
        // loop through an array checking the name of the drawer is available
        // ==========================================================================================================
        var jObj: JSONObject
        // size is reused later for each submenu's child count.
        var size = drawerArr.length()
        for (i in 0 until size) {
            try {
                jObj = drawerArr.getJSONObject(i)
                // Business rules are registered for every entry, including entries for other
                // drawers, before the name check runs.
                val messagesRuleArr = jObj.optJSONArray("BUS_VALIDATION_GRP_DFN")
                Utils.addBusinessRules(messagesRuleArr)

                val menuName = jObj.optString("DRAWER_NAME")
                // For example, a drawerName of "main" matches an entry whose DRAWER_NAME is
                // "MAIN".
                if (menuName.equals(drawerName, ignoreCase = true)) {
                    // Both rules are evaluated with an empty map, and the filter rule runs only if
                    // the visibility rule passes.
                    if (ActionFilter.evaluateBusinessRule(context as Activity, HashMap(), jObj.optInt("VISIBILITY_VALID_ID"))) {

                        if (ActionFilter.evaluateBusinessRule(context, HashMap(), jObj.optInt("FILTER_BUSINESS_ID"))) {
                            // both rules passed
                            menuItems!!.add(jObj)
                        }
                    }
                }
            } catch (je: JSONException) {
                // A malformed entry is skipped and the loop continues with the next index.
                je.printStackTrace()
            }

        }

        // ==========================================================================================================
        // loop through the main menu items
        // ==========================================================================================================
        val parents = ArrayList<String>()
        // group id and item id share one counter; each entry takes two slots
        var groupId = 0
        // Top-level items take (id, order) pairs (0,1), (2,3) and so on, and each submenu takes
        // the next pair after them.
        for (`object` in menuItems!!) {
            val parentName = `object`.optString("PARENT_MENU_ITEM")
            val menuName = `object`.optString("MENU_ITEM_CAPTION")
            val localized_caption = Utils.getLocalizedValue(menuName, `object`.opt("LANGUAGE_CAPTIONS"))
            val img_icon : String = `object`.optString("IMAGE_ICON")
            // A blank PARENT_MENU_ITEM marks a top-level item.
            if (AppUtils2.isBlankValue(parentName)) {

                parents.add(parentName)
                // The check uses the localized caption, ignoring case. A skipped entry takes no
                // id, so groupId does not advance for it.
                if(!localized_caption.equals("My Profile",true)){
                    val menuItem = items.add(groupId, groupId, groupId + 1, localized_caption)
                    groupId += 2
                    if(img_icon.contains("http")){

                        // The icon is downloaded off the main thread and set on the UI thread. If
                        // the download fails, the error is logged and the item keeps no icon.
                        Thread(Runnable {
                            try {
                                val url = URL(img_icon)
                                val inputStream = url.openConnection().getInputStream()

                                val bmp = inputStream.use { BitmapFactory.decodeStream(it) }
                                (context as Activity).runOnUiThread(Runnable { menuItem.icon = BitmapDrawable((context as Activity).getResources(), bmp) })
                            } catch (e : Exception) {
                                Logger.logException(e)
                            }
                        }).start()
                    }else{
                        // A value without "http" is treated as a drawable resource name.
                        menuItem.setIcon(AppUtils2.getDrawableResourceId(img_icon, context))
                    }
                }else{
                    continue
                }


            } else {
                // Only the first entry of each parent creates a submenu. Its siblings are already
                // picked up through localMenu, so later siblings are skipped here.
                if (parents.contains(parentName)) {
                    continue
                } else {
                    parents.add(parentName)
                }

                // ==========================================================================================================
                // find all the menu items under the main menu
                // ==========================================================================================================


                val localMenu = menuItems!!.filter { it.optString("PARENT_MENU_ITEM") == parentName }
                // The submenu title is the raw parent name, without localization.
                val group = items.addSubMenu(groupId, groupId, groupId + 1, parentName)
                // ==========================================================================================================
                // add the sub items from the main menu
                // ==========================================================================================================
                var itemId = 0
                size = localMenu.size
                for (i in 0 until size) {
                    val name = localMenu[i].optString("MENU_ITEM_CAPTION")

                    group.add(itemId, itemId + 1, itemId + 1, Utils.getLocalizedValue(name, localMenu[i].opt("LANGUAGE_CAPTIONS")))
                    itemId++

                    if(img_icon.contains("http")) {
                        // img_icon here belongs to the entry that opened this submenu, and the
                        // result is set on the submenu, not on the child item.
                        Thread(Runnable {
                        try {

                            val url = URL(img_icon)
                                val inputStream = url.openConnection().getInputStream()

                                val bmp = inputStream.use { BitmapFactory.decodeStream(it) }
                                (context as Activity).runOnUiThread(Runnable { group.setIcon(BitmapDrawable((context as Activity).getResources(), bmp)) })
                            } catch (e: Exception) {
                                Logger.logException(e)
                            }
                        }).start()
                    }else{

                        group.setIcon(AppUtils2.getDrawableResourceId(img_icon, context))

                    }


                }
                // Advances past the pair used by this submenu, so a submenu opened at 0 leaves the
                // next entry at 2.
                groupId += 2


            }
        }
    }

    /**
     * The four drawer callbacks are required by DrawerListener and do nothing here.
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Every entry whose caption matches the title is handled, so entries that share a caption
        // each reach the presenter.
        for (`object` in menuItems!!) {
            try {
                val name = `object`.optString("MENU_ITEM_CAPTION")
                val localized_caption = Utils.getLocalizedValue(name, `object`.opt("LANGUAGE_CAPTIONS"))
                // A DEBUG entry opens the debug activity and then also passes the check below, so
                // it reaches the presenter as well.
                if(name.equals("DEBUG", ignoreCase = true) && localized_caption.equals(item.title.toString(), ignoreCase = true)){
                    val actionTaskHandler2 = ActionTaskHandler2()
                    actionTaskHandler2.openDebugActivity(context)
                }
                if (localized_caption.equals(item.title.toString(), ignoreCase = true)) {

                    formViewPresenter.showOptionsWithFlag(0, `object`, null, null, "", "", false)
                }
            } catch (e : Exception) {
                Logger.logException(e)
            }
        }
        // The drawer closes whether or not any entry matched.
        drawerLayout.closeDrawer(GravityCompat.START)

        // Returning true lets NavigationView show the tapped item as selected.
        return true
    }


} // NavigationDrawerController
