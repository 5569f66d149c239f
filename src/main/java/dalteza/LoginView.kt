package dalteza

/**
 * A login screen as its presenters and APIV2 reach it: a message, or a status, with its code.
 */
interface LoginView {
    fun showMessage(code: Byte, message: String?)

    fun showStatus(code: Byte, message: String?)
}
