/*
 * Fills a recycled product card from one row of a JSON array and wires its click handling. For
 * each of eight V_REF_KEY entries, bindProduct looks up a config object, reads its ATTRIBUTE_ID,
 * and fetches the row's value through Utils.getNestedValue. It then shows or hides the matching
 * view; the three price fields go through bindPriceViews, which decides what the two price views
 * display. After binding, the single-click, double-click and long-press listeners scan
 * arrActionPerformed for entries whose LV_ACTION_TYPE matches and forward each one to the
 * CardActionHandler that bindProduct stored in actionListener. notifyItemAction relies on
 * bindProduct having set that listener first.
 */
package dalteza

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R
import dataon.decimal.Utility.Logger
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * sourceId and sourceType are only passed on to the CardActionHandler built in bindProduct.
 */
class ProductViewHolder(itemView: View, val sourceId: String?, val sourceType: String?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until bindProduct runs, then replaced by a new CardActionHandler on every bind, so the
     * listeners always use the context and presenter from the latest bind.
     */
    var actionListener: ActionListener? = null

    init {
        HashMap<String, JSONArray>()
        HashMap<String, HashMap<String, String>>()
    }

    // Product card view fields
    val productImage: ImageView = itemView.findViewById(R.id.iv_product)
    val companyText: TextView = itemView.findViewById(R.id.tv_product_comp)
    val nameText: TextView = itemView.findViewById(R.id.tv_product_name)
    /**
     * Despite its name, bindPriceViews uses this view for the original price, shown struck
     * through, while priceText shows the discounted price.
     */
    val discountPriceText: TextView = itemView.findViewById(R.id.tv_dscnt_price)
    val priceText: TextView = itemView.findViewById(R.id.tv_price)
    val percentOffText: TextView = itemView.findViewById(R.id.tv_prcnt_off)
    val emiText: TextView = itemView.findViewById(R.id.tv_emi)
    val emiAmountText: TextView = itemView.findViewById(R.id.tv_emi_amnt)

    fun bindProduct(
        holder: RecyclerView.ViewHolder,
        context: Context,
        jsonObjectHashMap: HashMap<String, JSONObject>,
        dbAppData: JSONArray,
        arrActionPerformed: ArrayList<JSONObject>,
        formPresenter: FormViewPresenter?,
        arrayListHab: HashMap<Int, ArrayList<JSONObject>>,
        arrayListNav: HashMap<Int, ArrayList<JSONObject>>
    ) {
        actionListener = CardActionHandler(context, formPresenter, sourceId, sourceType)

        try {
            // getJSONObject throws JSONException for an out-of-range position, including -1 when
            // the holder is detached from the adapter. That jumps to the outer catch, so no view
            // is updated but the listeners below are still attached.
            val tempjsonObject = dbAppData.getJSONObject(holder.adapterPosition)

            // Product Image
            val ivPImage = (if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject())!!
            // A missing map key falls back to an empty JSONObject, so the !! above cannot throw
            // and optString returns its default instead of failing.
            val ivPropertyLvFlref = ivPImage.optString("ATTRIBUTE_ID")
            val imageUrl = Utils.getNestedValue(tempjsonObject, ivPropertyLvFlref)
            // The image request has its own try so that a failure here is only printed and the
            // company, name, price and EMI fields below still bind.
            try {
                val imgl: RequestCreator = Picasso.get().load(imageUrl)
                // The image is resized to 150 by 150 pixels before loading, and the placeholder
                // drawable stays in the view until the load finishes.
                imgl.resize(150, 150)
                imgl.placeholder(dataon.decimal.jsfconnectorapp.connector_prod.R.drawable.back_icon)
                imgl.into(productImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Company Name
            val pCompany = (if (jsonObjectHashMap.containsKey("V_REF_KEY_2")) jsonObjectHashMap["V_REF_KEY_2"] else JSONObject())!!
            val companyId = pCompany.optString("ATTRIBUTE_ID")
            val companyValue = Utils.getNestedValue(tempjsonObject, companyId)
            // GONE rather than INVISIBLE collapses the layout space when the row has no company
            // value; the same pattern is used for the name.
            if (!AppUtils2.isBlankValue(companyValue)) {
                companyText.text = companyValue
                companyText.visibility = View.VISIBLE
            } else {
                companyText.visibility = View.GONE
            }

            // Product Name
            val pName = (if (jsonObjectHashMap.containsKey("V_REF_KEY_3")) jsonObjectHashMap["V_REF_KEY_3"] else JSONObject())!!
            val nameId = pName.optString("ATTRIBUTE_ID")
            val nameValue = Utils.getNestedValue(tempjsonObject, nameId)
            if (!AppUtils2.isBlankValue(nameValue)) {
                nameText.text = nameValue
                nameText.visibility = View.VISIBLE
            } else {
                nameText.visibility = View.GONE
            }

            // Price (striked out)
            val pPrice = (if (jsonObjectHashMap.containsKey("V_REF_KEY_4")) jsonObjectHashMap["V_REF_KEY_4"] else JSONObject())!!
            val priceId = pPrice.optString("ATTRIBUTE_ID")
            val priceValue = Utils.getNestedValue(tempjsonObject, priceId)
            val priceDefaultLabel = pPrice.optString("COMPONENT_LABEL")
            // opt returns null when COMPONENT_LABEL_LANGUAGES is absent; getLocalizedValue
            // receives that together with the default label to choose the displayed text.
            val priceLangObj = pPrice.opt("COMPONENT_LABEL_LANGUAGES")
            val priceLabel = Utils.getLocalizedValue(priceDefaultLabel, priceLangObj)

            // Discount Price
            val pDPrice = (if (jsonObjectHashMap.containsKey("V_REF_KEY_5")) jsonObjectHashMap["V_REF_KEY_5"] else JSONObject())!!
            val discountId = pDPrice.optString("ATTRIBUTE_ID")
            val discountValue = Utils.getNestedValue(tempjsonObject, discountId)
            val discountDefaultLabel = pDPrice.optString("COMPONENT_LABEL")
            val discountLangObj = pDPrice.opt("COMPONENT_LABEL_LANGUAGES")
            val discountLabel = Utils.getLocalizedValue(discountDefaultLabel, discountLangObj)

            // Percent Off
            val pDiscPer = (if (jsonObjectHashMap.containsKey("V_REF_KEY_6")) jsonObjectHashMap["V_REF_KEY_6"] else JSONObject())!!
            val percentId = pDiscPer.optString("ATTRIBUTE_ID")
            val percentValue = Utils.getNestedValue(tempjsonObject, percentId)
            val percentDefaultLabel = pDiscPer.optString("COMPONENT_LABEL")
            val percentLangObj = pDiscPer.opt("COMPONENT_LABEL_LANGUAGES")
            // No visibility is decided here; all three price values and labels go to
            // bindPriceViews, which picks the layout from whether a discount price exists.
            val percentLabel = Utils.getLocalizedValue(percentDefaultLabel, percentLangObj)

            // Set price hierarchy based on available values
            bindPriceViews(priceText, discountPriceText, percentOffText,
                priceValue, discountValue, percentValue,
                priceLabel, discountLabel, percentLabel)

            // EMI
            val pEmi = (if (jsonObjectHashMap.containsKey("V_REF_KEY_7")) jsonObjectHashMap["V_REF_KEY_7"] else JSONObject())!!
            val emiId = pEmi.optString("ATTRIBUTE_ID")
            val emiValue = Utils.getNestedValue(tempjsonObject, emiId)
            val emiDefaultLabel = pEmi.optString("COMPONENT_LABEL")
            val emiLangObj = pEmi.opt("COMPONENT_LABEL_LANGUAGES")
            val emiLabel = Utils.getLocalizedValue(emiDefaultLabel, emiLangObj)
            // The EMI text prefers the row value, falls back to the label alone, and is hidden
            // only when both are blank.
            if (!AppUtils2.isBlankValue(emiValue)) {
                emiText.text = emiValue
                emiText.visibility = View.VISIBLE
            } else if (!AppUtils2.isBlankValue(emiLabel)) {
                emiText.text = emiLabel
                emiText.visibility = View.VISIBLE
            } else {
                emiText.visibility = View.GONE
            }

            // EMI amount
            val pMEmi = (if (jsonObjectHashMap.containsKey("V_REF_KEY_8")) jsonObjectHashMap["V_REF_KEY_8"] else JSONObject())!!
            val memiId = pMEmi.optString("ATTRIBUTE_ID")
            val memiValue = Utils.getNestedValue(tempjsonObject, memiId)
            val memiDefaultLabel = pMEmi.optString("COMPONENT_LABEL")
            val memiLangObj = pMEmi.opt("COMPONENT_LABEL_LANGUAGES")
            val memiLabel = Utils.getLocalizedValue(memiDefaultLabel, memiLangObj)
            // Visibility depends only on the value: label "EMI" with value "500" shows "EMI 500",
            // and a blank label with value "500" still shows " 500".
            if (!AppUtils2.isBlankValue(memiValue)) {
                emiAmountText.text = "$memiLabel $memiValue"
                emiAmountText.visibility = View.VISIBLE
            } else {
                emiAmountText.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Any exception from the data section ends up here and is logged, so a bad row leaves
            // the views holding whatever they showed before.
            Logger.logException(e)
        }

        // Every action entry whose type matches fires in list order, so duplicate entries fire
        // more than once. holder.adapterPosition is read at click time, not bind time.
        holder.itemView.setOnClickListener(object : ItemClickListener() {
            override fun onSingleClick(v: View) {
                val lvAction = "LV_ACTION_TYPE"
                for (obj in arrActionPerformed) {
                    val jsonObject = obj as JSONObject
                    if (jsonObject.optString(lvAction) == "SINGLE CLICK") {
                        try {
                            // Only JSONException is caught, which covers dbAppData indexing at a
                            // stale position; any other exception from the handler propagates out
                            // of the click.
                            actionListener!!.onSingleClick(holder.adapterPosition, jsonObject, dbAppData[holder.adapterPosition])
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }

            override fun onDoubleClick(v: View) {
                val lvAction = "LV_ACTION_TYPE"
                for (obj in arrActionPerformed) {
                    val jsonObject = obj as JSONObject
                    if (jsonObject.optString(lvAction) == "DOUBLE CLICK") {
                        try {
                            actionListener!!.onDoubleClick(holder.adapterPosition, jsonObject, dbAppData[holder.adapterPosition])
                        } catch (e: JSONException) {
                            Logger.logException(e)
                        }
                    }
                }
            }
        })

        // Entries run in list order, and the position is read when the press happens rather than
        // when the row is bound.
        holder.itemView.setOnLongClickListener {
            for (i in arrActionPerformed.indices) {
                val jsonObject = arrActionPerformed[i]
                val lvActionType = jsonObject.optString("LV_ACTION_TYPE")
                if (lvActionType == "LONG PRESS") {
                    notifyItemAction(holder.adapterPosition, jsonObject, dbAppData)
                }
            }
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same touch.
            true
        }
    }

    /**
     * Binds price views based on available price values:
     * - discountPrice available: show discountPrice as main, price as strikethrough
     * - only price available: show price as main
     * Percent off is shown only when discountPrice and percentOff are available
     */
    fun bindPriceViews(priceView: TextView, discountView: TextView, percentOffView: TextView,
                       price: String, discountPrice: String, percentOff: String,
                       priceLabel: String, discountLabel: String, percentOffLabel: String) {
        // Labels are prefixed with no separator. For example, discountLabel "Rs " with "799" and
        // priceLabel "Rs " with "999" gives priceView "Rs 799" and a struck "Rs 999" on
        // discountView.
        if (!AppUtils2.isBlankValue(discountPrice)) {
            // Discount price available: show discountPrice as main, price as strikethrough
            priceView.text = "${discountLabel}${discountPrice}"

            // Show original price with strikethrough
            discountView.text = "${priceLabel}${price}"
            // OR-ing keeps the existing paint flags and adds strikethrough on this
            // view.
            discountView.paintFlags = discountView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            discountView.visibility = View.VISIBLE

            // Show percent off
            percentOffView.visibility = View.VISIBLE
            // The percent view is made visible first and hidden again when percentOff is blank.
            // Percent "20" with label "% off" gives "(20% off)".
            if (!AppUtils2.isBlankValue(percentOff)) {
                percentOffView.text = "(${percentOff}${percentOffLabel})"
            } else {
                percentOffView.visibility = View.GONE
            }
        } else {
            // No discount price: show price as main, hide discount and percent off
            priceView.text = "${priceLabel}${price}"
            // Only visibility is reset here; the strikethrough flag added in the discount branch
            // is not removed.
            discountView.visibility = View.GONE
            percentOffView.visibility = View.GONE
        }
    }

    /**
     * Looks up the row in itemArray at the given position and passes it to the long-press handler.
     * Only JSONException is caught, which includes an out-of-range or -1 position.
     */
    fun notifyItemAction(position: Int, itemObject: JSONObject?, itemArray: JSONArray) {
        try {
            actionListener!!.onLongPress(position, itemObject, itemArray[position])
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }
}
