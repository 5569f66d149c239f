/*
 * Lets the user pick phone contacts and returns them to the caller. onCreate reads the allowed
 * counts, wires the import button and asks for READ_CONTACTS, and only a grant leads to
 * setupContactList loading contacts and attaching the adapter and search listener. The adapter
 * reports picks, search text filters the list, and import checks the minimum, keeps each number's
 * last ten digits and finishes with the selection. A denial shows a toast and closes the activity
 * a second later.
 */
package dataon.decimal.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract.CommonDataKinds
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Pojo.Contact
import dataon.decimal.R
import dalteza.Utils
import dalteza.AppUtils
import dalteza.BaseDrawerActivity
import dalteza.ContactListAdapter
import dalteza.ContactSelectionListener
import dalteza.NotifyUtils

class ContactsActivity : BaseDrawerActivity(), View.OnClickListener, ContactSelectionListener, SearchView.OnQueryTextListener {

    /**
     * Replaces the whole selection with the adapter's set; a null set keeps the previous
     * selection.
     */
    override fun onContactsSelected(contacts: LinkedHashSet<Contact>?) {
        contacts?.let {
            selectedContacts = it
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.bt_import) {
            val intent = Intent()
            // minCount is 1 when the MIN_VALUE extra is absent, so by default at least one contact
            // must be picked.
            if (selectedContacts.size < minCount) {
                NotifyUtils.showDialog(this, "Please select atlease $minCount contacts", ContactsNoOpHandler, true)
            } else {
                selectedContacts.forEach { contact ->
                    try {
                        // Keeps digits only: "+91 98765-43210" becomes "919876543210", twelve
                        // digits, which the next step cuts to "9876543210".
                        contact.phoneNumberWithLast10 = contact.phoneNumber.replace("[^0-9]".toRegex(), "")
                        contact.phoneNumberWithLast10?.let {
                            if(it.length>10) contact.phoneNumberWithLast10 = it.substring(it.length - 10)
                        }
                    } catch (ex: Exception) {
                        contact.phoneNumberWithLast10 = contact.phoneNumber
                    }
                }
                intent.putExtra(applicationContext.getString(dataon.decimal.jsfconnectorapp.connector_prod.R.string.contact_bundle_name), selectedContacts)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews2()
        setupButtonListener()
        contacts = LinkedHashSet()
        requestContactsPermission()
    }

    override fun getLayoutId(): Int {
        return dataon.decimal.jsfconnectorapp.connector_prod.R.layout.activity_contacts
    }

    override fun onQueryTextSubmit(s: String?): Boolean {
        Utils.hideKeyboard(this)
        return false
    }

    override fun onQueryTextChange(s: String?): Boolean {
        // Rebuilds the filter from the full set on each change; name or number matches ignoring
        // case, and a null query leaves the list empty.
        filteredContacts.clear()
        for (contact in contacts) {
            if (s != null && (contact.name.contains(s, true) || contact.phoneNumber.contains(s, true))) {
                filteredContacts.add(contact)
            }
        }
        adapter?.setContacts(filteredContacts)
        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            CONTACT_PERMISSION_CODE -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupContactList()
            } else {
                Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show()
                Handler().postDelayed({ finish() }, 1000)
            }
        }
    }

    private fun requestContactsPermission() {
        // The permission is requested whether or not the system reports a rationale is due.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), CONTACT_PERMISSION_CODE)
    }


    /**
     * Adds one Contact per phone row, sorted by display name. Any failure, including a null
     * cursor, is printed and ends loading with what was read so far, and the cursor is closed in
     * every case.
     */
    private fun loadContacts() {
        var c: Cursor? = null
        try {
            c = contentResolver.query(
                    CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, CommonDataKinds.Phone.DISPLAY_NAME + " ASC")
            while (c!!.moveToNext()) {
                val name = c.getString(c.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME))
                val phoneNumber = c.getString(c.getColumnIndex(CommonDataKinds.Phone.NUMBER))
                val contact = Contact(name, phoneNumber)
                contacts.add(contact)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            c?.close()
        }
    }

    private fun initViews2() {
        val bundle = intent.extras
        // The activity must be started with extras; MAX_VALUE is 2 when absent.
        minCount = bundle!!.getInt("MIN_VALUE", 1)
        maxCount = bundle.getInt("MAX_VALUE", 2)
        recyclerView = findViewById<View>(R.id.rv_contacts) as RecyclerView
        importButton = findViewById<View>(R.id.bt_import) as Button
        requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        searchView = (findViewById<View>(R.id.searchView) as SearchView)
        (findViewById<View>(R.id.toolbar_title) as TextView).setText("Contacts")
        (findViewById<View>(R.id.ivHamburger) as ImageView).visibility = View.GONE
    }

    /**
     * Runs only after the permission is granted, because loadContacts reads the contacts provider
     * on this thread while the progress indicator shows.
     */
    private fun setupContactList() {
        AppUtils.showProgress(Utils.getMessage(
                dataon.decimal.jsfconnectorapp.connector_prod.R.string.wait,
                "DEF108",
                this),
                this)
        loadContacts()
        // A maximum of 0 means no limit: with 120 loaded entries, the adapter allows 120.
        if (maxCount == 0) {
            maxCount = contacts.size
        }
        adapter = ContactListAdapter(applicationContext, ArrayList(contacts), this, maxCount)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        searchView.setOnQueryTextListener(this)
        AppUtils.hideProgress()
    }

    private fun setupButtonListener() {
        importButton.setOnClickListener(this)
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var contacts: LinkedHashSet<Contact>
    private var adapter: ContactListAdapter? = null
    private lateinit var importButton: Button
    /**
     * Starts empty, so its size is 0 until the adapter reports a pick.
     */
    private var selectedContacts = LinkedHashSet<Contact>()
    private var filteredContacts = ArrayList<Contact>()
    private lateinit var searchView: SearchView
    private var minCount = 0
    private var maxCount = 0

    private object ContactsNoOpHandler : (String) -> Unit {
        override fun invoke(p1: String) = handle(p1)

        fun handle(it: String) {
            //handle nothing
        }
    }

    companion object {
        /**
         * Request code linking the READ_CONTACTS request to its result in
         * onRequestPermissionsResult.
         */
        private val CONTACT_PERMISSION_CODE = 1987
    }

}
