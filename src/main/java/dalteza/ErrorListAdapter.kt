/*
 * Shows a list of ErrorItem rows in a RecyclerView, with the error text on one side and its count
 * on the other. Each row gets the same text colour and count-badge fill colour, both fixed when
 * the adapter is constructed.
 */
package dalteza

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R

class ErrorListAdapter(
    context: Context,
    var listErrorCount: ArrayList<ErrorItem>,
    private val textColor: Int,
    private val backgroundColor: Int
) : RecyclerView.Adapter<ErrorListAdapter.ErrorViewHolder>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        // The count is read from listErrorCount on every call, so changing or replacing that list
        // needs a RecyclerView notify call before the display updates.
        return listErrorCount.size
    }

    override fun onBindViewHolder(holder: ErrorViewHolder, position: Int) {
        val errorItem = listErrorCount[position]
        holder.errorText.text = errorItem.error
        holder.errorCountText.text = errorItem.count.toString()
        holder.errorText.setTextColor(textColor)
        // Throws ClassCastException unless the count view's background is a GradientDrawable.
        var drawable = holder.errorCountText.background as GradientDrawable
        drawable.setColor(backgroundColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErrorViewHolder {
        val view = inflater.inflate(R.Layout2.item_error, parent, false)
        return ErrorViewHolder(view)
    }

    inner class ErrorViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val errorText: TextView
        val errorCountText: TextView

        init {
            errorText = item.findViewById(R.Id.txtError)
            errorCountText = item.findViewById(R.Id.txtErrorCount)
        }
    }
}
