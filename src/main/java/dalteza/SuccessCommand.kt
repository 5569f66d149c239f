package dalteza

import java.util.function.Consumer

/**
 * A 200 answer: decrypts and parses it, applies it (database, sync state, registration, token,
 * properties) and hands the responses to the callbacks. A failed system service throws.
 */
class SuccessCommand(private val request: CommandRequest) : Command {
    private val callbacks = ArrayList<Consumer<ArrayList<Response2>>>()

    fun addCallback(callback: Consumer<ArrayList<Response2>>) {
        callbacks.add(callback)
    }

    override fun execute() {
        val handler = ServiceResponseImpl(request.context, request.serviceRequest, request.netResponse)
        val responses = handler.parseResponse()
        handler.processResponses(responses)
        callbacks.forEach { it.accept(responses) }
    }
}
