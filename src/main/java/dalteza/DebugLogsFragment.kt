/*
 * Shows debug logs in an expandable list whose groups come from a FormDataViewModel's grouped
 * data. The adapter is built over two empty collections that the observer later fills in place
 * before notifying it, so the headers and the child map stay matched by key.
 */
package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import dataon.decimal.jsfconnectorapp.connector_prod.R

class DebugLogsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debug_logs, container, false)
        val listDataHeader = ArrayList<String>()
        val listDataChild = HashMap<String, ArrayList<String>>()
        val listAdapter = DebugListAdapter(activity!!, listDataHeader, listDataChild)
        view.findViewById<ExpandableListView>(dataon.decimal.R.id.expandListView).setAdapter(listAdapter)
        val viewModelFactory = RepositoryViewModelFactory(activity!!)
        val formDataViewModel = viewModelFactory.create(FormDataViewModel::class.java)
        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        formDataViewModel.groupedData.observe(viewLifecycleOwner) { groupedData: LinkedHashMap<String, ArrayList<String>>? ->
            if (groupedData != null) {
                // Headers are added in the LinkedHashMap's own key order, so groups appear in that
                // order.
                listDataChild.putAll(groupedData)
                listDataHeader.addAll(groupedData.keys)
                listAdapter.notifyDataSetChanged()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
