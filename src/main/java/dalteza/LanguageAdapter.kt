/*
 * Backs a list of languages and shows a check icon on the selected one. The list always begins
 * with an added Default entry built from an empty string, followed by the given languages. The
 * selection starts from CopManager's stored language, and a null value becomes an empty string.
 * Tapping a row changes only the adapter's own selection and rebinds every row; callers read the
 * choice through getSelectedLanguage.
 */
package dalteza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Model.Pojo.LanguageModel
import dataon.decimal.jsfconnectorapp.connector_prod.R

class LanguageAdapter(languages: List<LanguageModel>) : BaseAdapter() {

    val languages = mutableListOf<LanguageModel>()
    private var selectedLanguage: String

    init {
        this.languages.clear()
        this.languages.add(LanguageModel("","Default"))
        this.languages.addAll(languages)
        selectedLanguage = CopManager.selectedLanguage.orEmpty()
    }

    fun getSelectedLanguage(): String = selectedLanguage


    override fun getCount(): Int = languages.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val view: View
        val viewHolder: ViewHolder?

        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_language, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder?
        }

        viewHolder?.bind(languages[position])

        return view
    }

    override fun getItem(position: Int): LanguageModel =languages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    inner class ViewHolder(val itemView: View) {
        val textView: TextView = itemView.findViewById(dataon.decimal.R.id.tv_item_language)
        val selectedIcon: ImageView = itemView.findViewById(dataon.decimal.R.id.iv_item_language)
        // Set on each bind. The click listener reads it at click time, so a recycled holder
        // selects the language it currently shows.
        private lateinit var languageModel: LanguageModel

        init {
            itemView.setOnClickListener {
                selectedLanguage = getLanguageModel().LANGUAGE
                notifyDataSetChanged()
            }
        }

        fun getLanguageModel(): LanguageModel {
            return languageModel
        }

        fun bind(language: LanguageModel) {
            textView.text = language.VALUE
            selectedIcon.visibility = if (language.LANGUAGE == selectedLanguage) View.VISIBLE else View.GONE
            languageModel = language

        }
    }

}
