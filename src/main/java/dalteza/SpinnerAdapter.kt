package dalteza

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import dataon.decimal.Model.Pojo.AutoCompleteLov

/** A spinner's LOV entries, each shown by its VALUE; the selected item is the AutoCompleteLov itself. */
class SpinnerAdapter(context: Context, items: List<AutoCompleteLov>) :
    ArrayAdapter<AutoCompleteLov>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        showValue(position, super.getView(position, convertView, parent))

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        showValue(position, super.getDropDownView(position, convertView, parent))

    private fun showValue(position: Int, view: View): View {
        (view as? TextView)?.text = getItem(position)?.value
        return view
    }
}
