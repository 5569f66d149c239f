package dalteza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import dataon.decimal.Model.Pojo.AutoCompleteLov

/**
 * The suggestions of an AutoCompleteTextView: the values of the LOV entries that contain the
 * typed text (any case), each shown in the given row layout, whose root is a TextView.
 */
class AutoCompleteAdapter(private val layoutResId: Int, private var items: List<AutoCompleteLov>) :
    BaseAdapter(), Filterable {

    private var shown: List<AutoCompleteLov> = items

    /** True when the text is exactly the VALUE of one of the entries. */
    fun matchesText(text: String): Boolean = items.any { it.value == text }

    /** Shows these entries in place of the ones before. */
    fun setItems(list: List<AutoCompleteLov>) {
        items = list
        shown = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): AutoCompleteLov = shown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        (view as TextView).text = shown[position].value
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val matches = if (constraint.isNullOrEmpty()) items
            else items.filter { it.value?.contains(constraint, true) == true }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            shown = results?.values as? List<AutoCompleteLov> ?: items
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? AutoCompleteLov)?.value ?: ""
    }
}
