package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Model.Pojo.DashboardRecycler
import dataon.decimal.R

/**
 * The dashboard's footer tabs (DashboardLoader.clear): the page of one CARD group.
 */
object CardUtils {
    private const val CARDS = "CARDS"

    /** The page that lists this group's cards, filterable, through DashboardAdapter. */
    @JvmStatic
    fun extractIds(cards: ArrayList<DashboardRecycler>): Fragment =
        CardsFragment().apply { arguments = Bundle().apply { putParcelableArrayList(CARDS, cards) } }

    class CardsFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val root = inflater.inflate(R.layout.fragment_dashboard_cards, container, false) as LinearLayout
            val cards = requireArguments().getParcelableArrayList<DashboardRecycler>(CARDS) ?: ArrayList()
            val list = root.findViewById<RecyclerView>(R.id.recycler_cards)
            list.layoutManager = LinearLayoutManager(requireContext())
            list.adapter = DashboardAdapter(cards, requireActivity(), requireActivity() as FilterResultListener, root)
            return root
        }
    }
}
