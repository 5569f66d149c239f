package dalteza

import androidx.fragment.app.Fragment

/**
 * The app's fragment base: the dashboard tabs and cards (DashboardFragment*, ImageFragment), the
 * slider and the log screens extend it; DashboardLoader hands them on as fragments.
 */
open class BaseFragment : Fragment()
