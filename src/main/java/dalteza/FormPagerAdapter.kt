/*
 * Supplies the pages of a fragment pager. Page 0 is a debug log fragment, and every later position
 * gets a BusinessLogFragment built with that position. The count is three, or four when an object
 * id is recorded for CopManager.objectType.
 */
package dalteza

import androidx.fragment.app.FragmentManager
import dataon.decimal.Model.Manager.CopManager

class FormPagerAdapter(fm: FragmentManager) : FragmentPagerBase(fm) {


    override fun getCount(): Int {
        return if(!ActivityLogger.getObjectId(CopManager.objectType).equals("")) 4 else 3
    }

    override fun getItem(position: Int): BaseFragment {

        when (position) {

            0 -> return DebugLogsFragment()

            1 -> return BusinessLogFragment(position)

            2 -> return BusinessLogFragment(position)

            else -> return BusinessLogFragment(position)

        }

    }

}
