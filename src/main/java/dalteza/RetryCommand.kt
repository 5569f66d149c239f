package dalteza

/**
 * Sends the batch again (once: the retry has auto-register turned off).
 */
class RetryCommand(private val request: CommandRequest, private val retry: () -> Unit) : Command {
    override fun execute() {
        Logger2.log("RetryCommand", "retrying ${request.serviceRequest.tag}")
        retry()
    }
}
