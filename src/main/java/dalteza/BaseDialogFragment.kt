package dalteza

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Dialog fragment base of the signature preview and the time picker: once the view is created
 * and its state restored, setupButtonListeners wires the buttons that the subclass bound.
 */
open class BaseDialogFragment : DialogFragment() {

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setupButtonListeners()
    }

    open fun setupButtonListeners() {}
}
