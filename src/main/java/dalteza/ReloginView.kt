package dalteza

/**
 * The relogin screen (ReLoginActivity) as its presenters and the login check reach it: a status or
 * message code with its text, a fallback error, the device-credential prompt and a dialog's action.
 */
interface ReloginView {
    fun handleStatusCode(statusCode: Byte, message: String?)

    fun onFallbackError(errorCode: Byte, errorMessage: String?)

    fun requestDeviceCredential(isQuestionAnswerFlow: Boolean)

    // A dialog's button, as ReLoginActivity overrides it: action 13 asks for the screen-lock unlock.
    fun onDialogAction(source: String, action: Int)
}
