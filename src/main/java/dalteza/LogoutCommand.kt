package dalteza

/**
 * The server logged this device out (status 625): the session is cleared.
 */
class LogoutCommand(private val request: CommandRequest) : Command {
    override fun execute() {
        AppContainer.getInstance(request.context).clearSession()
    }
}
