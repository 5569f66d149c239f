/*
 * Binds one card row. It shows a heading value read from the row's data object, shows a status
 * icon, and wires single and double clicks to the configured actions. Settings come from the
 * V_REF_KEY_1 entry of the config map: ATTRIBUTE_ID selects the value read from the row through
 * Utils.getNestedValue, and SHOW_LABEL "Y" puts the localized label in front of it. Clicks go
 * through a CardActionHandler created on each bind, and a single click also reports the selected
 * position to the adapter. JSON errors are logged instead of thrown.
 */
package dalteza

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.R.id as IdResources
import dataon.decimal.Utility.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TemplateSevenViewHolder(private val adapterContext: CardListAdapter, itemView: View, private val dataKey: String?, private val dataType: String?) : RecyclerView.ViewHolder(itemView) {
  private val headingView: TextView = itemView.findViewById(IdResources.tv_heading)
  private val statusImage: ImageView = itemView.findViewById(IdResources.img_status)
  private var listener: ActionListener? = null
  private val hmJsonObjectHolder: HashMap<Int, JSONObject> = HashMap<Int, JSONObject>()
  private val arrHighlightConfigHolder: HashMap<Int, ArrayList<JSONObject>> = HashMap<Int, ArrayList<JSONObject>>()
  fun bind(
    holder: RecyclerView.ViewHolder,
    mContext: Context,
    jsonObjectHashMap: HashMap<String, JSONObject>,
    dbAppData: JSONArray,
    arrActionPerformed: ArrayList<JSONObject>,
    formViewPresenter: FormViewPresenter?,
    arrayListHab: HashMap<Int, ArrayList<JSONObject>>,
    arrayListNav: HashMap<Int, ArrayList<JSONObject>>,
    position: Int
  ) {
    // A new handler is created on every bind, so clicks use this bind's context, presenter, key
    // and type.
    listener = CardActionHandler(mContext, formViewPresenter, dataKey, dataType)
    try {
      // The row is looked up with holder.adapterPosition, not the position argument; position is only compared
      // against it below.
      val objectJSONObject = dbAppData.getJSONObject(holder.adapterPosition)
      // When the key is absent, an empty JSONObject is used, so every optString below returns an
      // empty string.
      val jsonObjectConfig =
        if (jsonObjectHashMap.containsKey("V_REF_KEY_1")) jsonObjectHashMap["V_REF_KEY_1"] else JSONObject()
      if (jsonObjectConfig != null) {
        val rawCompomentName = jsonObjectConfig.optString("COMPONENT_LABEL")
        val rawLanguages = jsonObjectConfig.opt("COMPONENT_LABEL_LANGUAGES")
        val componentName: String =
          Utils.getLocalizedValue(rawCompomentName, rawLanguages)
        val showLableReference = jsonObjectConfig.optString("SHOW_LABEL")
        val transitionReferenceKey = jsonObjectConfig.optString("ATTRIBUTE_ID")
        val value: String = Utils.getNestedValue(
          objectJSONObject,
          transitionReferenceKey
        )
        headingView.text = value
         if (showLableReference.equals("Y", ignoreCase = true)) {
          // The label and the value are joined with a single space.
          headingView.text = "$componentName $value"
        }
        // Visibility depends on the value alone, so a blank value hides the heading even when
        // SHOW_LABEL is "Y".
        if (AppUtils2.isBlankValue(value)) {
          headingView.visibility = View.GONE
        } else {
          headingView.visibility = View.VISIBLE
        }
        // The status icon marks the one row whose holder.adapterPosition equals the position passed in.
        if (holder.adapterPosition == position) {
          statusImage.visibility = View.VISIBLE
        } else {
          statusImage.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(object : ItemClickListener() {
          override fun onDoubleClick(view: View) {
            // Every action whose LV_ACTION_TYPE equals "DOUBLE CLICK" exactly (case-sensitive) is
            // dispatched, in list order. Several matching actions all run on one double click.
            for (indexActionIndex in arrActionPerformed.indices) {
              val objectAction = arrActionPerformed[indexActionIndex]
              if (objectAction.optString("LV_ACTION_TYPE") == "DOUBLE CLICK") {
                try {
                  if (listener == null) throw NullPointerException()
                  // The row is read again at click time, using holder.adapterPosition as it is then.
                  listener!!.onDoubleClick(holder.adapterPosition, objectAction, dbAppData[holder.adapterPosition])
                } catch (exception: JSONException) {
                  Logger.logException(exception)
                }
              }
            }
          }

          override fun onSingleClick(view: View) {
            for (indexActionIndex in arrActionPerformed.indices) {
              val objectAction = arrActionPerformed[indexActionIndex]
              if (objectAction.optString("LV_ACTION_TYPE") == "SINGLE CLICK") {
                try {
                  if (listener == null) throw NullPointerException()
                  listener!!.onSingleClick(holder.adapterPosition, objectAction, dbAppData[holder.adapterPosition])
                  // The selected position is pushed to the adapter after each matching
                  // single-click action.
                  adapterContext.setSelectedPosition(holder.adapterPosition)
                } catch (exception: JSONException) {
                  Logger.logException(exception)
                }
              }
            }
          }
        })
      } else {
        // This NullPointerException is not caught by the JSONException handler below, so it leaves
        // bind.
        throw NullPointerException()
      }
    } catch (exception: JSONException) {
      // A missing row object at holder.adapterPosition ends up here. The heading, icon and click
      // handler are then left as the previous bind set them.
      Logger.logException(exception)
    }
  }

}
