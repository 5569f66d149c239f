/*
 * A RecyclerView adapter for contact rows with checkboxes, which lets the user select up to
 * maxSelection contacts. onBindViewHolder draws each row from Contact.isChecked and routes
 * checkbox changes to updateSelection. Tapping a row flips its checkbox, so it takes the same
 * path. Selection is held in three places that updateSelection keeps in step: each Contact's
 * isChecked flag, the ordered selectedContacts set and selectedCount.
 */
package dalteza

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Pojo.Contact
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R

class ContactListAdapter(applicationContext: Context, private var contacts: ArrayList<Contact>,
                         private var listener: ContactSelectionListener?,
                         private val maxSelection: Int):RecyclerView.Adapter<ContactListAdapter.ContactViewHolder>() {


    /**
     * Keeps contacts in the order they were checked. The listener receives this same set instance
     * on every call.
     */
    private val selectedContacts: LinkedHashSet<Contact> = LinkedHashSet<Contact>()
    private val inflater: LayoutInflater = LayoutInflater.from(applicationContext)
    private var context: Context = applicationContext
    /**
     * Goes up on each check and down on each accepted uncheck or rejected check. It is compared
     * against maxSelection.
     */
    private var selectedCount: Int = 0



    override fun getItemCount(): Int {
        return contacts.size
    }

   class ContactViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val checkBox: CheckBox = itemView.findViewById(IdResources.cb_add_contact)
        val nameView: TextView = itemView.findViewById(IdResources.tv_name)
        val numberView: TextView = itemView.findViewById(IdResources.tv_number)
   }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        holder.nameView.text = contact.name
        holder.numberView.text = contact.phoneNumber

        // Remove previous listener to avoid unintended triggers
        holder.checkBox.setOnCheckedChangeListener(null)
        // The state is set while no listener is attached, so binding a row never calls
        // updateSelection.
        holder.checkBox.isChecked = contact.isChecked

        // Set up the listener for checkbox clicks
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            updateSelection(position, isChecked, holder)
        }

        // Handle the click on the entire item view, toggling the checkbox
        holder.itemView.setOnClickListener { holder.checkBox.isChecked = !holder.checkBox.isChecked }

        // Ensure checkbox reflects the correct state
        holder.checkBox.isChecked = contact.isChecked
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = inflater.inflate(R.layout.contact_items_listview, parent, false)
        return ContactViewHolder(view)
    }
     fun updateSelection(position: Int, isChecked: Boolean, holder: ContactViewHolder) {
        contacts[position].isChecked = isChecked
        if (isChecked) {
            selectedCount++
            selectedContacts.add(contacts[position])
            // The listener is called before the limit check.
            listener?.onContactsSelected(selectedContacts)
            // Check if the selection limit is exceeded
            if (selectedCount > maxSelection) {
                // Uncheck the checkbox and revert the changes
                selectedContacts.remove(contacts[position])
                contacts[position].isChecked = false
                holder.checkBox.isChecked = false
                selectedCount--
            }
        } else {
            // Handle the case when a checkbox is unchecked
            if (selectedContacts.contains(contacts[position])) {
                selectedContacts.remove(contacts[position])
                listener?.onContactsSelected(selectedContacts)
                selectedCount--
            }
        }
    }

    /**
     * Redraws every row from the new list. selectedContacts and selectedCount keep their current
     * values.
     */
    fun setContacts(updatedList:ArrayList<Contact>) {
        this.contacts = updatedList
        notifyDataSetChanged()
    }
    /**
     * The item id is the row position.
     */
    override  fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
