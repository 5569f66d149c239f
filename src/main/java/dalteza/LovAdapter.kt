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
 * The LOV entries of an auto-complete field, shown by VALUE in the given item layout and filtered
 * by the typed text.
 */
class LovAdapter(private val itemLayout: Int, private val items: List<AutoCompleteLov>) : BaseAdapter(), Filterable {

    private var shown: List<AutoCompleteLov> = items

    /** True when the text is exactly the VALUE of one of the entries. */
    fun matchesText(text: String): Boolean = items.any { it.value == text }

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): AutoCompleteLov = shown[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        val text = view as? TextView ?: view.findViewById(android.R.id.text1)
        text?.text = shown[position].value
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val typed = constraint?.toString().orEmpty()
            val found = items.filter { it.value.orEmpty().contains(typed, ignoreCase = true) }
            return FilterResults().apply { values = found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            shown = results?.values as? List<AutoCompleteLov> ?: items
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? AutoCompleteLov)?.value.orEmpty()
    }
}
