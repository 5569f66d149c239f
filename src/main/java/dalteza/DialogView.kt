package dalteza

/**
 * The session dialog screen as its presenter drives it (DialogActivity).
 */
interface DialogView {
    fun showMessage(msg: String)
    fun showButtons(txtLeft: String, txtRight: String)
    fun close()
}
