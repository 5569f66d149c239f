package dalteza

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO

/**
 * The sync groups that hold unsynced or failed rows (opened from the home's counts), in
 * GroupTableSyncAdapter: a group's row opens its tables, a table's row its errors through the host.
 */
class SyncCountsFragment : Fragment() {
    private var groups: HashMap<SyncGroupBO, ArrayList<SyncTableBO>> = HashMap()
    private var textColor = 0
    private var accentColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            @Suppress("UNCHECKED_CAST")
            groups = it.getSerializable("param1") as HashMap<SyncGroupBO, ArrayList<SyncTableBO>>
            textColor = it.getInt(SyncFragmentArgs.ArgumentKeys.intParam1Key())
            accentColor = it.getInt(SyncFragmentArgs.ArgumentKeys.intParam2Key())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.Layout2.fragment_group_list, container, false)
        val list = view.findViewById<RecyclerView>(R.Id.listGroup)
        val groupList: MutableList<SyncGroupBO> = ArrayList(groups.keys)
        // Groups read from the saved sync config hold their tables under `tables` only; the list
        // counts a group's rows by its ChildItem items.
        for (group in groupList) group.items = group.tables
        val adapter = GroupTableSyncAdapter(activity, groupList, activity as? SyncListener, textColor, accentColor)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        // the counts of each group and table are read from the database
        for (group in groupList) adapter.updateGroupData(group)
        return view
    }

    companion object {
        fun newInstance(param1: HashMap<*, *>, intParam1: Int, intParam2: Int): SyncCountsFragment {
            val fragment = SyncCountsFragment()
            val args = Bundle()
            args.putSerializable("param1", param1)
            args.putInt(SyncFragmentArgs.ArgumentKeys.intParam1Key(), intParam1)
            args.putInt(SyncFragmentArgs.ArgumentKeys.intParam2Key(), intParam2)
            fragment.arguments = args
            return fragment
        }
    }
}
