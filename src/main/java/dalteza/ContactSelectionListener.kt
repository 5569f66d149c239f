/*
 * Callback interface that receives the chosen contacts as an ordered set, or null.
 */
package dalteza

import dataon.decimal.Model.Pojo.Contact

import java.util.LinkedHashSet

public interface ContactSelectionListener {
    public abstract fun onContactsSelected(selectedContacts: LinkedHashSet<Contact>?)
}
