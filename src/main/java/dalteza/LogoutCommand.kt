package dalteza

/**
 * The server logged this device out (status 625): the session is cleared and the session-expired
 * dialog sends the user back to the start.
 */
class LogoutCommand(private val request: CommandRequest) : Command {
    override fun execute() {
        val container = AppContainer.getInstance(request.context)
        container.clearSession()
        container.redirectToLogin()
    }
}
