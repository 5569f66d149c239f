package dataon.decimal.view.widget

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * Used as a snackbar's behavior, so it leaves only by timeout or code.
 */
class SnackbarSwipeDismissBehaviour: BaseTransientBottomBar.Behavior()
{
    // Swipe-to-dismiss is turned off for every view
    override fun canSwipeDismissView(child: View):Boolean
    {
        return false
    }
}
