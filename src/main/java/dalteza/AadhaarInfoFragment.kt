/*
 * Shows a dialog that lists AadhaarProperty entries and passes the tapped entry to a listener. The
 * listener and the list come in through the constructor or newInstance. onCreate builds the
 * adapter from that list. onViewCreated finds the list and title views, and onStart and onResume
 * then use them, so those two hooks depend on the views already being bound. A tapped position is
 * looked up at the same index in aadhaarProperties.
 */
package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import dataon.decimal.Model.Pojo.AadhaarProperty
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R

class AadhaarInfoFragment(var listener: AadhaarPropertyListener? = null, var aadhaarProperties: List<AadhaarProperty>? = null) :
    BaseDialogFragment2() {
    /**
     * Built in onCreate from the list held at that time. Replacing aadhaarProperties later does
     * not change what the adapter shows.
     */
    private lateinit var aadhaarListAdapter: AadhaarPropertyAdapter
    private lateinit var listView: ListView
    private lateinit var titleView: TextView

    companion object {
        fun newInstance(
            listener: AadhaarPropertyListener,
            aadhaarProperties: List<AadhaarProperty>?
        ): AadhaarInfoFragment {
            return AadhaarInfoFragment(listener, aadhaarProperties)
        }
    }
    override fun onStart() {
        super.onStart()
        // The dialog closes on any tap. If aadhaarProperties or listener is null, it closes
        // without reporting a selection.
        listView.setOnItemClickListener { _, _, position, _ ->
            aadhaarProperties?.get(position)?.let { listener?.onPropertySelected(it) }
            dismiss()
        }
    }

    override  fun onResume() {
        super.onResume()
        // The adapter is attached here, after onViewCreated has set listView.
        listView.adapter = aadhaarListAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.aadhaar_info, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        aadhaarListAdapter = AadhaarPropertyAdapter(requireContext(), aadhaarProperties)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(IdResources.aadhaar_device_list)
        titleView = view.findViewById(IdResources.aadhaar_title)
        titleView.text = Utils.getMessage(R.string.biometric_device_selection_header, "DEF104", view.context)
    }

    // Notified with the entry the user picked from the list

    interface AadhaarPropertyListener {
        fun onPropertySelected(selectedProperty: AadhaarProperty)
    }

}
