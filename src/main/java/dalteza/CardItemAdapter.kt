package dalteza

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

/**
 * The action buttons of one list row (its HAB or VAB actions), titled by LV_ACTION_TYPE as the
 * row's menu is. A tap runs that action for the row at position.
 */
class CardItemAdapter(
    context: Context?,
    private val actions: ArrayList<JSONObject>?,
    presenter: FormViewPresenter?,
    private val item: Any?,
    objectType: String?,
    primaryKey: String?,
    private val position: Int
) : RecyclerView.Adapter<CardItemAdapter.ButtonHolder>() {
    private val handler = CardActionHandler(context!!, presenter, objectType, primaryKey)

    class ButtonHolder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ButtonHolder(Button(parent.context))

    override fun getItemCount() = actions?.size ?: 0

    override fun onBindViewHolder(holder: ButtonHolder, index: Int) {
        val action = actions!![index]
        holder.button.text = action.optString("LV_ACTION_TYPE")
        holder.button.setOnClickListener { handler.onSingleClick(position, action, item) }
    }
}
