package dalteza

import androidx.fragment.app.DialogFragment

/**
 * The app's dialog fragment base (AadhaarInfoFragment, PinchImageFragment, LanguageDialogFragment,
 * AudioRecorderFragment), shown with show(fragmentManager, tag).
 */
open class BaseDialogFragment2 : DialogFragment()
