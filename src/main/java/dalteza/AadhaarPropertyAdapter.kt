/*
 * Adapter that lists AadhaarProperty items, inflating aadhaar_info_item rows and putting each
 * item's deviceType into the device_type TextView.
 */
package dalteza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import dataon.decimal.Model.Pojo.AadhaarProperty
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R

class AadhaarPropertyAdapter(
    var context: Context?,
    var properties: List<AadhaarProperty>?
) : BaseAdapter() {

    override fun getCount(): Int = properties?.size ?: 0

    override fun getItem(position: Int): Any = properties?.get(position) ?: Unit

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        // A recycled row is reused as it is, and a new row is inflated only when convertView is
        // null, with attachToRoot false so that the list itself attaches it.
        view = view ?: LayoutInflater.from(context).inflate(R.layout.aadhaar_info_item, parent, false)

        val item = getItem(position) as AadhaarProperty

        view?.run {
            findViewById<TextView>(IdResources.device_type)?.let {
                it.text = item.deviceType
            }
        }
        return view
    }
}
