package dalteza

/**
 * Receives the answer of a confirm dialog (AppUtils.showConfirmDialog) as an EnableState.
 */
interface DialogClickListener {
    fun onDialogClick(strClick: EnableState)
}
