/*
 * Declares an unchecked exception that always carries a message and a cause.
 */
package dalteza

class ChainedRuntimeException(message:String, cause: Throwable):RuntimeException(message,cause)
