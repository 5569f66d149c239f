package dalteza

/**
 * The server refused the session: it is cleared and the user is sent to log in again.
 */
class FailureCommand(private val request: CommandRequest) : Command {
    override fun execute() {
        val container = AppContainer.getInstance(request.context)
        container.clearSession()
        container.redirectToLogin()
    }
}
