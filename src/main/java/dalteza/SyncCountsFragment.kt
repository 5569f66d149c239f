package dalteza

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO

/**
 * The sync tables that hold unsynced rows, by group (opened from the home's counts); tapping a
 * table opens its errors through the host.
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
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        for ((group, tables) in groups) {
            list.addView(TextView(activity).apply {
                text = group.groupDisplayName ?: group.groupId
                setTextColor(accentColor)
            })
            for (table in tables) {
                list.addView(TextView(activity).apply {
                    text = table.tablename
                    setTextColor(textColor)
                    setPadding(32, 8, 0, 8)
                    setOnClickListener { (activity as? FragmentInteractionListener)?.onEvent(1, table, textColor, accentColor) }
                })
            }
        }
        return ScrollView(activity).apply { addView(list) }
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
