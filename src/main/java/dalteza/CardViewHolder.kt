/*
 * Binds one data row of a list to a card view. bindCard stores the context, presenter and row,
 * fills seven fixed reference text views from the card definition, and lays out definition entries
 * from index 7 onward as a grid inside body1Layout. It can also attach a nested horizontal list, a
 * popup menu and click listeners that pass actions to a CardActionHandler. The helpers read the
 * context, formPresenter and priKeyObject fields, so bindCard must assign them before any helper
 * runs. The helpers also cast the context to Activity.
 */
package dalteza

import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R.Color2
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor keeps templateId and secondaryKey unchanged and forwards them to every
 * CardActionHandler and CardItemAdapter this holder creates.
 */
class CardViewHolder(adapterContext: LvCardAdapter,view: View,templateId: String?,secondaryKey: String?)
    : RecyclerView.ViewHolder(view) {
    /**
     * Replaced on each bind; its getSelectedValues result is the input to every business-rule
     * check in this holder.
     */
    private var formPresenter: FormViewPresenter? = null
    /**
     * Rebuilt on each bind; the click and popup handlers dereference it with !!, so they depend on
     * bindCard having run first.
     */
    private var actionListener: ActionListener? = null
    private val templateId: String?
    private val secondaryKey: String?
    private var rowsByIndex: HashMap<Int,ArrayList<JSONObject>> = HashMap()
    /**
     * Also keyed by adapter position; an empty map hides the menu image, and otherwise it supplies
     * the popup actions for a row.
     */
    private var subRowsByIndex: HashMap<Int,ArrayList<JSONObject>> = HashMap()
    /**
     * Null until bindCard runs; the text factories use it with !!, so no cell may be built before
     * a bind.
     */
    private var context: Context? = null
    /**
     * The JSON row for the current position; getAttributeValue and bindField read values from it,
     * so it is assigned before those calls.
     */
    private lateinit var priKeyObject: JSONObject

    // ===== ui elements =====
    private val boldTextSize = 15f
    private val regularTextSize = 14f
    private val smallTextSize = 13f

    /**
     * Receives the grid rows from layoutItems; because it is nullable, layoutItems skips adding
     * rows if the layout has no view with that id.
     */
    private var body1Layout: LinearLayout? = view.findViewById(IdResources.ll_body1)
    /**
     * The seven reference views are filled by bindField under the keys V_REF_KEY_1 through
     * V_REF_KEY_7.
     */
    private val refKey1: TextView = view.findViewById(IdResources.ref_key1)
    private val refKey2: TextView = view.findViewById(IdResources.ref_key2)
    private val refKey3: TextView = view.findViewById(IdResources.ref_key3)
    private val refKey4: TextView = view.findViewById(IdResources.ref_key4)
    private val refKey5: TextView = view.findViewById(IdResources.ref_key5)
    private val refKey6: TextView = view.findViewById(IdResources.ref_key6)
    private val refKey7: TextView = view.findViewById(IdResources.ref_key7)
    /**
     * Shown or hidden together with bodyLayout, depending on whether rowsByIndex has entries.
     */
    private var recyclerView: RecyclerView = view.findViewById(IdResources.recycler_listview_hor_ver)
    private var bodyLayout: LinearLayout = view.findViewById(IdResources.ll_body)
    /**
     * Cleared on every collectOverflowItems call.
     */
    private var items = arrayListOf<JSONObject>()
    /**
     * Holds the definition entries from index 7 onward and is rebuilt on each bind before
     * layoutItems reads it.
     */
    private var overflowItems = arrayListOf<JSONObject>()
    private val menuImage: ImageView = itemView.findViewById(IdResources.menuImageView)
    /**
     * Computed on each read: HORIZONTAL while rowsByIndex holds any entry, VERTICAL when it is
     * empty.
     */
    private val orientation: Int get() = if (rowsByIndex.size > 0) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL

    init {
        this.templateId = templateId
        this.secondaryKey = secondaryKey
    }

    // ================= Bind =================
    fun bindCard(
        holder: RecyclerView.ViewHolder, mContext: Context,jsonArrayLvCardDfn: JSONArray,
        dbAppData: JSONArray,arrActionPerformed: ArrayList<JSONObject>?,
        formPresenter: FormViewPresenter?,isCollapsible: String,
        maxRowItems: String,arrayListHab: HashMap<Int, ArrayList<JSONObject>>,
        arrayListNav: HashMap<Int, ArrayList<JSONObject>>,collapsedByDefault: String) {
        // Stored first because every helper called below reads these fields rather than taking
        // them as parameters.
        this.context = mContext
        this.formPresenter = formPresenter
        rowsByIndex = arrayListHab
        subRowsByIndex = arrayListNav
        // A new handler is built on each bind so it carries this bind's context and presenter;
        // setData then gives it the row and its position.
        actionListener = CardActionHandler(mContext, formPresenter, templateId, secondaryKey)
        // Must run before layoutItems, which renders the list built here.
        collectOverflowItems(jsonArrayLvCardDfn)
        // Assigned before bindField and layoutItems because both read attribute values from this
        // row; getJSONObject throws JSONException if the entry is not an object.
        priKeyObject = dbAppData.getJSONObject(holder.adapterPosition)

        (actionListener as CardActionHandler).setData(secondaryKey,templateId, dbAppData.get(holder.adapterPosition), adapterPosition)

        // Keyed by CARD_COMPONENT; if two entries share a key, the later one overwrites the
        // earlier.
        val map = mapCardComponents(jsonArrayLvCardDfn)
        // A component key missing from the map binds against an empty JSONObject, so every opt
        // lookup inside bindField returns its default.
        bindField(mContext, priKeyObject, map,refKey1, null,"V_REF_KEY_1")
        bindField(mContext,priKeyObject, map,refKey2, null,"V_REF_KEY_2")
        bindField(mContext,priKeyObject, map,refKey3, null,"V_REF_KEY_3")
        bindField(mContext,priKeyObject, map,refKey4, null,"V_REF_KEY_4")
        bindField(mContext,priKeyObject, map,refKey5, null,"V_REF_KEY_5")
        bindField(mContext,priKeyObject, map,refKey6, null,"V_REF_KEY_6")
        bindField(mContext,priKeyObject, map,refKey7, null,"V_REF_KEY_7")
        // maxRowItems must parse as a positive integer: toInt throws on other text, and zero would
        // make the row arithmetic in layoutItems divide by zero.
        layoutItems(overflowItems,maxRowItems.toInt(),false)


        // The nested list is built only when the rows map has entries; otherwise both containers
        // are hidden.
        if (arrayListHab.size > 0) {

            val index = adapterPosition

            // The row is re-parsed from its string form so ARRAY_POSITION can be read with optInt.
            val item =
                JSONObject(dbAppData.get(holder.adapterPosition).toString())
            val pos =
                item.optInt("ARRAY_POSITION", -1)

            // Use item-level pos if present, otherwise fallback to adapterPosition
            val finPos = if (pos >= 0) pos else index
            // Example: ARRAY_POSITION 3 at adapter position 5 gives 3; if the key is absent,
            // optInt returns -1 and 5 is used.
            setupRecycler(recyclerView, dbAppData.get(holder.adapterPosition),finPos)
        }else{
            recyclerView.visibility = View.GONE
            bodyLayout.visibility = View.GONE
        }

        if (arrayListNav.size == 0){
            menuImage.visibility = View.GONE
        }

        // The options are looked up at click time using the current adapter position, and an entry
        // must exist for that position because of the !!.
        menuImage
            .setOnClickListener { view ->
                val options =
                    arrayListNav[adapterPosition]

                showPopupMenu(
                    mContext,
                    view,
                    options!!,
                    holder.adapterPosition,
                    dbAppData
                )
            }

        // Every action entry whose LV_ACTION_TYPE exactly equals "SINGLE CLICK" is dispatched, in
        // list order, so two matching entries fire twice; arrActionPerformed must be non-null when
        // a click arrives.
        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onSingleClick(v: View) {
                for (i in 0 until arrActionPerformed!!.size) {
                    val obj = arrActionPerformed[i]
                    if (obj.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                        try {
                            actionListener!!
                                .onSingleClick(
                                    holder.adapterPosition,
                                    obj, dbAppData.get(holder.adapterPosition)
                                )
                        } catch (e: JSONException) {
                            // A JSONException from one action is logged, and the loop goes on to
                            // the next action.
                            Logger.logException(e)
                        }
                    }
                }
            }

            // Same dispatch as the single-click case, but matching "DOUBLE CLICK" exactly, case
            // included.
            override fun onDoubleClick(v: View) {
                for (i in 0 until arrActionPerformed!!.size) {
                    val obj = arrActionPerformed[i]
                    if (obj.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                        try {
                            actionListener!!
                                .onDoubleClick(
                                    holder.adapterPosition,
                                    obj, dbAppData.get(holder.adapterPosition)
                                )
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        })
    }

    // ================= UI HELPERS =================

    private fun layoutItems(items: ArrayList<JSONObject>, spanCount: Int, hasMultipleSections: Boolean = false) {
        // Builds the grid with ceil(total / spanCount) rows; for example, 7 items with spanCount 3
        // give 7 % 3 = 1, so 2 + 1 = 3 rows holding items 0-2, 3-5 and 6.
        val container: LinearLayout? = body1Layout
        val totalItems = items.size
        container?.removeAllViews()
        val rows = if (totalItems % spanCount == 0) totalItems / spanCount else totalItems / spanCount + 1
        var itemIndex = 0

        for (r in 0 until rows) {
            // Each row is a horizontal, full-width LinearLayout, and its cells share its width
            // through weight.
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            for (c in 0 until spanCount) {
                // The last row can hold fewer than spanCount cells; since every cell has weight 1,
                // the remaining cells spread across the full width.
                if (itemIndex < totalItems) {

                    val data = items[itemIndex]
                    // Only the exact value "N" hides an item; a missing key gives "", which counts
                    // as visible.
                    val isVisible = data.optString("DEFAULT_VISIBILITY") != "N"

                    val shouldUseBoldFont = data.optString("IS_BOLD") == "Y"

                    if (isVisible){
                    row.addView(createCell(hasMultipleSections, shouldUseBoldFont,
                        getAttributeValue(data),
                        getComponentIcon(data),
                        getComponentLabel(data)))}

                    // The index advances even for hidden items, so a hidden item still uses up its
                    // slot and its row ends up with fewer cells.
                    itemIndex++
                }
            }
            // The row is added even when every item in it is hidden, leaving an empty row.
            container?.addView(row)
        }
    }

    /**
     * If the business rule fails, the icon comes from FAILURE_COMPONENT_ICON instead; a missing
     * BR_VALIDATION_ID reaches the rule check as 0 through optInt.
     */
    private fun getComponentIcon(obj: JSONObject): String {
        var iconRes = obj.optString("COMPONENT_ICON")
        val isRuleValid = ActionFilter
            .evaluateBusinessRule(
                context as Activity, formPresenter?.getSelectedValues(), obj.optInt("BR_VALIDATION_ID"))
        if (!isRuleValid){
            iconRes = obj.optString("FAILURE_COMPONENT_ICON")
        }
        return iconRes
    }

    /**
     * Returns the localized label only when SHOW_LABEL equals "Y", ignoring case; otherwise it
     * returns an empty string, so the label view shows nothing.
     */
    private fun getComponentLabel(obj: JSONObject): String {

        val label = obj.optString("COMPONENT_LABEL")
        val translatedLabel =
            Utils.getLocalizedValue(label,obj.opt("COMPONENT_LABEL_LANGUAGES"))

        val showLabel = obj.optString("SHOW_LABEL")
        return if (showLabel.equals("Y", true)) translatedLabel else ""
    }

    /**
     * With width 0 and weight 1, cells split the row equally. The left margin, in pixels, is 75
     * when AppUtils2 reports the label null or empty, and 15 otherwise.
     */
    private fun createCell(hasMultipleSections: Boolean, shouldUseBoldFont: Boolean, attrValue: String, iconRes: String, compLabe: String?): LinearLayout {

        val cell = LinearLayout(context)

        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

        if (AppUtils2.isNullOrEmptyValue(compLabe)){
            params.setMargins(75, 10, 0, 10) }
        else {
            params.setMargins(15, 10, 0, 10)
        }

        cell.layoutParams = params
        cell.addView(createLabeledRow(hasMultipleSections,shouldUseBoldFont, attrValue, iconRes, compLabe))
        return cell
    }

    /**
     * Children are added in the order icon, label, value, and are centred vertically within the
     * row.
     */
    private fun createLabeledRow(hasMultipleSections: Boolean, shouldUseBoldFont: Boolean, attrValue: String, iconRes: String, compLabe: String?): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.setVerticalGravity(android.view.Gravity.CENTER)

        val label = createText(hasMultipleSections, shouldUseBoldFont,compLabe)
        val value = createText(hasMultipleSections,shouldUseBoldFont,attrValue)
        val icon = ImageView(context)

        // The icon is fixed at 25 by 25 pixels with 5-pixel side margins.
        val iconParams = LinearLayout.LayoutParams(25, 25)
        iconParams.setMargins(5, 0, 5, 0)
        icon.layoutParams = iconParams
        loadIcon(iconRes,icon)

        row.addView(icon)
        row.addView(label)
        row.addView(value)
        return row
    }

    /**
     * Bold takes precedence over medium, and medium over light.
     */
    private fun createText(hasMultipleSections: Boolean, shouldUseBoldFont: Boolean, text: String?) =
        when {
            shouldUseBoldFont -> createBoldText(text)
            hasMultipleSections -> createMediumText(text)
            else -> createLightText(text)
        }

    /**
     * The text colour depends on BuildConfig.USE_BG_IMAGE; the bundled bold font is used on API 26
     * and above, and Typeface.DEFAULT_BOLD below that.
     */
    private fun createBoldText(text: String?) = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, 5, 0) }
        this.text = text
        val appBgColor = if (BuildConfig.USE_BG_IMAGE) Color2.white else R.color.black
        setTextColor(ContextCompat.getColor(this@CardViewHolder.context!!, appBgColor))
        textSize = boldTextSize
        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ResourcesCompat.getFont(this@CardViewHolder.context!!,R.font.work_sans_bold)
        else Typeface.DEFAULT_BOLD
    }

    /**
     * Below API 26 the TextView keeps its default typeface.
     */
    private fun createLightText(text: String?) = TextView(context).apply {
        layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, 5, 0) }
        textSize = smallTextSize
        this.text = text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = ResourcesCompat.getFont(this@CardViewHolder.context!!, R.font.work_sans)
        }

        val appBgColor = if (BuildConfig.USE_BG_IMAGE) R.color.white_grey else R.color.black
        setTextColor(ContextCompat.getColor(this@CardViewHolder.context!!, appBgColor))
    }

    /**
     * Uses the regular size and the medium font on API 26 and above, and Typeface.DEFAULT below
     * that.
     */
    private fun createMediumText(text: String?) = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, 5, 0) }
        this.text = text
        val appBgColor = if (BuildConfig.USE_BG_IMAGE) R.color.white_grey else R.color.black
        setTextColor(ContextCompat.getColor(this@CardViewHolder.context!!, appBgColor))
        textSize = regularTextSize
        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ResourcesCompat.getFont(this@CardViewHolder.context!!, R.font.work_sans_medium)
        else Typeface.DEFAULT
    }

    /**
     * Applies the same rule swap as getComponentIcon, then resolves the chosen attribute id
     * against priKeyObject.
     */
    private fun getAttributeValue(mainObj: JSONObject): String {
        var attrId = mainObj.optString("ATTRIBUTE_ID")
        val isRuleValid = ActionFilter
            .evaluateBusinessRule(
                context as Activity, formPresenter?.getSelectedValues(), mainObj.optInt("BR_VALIDATION_ID"))
        if (!isRuleValid){
            attrId = mainObj.optString("FAILURE_ATTRIBUTE_ID")
        }
        return Utils.getNestedValue(priKeyObject, attrId)
    }

    /**
     * A blank name hides the image. A name containing "http" is loaded by Picasso, with the
     * launcher icon as both placeholder and error image. Any other name is resolved through
     * AppUtils2.getDrawableResourceId.
     */
    private fun loadIcon(iconRes: String, img: ImageView) {
        if (!AppUtils2.isBlankValue(iconRes)) {
            img.visibility = View.VISIBLE
            if (iconRes.contains("http")){
                Picasso.get().load(iconRes).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(img)
            }else{
                img.setImageResource(AppUtils2.getDrawableResourceId(iconRes, context))
            }
        }else{ img.visibility = View.GONE }
    }

    /**
     * Skips the first seven definition entries; for a length of 10, entries 7, 8 and 9 are
     * collected. The cast throws if an entry is not a JSONObject.
     */
    @Throws(JSONException::class)
    private fun collectOverflowItems(jsonArrayLvCardDfn: JSONArray) {
        items.clear()
        this.overflowItems.clear()
        for (i in 7 until jsonArrayLvCardDfn.length()) {
            this.overflowItems.add(jsonArrayLvCardDfn[i] as JSONObject)
        }
    }

    /**
     * Shows both containers and gives CardItemAdapter the list stored for the current adapter
     * position (null if none), together with the row and the position chosen in bindCard.
     */
    private fun setupRecycler(recycler: RecyclerView, subItem: Any, position: Int) {
        recycler.visibility =  View.VISIBLE
        bodyLayout.visibility = View.VISIBLE

        val orientation = orientation
        recycler.layoutManager = LinearLayoutManager(context,orientation,false)

        recycler.adapter = if (orientation == LinearLayoutManager.HORIZONTAL){
            CardItemAdapter(
                context, rowsByIndex[adapterPosition],
                formPresenter,
                subItem,
                templateId,
                secondaryKey,
                position
            )
        }else{
            CardItemAdapter(
                context, subRowsByIndex[adapterPosition],
                formPresenter,
                subItem,
                templateId,
                secondaryKey,
                position
            )
        }
    }

    /**
     * Adds one menu item per action, titled by its LV_ACTION_TYPE. A tap dispatches every action
     * whose type matches the title, ignoring case, through onSingleClick whatever the type, and
     * returns true to mark the tap as handled.
     */
    private fun showPopupMenu(context: Context, anchor: View, actions: ArrayList<JSONObject>,position: Int,itemArray: JSONArray) {
        val popup = PopupMenu2(context, anchor)
        for (action  in actions) {
            popup.menu.add(action.optString("LV_ACTION_TYPE"))
        }
        popup.setOnMenuItemClickListener { item ->

            for (action  in actions) {
                val lvAction: String = action.optString("LV_ACTION_TYPE")

                if (lvAction.equals(item.title.toString(), true)){

                    try {
                        actionListener!!
                            .onSingleClick(
                                position,
                                action, itemArray.get(position)
                            )
                    } catch (e: JSONException) {
                        // A JSONException is printed, and the remaining actions are still checked.
                        e.printStackTrace() } } } ;

            true }; popup.show()
    }

    /**
     * Entries that are not objects are logged and skipped; an entry without CARD_COMPONENT is
     * stored under the key "".
     */
    private fun mapCardComponents(jsonArrayLvCardDfn: JSONArray): HashMap<String, JSONObject> {
        val map = HashMap<String, JSONObject>()
        for (i in 0 until jsonArrayLvCardDfn.length()) {
            try {
                val item = jsonArrayLvCardDfn.getJSONObject(i)
                val key = item.optString("CARD_COMPONENT")
                map[key] = item
            } catch (e: JSONException) {
                Logger.logException(e)
            }
        };return map
    }

    /**
     * Every call in bindCard passes null for imageView, so the icon step is skipped for the
     * reference views.
     */
    private fun bindField(context: Context,  mainObj: JSONObject, map: HashMap<String, JSONObject>, textView: TextView, imageView: ImageView?, componentKey: String) {

        val item: JSONObject = (if (map.containsKey(componentKey)) map[componentKey] else JSONObject())!!
        var attrId = item.optString("ATTRIBUTE_ID")
        var iconRes = item.optString("COMPONENT_ICON")
        val isRuleValid = ActionFilter
            .evaluateBusinessRule(
                context as Activity, formPresenter?.getSelectedValues(), item.optInt("BR_VALIDATION_ID"))
        // A failed rule swaps both the attribute id and the icon for their failure variants.
        if (!isRuleValid){
            attrId = item.optString("FAILURE_ATTRIBUTE_ID")
            iconRes = item.optString("FAILURE_COMPONENT_ICON")
        }

        val label = item.optString("COMPONENT_LABEL")
        val translatedLabel =
            Utils.getLocalizedValue(label,item.opt("COMPONENT_LABEL_LANGUAGES"))

        val showLabel = item.optString("SHOW_LABEL")
        val value = Utils.getNestedValue(mainObj, attrId)

        // Visibility is checked under its own rule id, independently of the value rule above.
        val visibilityValidationId =  ActionFilter.evaluateBusinessRule(context as Activity, formPresenter?.getSelectedValues(),item.optInt("VISIBILITY_VALIDATION_ID"))

        textView.text = value

        if (imageView != null) {
            loadIcon(iconRes, imageView)
        }

        // Prefixes the translated label with a space; for example, label "Qty" with value "5"
        // shows "Qty 5".
        if (showLabel.equals("Y", true)){
            textView.text = "$translatedLabel $value"
        }

        // The blank check tests the raw value, not the prefixed text, so a blank value hides the
        // view even when its label is shown; INVISIBLE still keeps its space in the layout.
        if (AppUtils2.isBlankValue(value) || visibilityValidationId == false){
            textView.visibility = View.INVISIBLE
        }else{
            textView.visibility = View.VISIBLE
        }
    }
}
