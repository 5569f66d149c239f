package dalteza

/**
 * The relogin screen (ReLoginActivity) as its presenters and the login check reach it: a status or
 * message code with its text, a fallback error, and the device-credential prompt.
 */
interface ReloginView {
    fun handleStatusCode(statusCode: Byte, message: String?)

    fun onFallbackError(errorCode: Byte, errorMessage: String?)

    fun requestDeviceCredential(isQuestionAnswerFlow: Boolean)
}
