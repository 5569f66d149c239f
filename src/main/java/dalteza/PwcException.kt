package dalteza

/**
 * A request the server client refuses to send; its message goes to the caller.
 */
class PwcException(message: String) : Exception(message)
