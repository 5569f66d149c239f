package dalteza

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter base of the picture slider and the log screens: one fragment a page, made by
 * getItem. Pages are rebuilt from getItem when an adapter is set again.
 */
abstract class FragmentPagerBase(fm: FragmentManager?) :
    FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
