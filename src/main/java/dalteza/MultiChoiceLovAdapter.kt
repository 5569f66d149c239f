package dalteza

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Pojo.AutoCompleteLov

/**
 * The rows of MultiSelectSpinner's dialog: one check box per LOV entry, at most maxChecked of
 * them checked at once. A search shows a part of the entries; getItems always gives them all.
 */
class MultiChoiceLovAdapter(private val items: MutableList<AutoCompleteLov>, private val maxChecked: Int) :
    RecyclerView.Adapter<MultiChoiceLovAdapter.Holder>() {

    class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    private var shown: List<AutoCompleteLov> = ArrayList(items)

    fun getItems(): MutableList<AutoCompleteLov> = items

    fun updateList(list: List<AutoCompleteLov>) {
        shown = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(CheckBox(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = shown[position]
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.value
        holder.checkBox.isChecked = item.isChecked
        holder.checkBox.setOnCheckedChangeListener { box, checked ->
            // A box past the limit is unchecked again.
            if (checked && items.count { it.isChecked } >= maxChecked) {
                box.isChecked = false
            } else {
                item.isChecked = checked
            }
        }
    }
}
