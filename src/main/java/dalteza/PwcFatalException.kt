package dalteza

/**
 * A fault of the server client itself.
 */
class PwcFatalException(message: String) : RuntimeException(message)
